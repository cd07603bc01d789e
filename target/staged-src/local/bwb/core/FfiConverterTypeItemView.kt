/*
 * Serializes an ItemView into a shared ByteBuffer and back, field by field in the order rel, dir,
 * size, done, state. Each field goes through its own converter.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeItemView: FfiConverterRustBuffer<ItemView> {
    override fun read(buf: ByteBuffer): ItemView {
        // Arguments are read in the same order write emits them. Reordering either side would
        // shift every later field.
        return ItemView(
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The byte count is the sum of each field's own size, so it matches what write puts in the
     * buffer.
     */
    override fun allocationSize(value: ItemView) = (
            FfiConverterString.allocationSize(value.`rel`) +
            FfiConverterBoolean.allocationSize(value.`dir`) +
            FfiConverterULong.allocationSize(value.`size`) +
            FfiConverterULong.allocationSize(value.`done`) +
            FfiConverterString.allocationSize(value.`state`)
    )

    override fun write(value: ItemView, buf: ByteBuffer) {
            FfiConverterString.write(value.`rel`, buf)
            FfiConverterBoolean.write(value.`dir`, buf)
            FfiConverterULong.write(value.`size`, buf)
            FfiConverterULong.write(value.`done`, buf)
            FfiConverterString.write(value.`state`, buf)
    }
}
