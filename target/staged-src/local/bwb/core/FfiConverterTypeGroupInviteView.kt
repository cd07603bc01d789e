/*
 * Serializes a GroupInviteView as three strings, from, fromName and group, in that order.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeGroupInviteView: FfiConverterRustBuffer<GroupInviteView> {
    /**
     * Reads positionally, so the three strings must arrive in the order write puts them and must
     * match the constructor's parameters.
     */
    override fun read(buf: ByteBuffer): GroupInviteView {
        return GroupInviteView(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * Sums the sizes of the three strings.
     */
    override fun allocationSize(value: GroupInviteView) = (
            FfiConverterString.allocationSize(value.`from`) +
            FfiConverterString.allocationSize(value.`fromName`) +
            FfiConverterString.allocationSize(value.`group`)
    )

    override fun write(value: GroupInviteView, buf: ByteBuffer) {
        FfiConverterString.write(value.`from`, buf)
        FfiConverterString.write(value.`fromName`, buf)
        FfiConverterString.write(value.`group`, buf)
    }
}
