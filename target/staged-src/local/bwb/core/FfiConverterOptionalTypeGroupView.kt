/*
 * Adds a one-byte null marker in front of the GroupView converter's encoding. Size and write
 * follow the same branch on null that read uses.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * An FFI converter for nullable GroupViews.
 *
 * A leading byte of 0 marks null; 1 is followed by the value.
 */
object FfiConverterOptionalTypeGroupView: FfiConverterRustBuffer<GroupView?> {
    override fun read(buf: ByteBuffer): GroupView? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeGroupView.read(buf)
    }

    override fun allocationSize(value: GroupView?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The extra 1 accounts for the flag byte, which write emits before delegating.
            return 1UL + FfiConverterTypeGroupView.allocationSize(value)
        }
    }

    override fun write(value: GroupView?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeGroupView.write(value, buf)
        }
    }
}
