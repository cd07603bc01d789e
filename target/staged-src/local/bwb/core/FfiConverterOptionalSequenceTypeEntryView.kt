/*
 * Wraps the EntryView list converter with a one-byte presence flag. A null list costs one byte,
 * and a present list costs one byte plus the list's own encoding.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * An FFI converter for nullable lists of EntryView.
 *
 * A leading byte of 0 marks null; 1 is followed by the list.
 */
object FfiConverterOptionalSequenceTypeEntryView: FfiConverterRustBuffer<List<EntryView>?> {
    override fun read(buf: ByteBuffer): List<EntryView>? {
        // Any nonzero flag byte, not just 1, is read as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterSequenceTypeEntryView.read(buf)
    }

    override fun allocationSize(value: List<EntryView>?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterSequenceTypeEntryView.allocationSize(value)
        }
    }

    override fun write(value: List<EntryView>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterSequenceTypeEntryView.write(value, buf)
        }
    }
}
