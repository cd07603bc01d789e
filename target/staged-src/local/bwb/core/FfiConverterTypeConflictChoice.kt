/*
 * Encodes each ConflictChoice as a four-byte integer equal to its ordinal plus one, and decodes it
 * by the reverse step.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeConflictChoice : FfiConverterRustBuffer<ConflictChoice> {
    override fun read(buf: ByteBuffer): ConflictChoice = try {
      // A stored zero, or a number above the constant count, indexes outside values() and is
      // rethrown below.
      ConflictChoice.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: ConflictChoice) = 4UL

    override fun write(value: ConflictChoice, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
