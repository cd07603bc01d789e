/*
 * Encodes the HostInput variants as a four-byte tag from 1 to 6 followed by that variant's fields,
 * and decodes them by switching on the tag. The tag numbers are set by hand in both read and
 * write, so the two when blocks must use the same number and field order for each variant.
 * allocationSize adds the tag to the sizes of the fields each branch writes.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeHostInput : FfiConverterRustBuffer<HostInput> {
    override fun read(buf: ByteBuffer): HostInput {
        // The tag is consumed first, and each branch then reads only its own fields, leaving the
        // buffer at the next value. Any tag outside 1 to 6 falls to the else branch and throws.
        return when(buf.getInt()) {
            1 -> HostInput.Pointer(
                FfiConverterInt.read(buf),
                FfiConverterInt.read(buf),
            )
            // Button carries a one-byte unsigned button number, then the down flag.
            2 -> HostInput.Button(
                FfiConverterUByte.read(buf),
                FfiConverterBoolean.read(buf),
            )
            3 -> HostInput.Scroll(
                FfiConverterInt.read(buf),
                FfiConverterInt.read(buf),
            )
            // Key reads an unsigned short usage before its down flag, mirroring write's order for
            // tag 4.
            4 -> HostInput.Key(
                FfiConverterUShort.read(buf),
                FfiConverterBoolean.read(buf),
            )
            5 -> HostInput.Text(
                FfiConverterString.read(buf),
            )
            // Edit nests an EditOp, itself four bytes, followed by an optional string for text.
            6 -> HostInput.Edit(
                FfiConverterTypeEditOp.read(buf),
                FfiConverterOptionalString.read(buf),
            )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * For example, a Pointer needs the tag plus two Int sizes, while a Text needs the tag plus
     * whatever the string converter reports for its text.
     */
    override fun allocationSize(value: HostInput) = when(value) {
        is HostInput.Pointer -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterInt.allocationSize(value.`x`)
            + FfiConverterInt.allocationSize(value.`y`)
        )
        is HostInput.Button -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterUByte.allocationSize(value.`button`)
            + FfiConverterBoolean.allocationSize(value.`down`)
        )
        is HostInput.Scroll -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterInt.allocationSize(value.`dx`)
            + FfiConverterInt.allocationSize(value.`dy`)
        )
        is HostInput.Key -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterUShort.allocationSize(value.`usage`)
            + FfiConverterBoolean.allocationSize(value.`down`)
        )
        is HostInput.Text -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.`text`)
        )
        is HostInput.Edit -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterTypeEditOp.allocationSize(value.`op`)
            + FfiConverterOptionalString.allocationSize(value.`text`)
        )
    }

    /**
     * Writes the tag, then the fields in the order read expects; for example, Scroll(dx, dy)
     * becomes tag 3 followed by dx and then dy.
     */
    override fun write(value: HostInput, buf: ByteBuffer) {
        when(value) {
            is HostInput.Pointer -> {
                buf.putInt(1)
                FfiConverterInt.write(value.`x`, buf)
                FfiConverterInt.write(value.`y`, buf)
                // Unit gives every branch the same type, so the when can be used as an expression
                // below.
                Unit
            }
            is HostInput.Button -> {
                buf.putInt(2)
                FfiConverterUByte.write(value.`button`, buf)
                FfiConverterBoolean.write(value.`down`, buf)
                Unit
            }
            is HostInput.Scroll -> {
                buf.putInt(3)
                FfiConverterInt.write(value.`dx`, buf)
                FfiConverterInt.write(value.`dy`, buf)
                Unit
            }
            is HostInput.Key -> {
                buf.putInt(4)
                FfiConverterUShort.write(value.`usage`, buf)
                FfiConverterBoolean.write(value.`down`, buf)
                Unit
            }
            is HostInput.Text -> {
                buf.putInt(5)
                FfiConverterString.write(value.`text`, buf)
                Unit
            }
            is HostInput.Edit -> {
                // Tag 6 must match the Edit branch in read, or the op and text would be decoded as
                // another variant's fields.
                buf.putInt(6)
                FfiConverterTypeEditOp.write(value.`op`, buf)
                FfiConverterOptionalString.write(value.`text`, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression which ensures it is exhaustive */ }
    }
}
