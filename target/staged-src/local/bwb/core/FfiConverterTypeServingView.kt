/*
 * Converts ServingView to and from a ByteBuffer as five fields in a fixed order: id as UInt, peer
 * and name as strings, then done and total as ULongs.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeServingView : FfiConverterRustBuffer<ServingView> {
    override fun read(buffer: ByteBuffer): ServingView {
        // Arguments are evaluated left to right, so this order must match write; peer and name are
        // both strings and would swap silently.
        return ServingView(
            FfiConverterUInt.read(buffer),
            FfiConverterString.read(buffer),
            FfiConverterString.read(buffer),
            FfiConverterULong.read(buffer),
            FfiConverterULong.read(buffer),
        )
    }

    /**
     * The two string terms make the total depend on the value.
     */
    override fun allocationSize(value: ServingView) =
        (
            FfiConverterUInt.allocationSize(value.id) +
                FfiConverterString.allocationSize(value.peer) +
                FfiConverterString.allocationSize(value.name) +
                FfiConverterULong.allocationSize(value.done) +
                FfiConverterULong.allocationSize(value.total)
        )

    override fun write(
        value: ServingView,
        buffer: ByteBuffer,
    ) {
        FfiConverterUInt.write(value.id, buffer)
        FfiConverterString.write(value.peer, buffer)
        FfiConverterString.write(value.name, buffer)
        FfiConverterULong.write(value.done, buffer)
        FfiConverterULong.write(value.total, buffer)
    }
}
