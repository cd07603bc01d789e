/*
 * Serialises a RootView as path then label. The order of these two strings must match across read,
 * allocationSize and write because the buffer holds only the values, not which field each one
 * belongs to.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeRootView: FfiConverterRustBuffer<RootView> {
    override fun read(buf: ByteBuffer): RootView {
        return RootView(
            path = FfiConverterString.read(buf),
            label = FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: RootView) = (
            FfiConverterString.allocationSize(value.path) +
            FfiConverterString.allocationSize(value.label)
    )

    override fun write(value: RootView, buf: ByteBuffer) {
            FfiConverterString.write(value.path, buf)
            FfiConverterString.write(value.label, buf)
    }
}
