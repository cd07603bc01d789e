/*
 * Encodes an AcceptPeers constant as a 4-byte tag equal to its ordinal plus one.
 */
package local.bwb.core

import java.nio.ByteBuffer

internal object FfiConverterTypeAcceptPeers: FfiConverterRustBuffer<AcceptPeers> {
    override fun read(buf: ByteBuffer) = try {
        // Tag 1 maps to the first constant. A tag of 0 or one past the last constant fails the
        // index lookup and is rethrown.
        AcceptPeers.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: AcceptPeers) = 4UL

    override fun write(value: AcceptPeers, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
