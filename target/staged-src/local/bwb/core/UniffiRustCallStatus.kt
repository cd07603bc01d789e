/*
 * JNA structure mirroring a native status record. FieldOrder fixes its memory layout, the three
 * predicates compare only code, and create builds a by-value status with both fields set.
 */
package local.bwb.core

import com.sun.jna.Structure

/**
 * Status of a Rust call: code 0 is success, 1 an error whose details are
 * serialized in `error_buf`, 2 a panic.
 */
@Structure.FieldOrder("code", "error_buf")
internal open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    class ByValue : UniffiRustCallStatus(), Structure.ByValue

    /**
     * Any code other than 0, 1 or 2 makes all three predicates return false.
     */
    fun isSuccess(): Boolean = code == 0.toByte()
    fun isError(): Boolean = code == 1.toByte()
    fun isPanic(): Boolean = code == 2.toByte()

    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue =
            UniffiRustCallStatus.ByValue().also {
                it.code = code
                it.error_buf = errorBuf
            }
    }
}
