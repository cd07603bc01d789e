/*
 * Encodes a ClipView as a files count (UInt), bytes (ULong), name (String) and an optional from
 * string, in the same order in read, write and allocationSize.
 */
package local.bwb.core

import java.nio.ByteBuffer

internal object FfiConverterTypeClipView: FfiConverterRustBuffer<ClipView> {
    override fun read(buf: ByteBuffer): ClipView {
        // Values are taken positionally from buf, so each converter must consume exactly its own
        // bytes before the next one starts.
        return ClipView(
            FfiConverterUInt.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: ClipView): ULong {
        return (
            FfiConverterUInt.allocationSize(value.`files`) +
            FfiConverterULong.allocationSize(value.`bytes`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterOptionalString.allocationSize(value.`from`)
        )
    }

    override fun write(value: ClipView, buf: ByteBuffer) {
        FfiConverterUInt.write(value.`files`, buf)
        FfiConverterULong.write(value.`bytes`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterOptionalString.write(value.`from`, buf)
    }
}
