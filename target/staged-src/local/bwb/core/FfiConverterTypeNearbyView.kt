/*
 * Reads and writes a NearbyView as id, name and phone, in that fixed order. read, allocationSize
 * and write must agree on this order because nothing in the buffer marks where one field stops.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeNearbyView: FfiConverterRustBuffer<NearbyView> {
    override fun read(buf: ByteBuffer): NearbyView {
        return NearbyView(
            id = FfiConverterString.read(buf),
            name = FfiConverterString.read(buf),
            phone = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The size is the sum of the three fields' own sizes.
     */
    override fun allocationSize(value: NearbyView) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterBoolean.allocationSize(value.phone)
    )

    override fun write(value: NearbyView, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            FfiConverterString.write(value.name, buf)
            FfiConverterBoolean.write(value.phone, buf)
    }
}
