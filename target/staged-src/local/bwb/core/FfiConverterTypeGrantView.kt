/*
 * Encodes a GrantView constant as a four-byte integer equal to its ordinal plus one; for example,
 * the first constant goes out as 1, and reading 1 yields it back.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeGrantView : FfiConverterRustBuffer<GrantView> {
    override fun read(buf: ByteBuffer): GrantView = try {
      GrantView.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: GrantView) = 4UL

    override fun write(value: GrantView, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
