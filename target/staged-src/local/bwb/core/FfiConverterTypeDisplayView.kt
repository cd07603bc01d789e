/*
 * Serializes a DisplayView as four Ints in the fixed order x, y, w, h. Read takes them back in
 * that same order and passes them positionally to the constructor.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeDisplayView: FfiConverterRustBuffer<DisplayView> {
    override fun read(buf: ByteBuffer): DisplayView {
        return DisplayView(
            FfiConverterInt.read(buf),
            FfiConverterInt.read(buf),
            FfiConverterInt.read(buf),
            FfiConverterInt.read(buf),
        )
    }

    /**
     * The size is the sum of the four Int sizes, one for each field written below.
     */
    override fun allocationSize(value: DisplayView) = (
            FfiConverterInt.allocationSize(value.`x`) +
            FfiConverterInt.allocationSize(value.`y`) +
            FfiConverterInt.allocationSize(value.`w`) +
            FfiConverterInt.allocationSize(value.`h`)
    )

    override fun write(value: DisplayView, buf: ByteBuffer) {
        FfiConverterInt.write(value.`x`, buf)
        FfiConverterInt.write(value.`y`, buf)
        FfiConverterInt.write(value.`w`, buf)
        FfiConverterInt.write(value.`h`, buf)
    }
}
