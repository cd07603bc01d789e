/*
 * Converts Viewing to and from a ByteBuffer, its eleven fields in declaration order.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeViewing : FfiConverterRustBuffer<Viewing> {
    /**
     * Viewing's constructor arguments are positional, so each read must line up with the matching
     * write below. The three Booleans and the UByte are one byte each, so a swap among them shifts
     * no offsets but silently exchanges their values.
     */
    override fun read(buf: ByteBuffer): Viewing {
        return Viewing(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterInt.read(buf),
            FfiConverterInt.read(buf),
            FfiConverterInt.read(buf),
            FfiConverterInt.read(buf),
            FfiConverterSequenceTypeDisplayView.read(buf),
            FfiConverterUByte.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    /**
     * The three Booleans and the UByte add 1 byte each, 4 in all. That comes on top of whatever
     * the four Ints, the two strings and the displays list report.
     */
    override fun allocationSize(value: Viewing) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.name) +
            FfiConverterBoolean.allocationSize(value.accepted) +
            FfiConverterInt.allocationSize(value.x) +
            FfiConverterInt.allocationSize(value.y) +
            FfiConverterInt.allocationSize(value.w) +
            FfiConverterInt.allocationSize(value.h) +
            FfiConverterSequenceTypeDisplayView.allocationSize(value.displays) +
            FfiConverterUByte.allocationSize(value.display) +
            FfiConverterBoolean.allocationSize(value.hostPointer) +
            FfiConverterBoolean.allocationSize(value.phone)
    )

    override fun write(value: Viewing, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.name, buf)
        FfiConverterBoolean.write(value.accepted, buf)
        FfiConverterInt.write(value.x, buf)
        FfiConverterInt.write(value.y, buf)
        FfiConverterInt.write(value.w, buf)
        FfiConverterInt.write(value.h, buf)
        // The displays list sits between h and display. Its read must consume exactly what this
        // write produced, or display, hostPointer and phone come from the wrong offsets.
        FfiConverterSequenceTypeDisplayView.write(value.displays, buf)
        FfiConverterUByte.write(value.display, buf)
        FfiConverterBoolean.write(value.hostPointer, buf)
        FfiConverterBoolean.write(value.phone, buf)
    }
}
