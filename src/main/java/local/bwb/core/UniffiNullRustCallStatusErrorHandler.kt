/*
 * Error handler for calls that declare no error type: an error status can only be unexpected, so
 * its buffer is freed and an InternalException is returned for the caller to throw.
 */
package local.bwb.core

object UniffiNullRustCallStatusErrorHandler: UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
