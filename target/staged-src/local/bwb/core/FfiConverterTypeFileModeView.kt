/*
 * Serializes a FileModeView as three strings in the order id, name, state, and read rebuilds it
 * positionally from the same sequence.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeFileModeView: FfiConverterRustBuffer<FileModeView> {
    override fun read(buf: ByteBuffer): FileModeView {
        return FileModeView(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The total is the sum for the three strings, matching exactly what write emits.
     */
    override fun allocationSize(value: FileModeView) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterString.allocationSize(value.`state`)
    )

    override fun write(value: FileModeView, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterString.write(value.`state`, buf)
    }
}
