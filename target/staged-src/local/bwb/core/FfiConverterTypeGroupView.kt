/*
 * Serializes a GroupView as name, the held flag, holder, a sequence of PeerRef members and an
 * optional inviting PeerRef. Each field goes through its own converter, in a fixed order shared by
 * read, write and allocationSize.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeGroupView: FfiConverterRustBuffer<GroupView> {
    override fun read(buf: ByteBuffer): GroupView {
        return GroupView(
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterString.read(buf),
            FfiConverterSequenceTypePeerRef.read(buf),
            FfiConverterOptionalTypePeerRef.read(buf),
        )
    }

    /**
     * Each field's share comes from the same converter that writes it, so the total matches the
     * bytes write emits.
     */
    override fun allocationSize(value: GroupView) = (
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterBoolean.allocationSize(value.`held`) +
            FfiConverterString.allocationSize(value.`holder`) +
            FfiConverterSequenceTypePeerRef.allocationSize(value.`members`) +
            FfiConverterOptionalTypePeerRef.allocationSize(value.`inviting`)
    )

    override fun write(value: GroupView, buf: ByteBuffer) {
        FfiConverterString.write(value.`name`, buf)
        FfiConverterBoolean.write(value.`held`, buf)
        FfiConverterString.write(value.`holder`, buf)
        FfiConverterSequenceTypePeerRef.write(value.`members`, buf)
        FfiConverterOptionalTypePeerRef.write(value.`inviting`, buf)
    }
}
