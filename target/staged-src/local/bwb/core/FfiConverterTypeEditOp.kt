/*
 * Writes an EditOp as its ordinal plus one in four bytes and reads it back by subtracting one;
 * HostInput.Edit uses this for its op field.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeEditOp : FfiConverterRustBuffer<EditOp> {
    override fun read(buf: ByteBuffer): EditOp = try {
      EditOp.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: EditOp) = 4UL

    override fun write(value: EditOp, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
