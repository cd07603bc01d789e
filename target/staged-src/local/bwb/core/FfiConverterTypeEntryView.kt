/*
 * Serializes an EntryView as the name string, the dir flag, then size and mtimeMs as unsigned
 * longs. Read, write and allocationSize all walk the fields in this order, so reordering only one
 * of them would misread every later field.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeEntryView: FfiConverterRustBuffer<EntryView> {
    /**
     * Arguments are positional, so the read order must match the constructor's parameter order.
     */
    override fun read(buf: ByteBuffer): EntryView {
        return EntryView(
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    override fun allocationSize(value: EntryView) = (
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterBoolean.allocationSize(value.`dir`) +
            FfiConverterULong.allocationSize(value.`size`) +
            FfiConverterULong.allocationSize(value.`mtimeMs`)
    )

    override fun write(value: EntryView, buf: ByteBuffer) {
        FfiConverterString.write(value.`name`, buf)
        FfiConverterBoolean.write(value.`dir`, buf)
        FfiConverterULong.write(value.`size`, buf)
        FfiConverterULong.write(value.`mtimeMs`, buf)
    }
}
