/*
 * Errors the native core reports: the core could not start, the hardware key is gone, or a file
 * operation failed. ErrorHandler lifts them from a call's error buffer.
 */
package local.bwb.core

sealed class BwbException(message: String): kotlin.Exception(message) {

    class Start(message: String) : BwbException(message)

    class HardwareKeyGone(message: String) : BwbException(message)

    class Files(message: String) : BwbException(message)

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<BwbException> {
        override fun lift(error_buf: RustBuffer.ByValue): BwbException = FfiConverterTypeBwbError.lift(error_buf)
    }
}
