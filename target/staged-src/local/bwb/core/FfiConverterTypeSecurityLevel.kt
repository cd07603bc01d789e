/*
 * Converts SecurityLevel to and from a four-byte integer in a ByteBuffer.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeSecurityLevel : FfiConverterRustBuffer<SecurityLevel> {
    // Variants travel as 1-based ordinals.
    override fun read(buffer: ByteBuffer) =
        try {
            SecurityLevel.values()[buffer.getInt() - 1]
        } catch (e: IndexOutOfBoundsException) {
            // A stored 0, a negative value, or one past the last variant indexes outside values()
            // and is rethrown here with the original exception as its cause.
            throw RuntimeException("invalid enum value, something is very wrong!!", e)
        }

    override fun allocationSize(value: SecurityLevel) = 4UL

    override fun write(value: SecurityLevel, buffer: ByteBuffer) {
        buffer.putInt(value.ordinal + 1)
    }
}
