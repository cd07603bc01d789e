/*
 * Encodes an AccessView as three GrantView fields (control, view and files) followed by the
 * clipboard boolean, each through its own converter.
 */
package local.bwb.core

import java.nio.ByteBuffer

internal object FfiConverterTypeAccessView: FfiConverterRustBuffer<AccessView> {
    override fun read(buf: ByteBuffer): AccessView {
        // The arguments are read positionally, so this order must match both the constructor
        // parameters and the order write uses, or the grants would be silently swapped.
        return AccessView(
            FfiConverterTypeGrantView.read(buf),
            FfiConverterTypeGrantView.read(buf),
            FfiConverterTypeGrantView.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: AccessView): ULong {
        return (
            FfiConverterTypeGrantView.allocationSize(value.`control`) +
            FfiConverterTypeGrantView.allocationSize(value.`view`) +
            FfiConverterTypeGrantView.allocationSize(value.`files`) +
            FfiConverterBoolean.allocationSize(value.`clipboard`)
        )
    }

    override fun write(value: AccessView, buf: ByteBuffer) {
        FfiConverterTypeGrantView.write(value.`control`, buf)
        FfiConverterTypeGrantView.write(value.`view`, buf)
        FfiConverterTypeGrantView.write(value.`files`, buf)
        FfiConverterBoolean.write(value.`clipboard`, buf)
    }
}
