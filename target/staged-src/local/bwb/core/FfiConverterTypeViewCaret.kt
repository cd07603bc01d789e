/*
 * Converts ViewCaret to and from a ByteBuffer as three consecutive Ints: x, y, then h.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeViewCaret : FfiConverterRustBuffer<ViewCaret> {
    override fun read(buffer: ByteBuffer): ViewCaret {
        // Arguments evaluate left to right, so the reads take x, y and h in the order write emits
        // them.
        return ViewCaret(FfiConverterInt.read(buffer), FfiConverterInt.read(buffer), FfiConverterInt.read(buffer))
    }

    override fun allocationSize(value: ViewCaret) =
        (FfiConverterInt.allocationSize(value.x) + FfiConverterInt.allocationSize(value.y) + FfiConverterInt.allocationSize(value.h))

    override fun write(
        value: ViewCaret,
        buffer: ByteBuffer,
    ) {
        FfiConverterInt.write(value.x, buffer)
        FfiConverterInt.write(value.y, buffer)
        FfiConverterInt.write(value.h, buffer)
    }
}
