/*
 * Adds nullability to the GroupInviteView converter by prefixing a single flag byte. Reading
 * checks the flag and delegates to the inner converter only when the flag is not zero.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * An FFI converter for nullable GroupInviteViews.
 *
 * A leading byte of 0 marks null; 1 is followed by the value.
 */
object FfiConverterOptionalTypeGroupInviteView: FfiConverterRustBuffer<GroupInviteView?> {
    override fun read(buf: ByteBuffer): GroupInviteView? {
        // A zero flag returns null without consuming further bytes, and no value bytes follow it.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeGroupInviteView.read(buf)
    }

    override fun allocationSize(value: GroupInviteView?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeGroupInviteView.allocationSize(value)
        }
    }

    override fun write(value: GroupInviteView?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeGroupInviteView.write(value, buf)
        }
    }
}
