/*
 * Encodes an Answer constant as a 4-byte tag equal to its ordinal plus one.
 */
package local.bwb.core

import java.nio.ByteBuffer

internal object FfiConverterTypeAnswer: FfiConverterRustBuffer<Answer> {
    override fun read(buf: ByteBuffer) = try {
        // A tag of 0 or past the last constant is rejected with a RuntimeException.
        Answer.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: Answer) = 4UL

    override fun write(value: Answer, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
