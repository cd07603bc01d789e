/*
 * Sends JobAction as a 4-byte int holding its ordinal plus one.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeJobAction : FfiConverterRustBuffer<JobAction>{
    override fun read(buf: ByteBuffer) = try {
        // The first constant travels as 1. A read of 0 or past the last constant throws, and the
        // exception is rethrown.
        JobAction.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: JobAction) = 4UL

    override fun write(value: JobAction, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
