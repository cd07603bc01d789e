/*
 * Encodes an AskView as job (UInt), name (String), then newSize and oldSize (ULong), in the same
 * fixed order for read, write and allocationSize.
 */
package local.bwb.core

import java.nio.ByteBuffer

internal object FfiConverterTypeAskView: FfiConverterRustBuffer<AskView> {
    override fun read(buf: ByteBuffer): AskView {
        // The two ULong values are read positionally, so newSize is the first and oldSize the
        // second. Swapping their lines here or in write would exchange them without any error.
        return AskView(
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    override fun allocationSize(value: AskView): ULong {
        return (
            FfiConverterUInt.allocationSize(value.`job`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterULong.allocationSize(value.`newSize`) +
            FfiConverterULong.allocationSize(value.`oldSize`)
        )
    }

    override fun write(value: AskView, buf: ByteBuffer) {
        FfiConverterUInt.write(value.`job`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterULong.write(value.`newSize`, buf)
        FfiConverterULong.write(value.`oldSize`, buf)
    }
}
