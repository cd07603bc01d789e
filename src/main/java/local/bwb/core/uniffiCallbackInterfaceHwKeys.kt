/*
 * Exposes Kotlin HwKeys objects to Rust through a vtable of JNA callbacks that register hands to
 * the native library. Rust refers to each Kotlin object only by a Long handle kept in
 * FfiConverterTypeHwKeys.handleMap. The free and clone callbacks remove or duplicate those
 * handles, and each method callback looks its object up by handle. A method callback lifts Rust
 * buffers into Kotlin strings and byte arrays, calls the object, and writes the lowered result
 * into an out-parameter. Any Exception becomes an unexpected-error status carrying a message
 * string, since exceptions cannot be thrown into Rust.
 */
package local.bwb.core

import com.sun.jna.Pointer
import com.sun.jna.ptr.ByteByReference

// The Java HwKeys answers a signed byte; Rust reads it as unsigned.
private fun HwKeys.hasHardware(): UByte = hasHardware_w2LRezQ().toUByte()

// Callback interface for hardware signing keys
object uniffiCallbackInterfaceHwKeys {

    // The ByValue struct for the interface vtable
    internal var vtable = UniffiVTableCallbackInterfaceHwKeys.UniffiByValue(
        uniffiFree,
        uniffiClone,
        hasHardware,
        generate,
        publicPoint,
        sign,
        delete,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        // This must run before Rust calls any HwKeys method through this interface. The vtable is
        // built positionally, so its argument order must follow the field order of
        // UniffiVTableCallbackInterfaceHwKeys.UniffiByValue.
        lib.uniffi_bwb_fn_init_callback_vtable_hwkeys(vtable)
    }

    internal object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Rust calls this when it drops its reference, and removing the entry ends any later
            // lookup by this handle.
            FfiConverterTypeHwKeys.handleMap.remove(handle)
        }
    }

    internal object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            // Returns the handle produced by handleMap.clone, which Rust then uses for its copied
            // reference.
            return FfiConverterTypeHwKeys.handleMap.clone(handle)
        }
    }

    // Callback function for hasHardware, by reference
    internal object hasHardware : UniffiCallbackInterfaceHwKeysMethod0 {
        override fun callback(
            uniffiHandle: Long,
            uniffiOutReturn: ByteByReference,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The lookup sits outside the try block, so anything it throws is not reported through
            // uniffiCallStatus.
            val uniffiObj = FfiConverterTypeHwKeys.handleMap.get(uniffiHandle)
            try {
                // The result of hasHardware is lowered through FfiConverterUByte into the single
                // byte that the ByteByReference out-parameter holds.
                uniffiOutReturn.value = FfiConverterUByte.lower(
                    uniffiObj.hasHardware()
                )
            } catch (e: Exception) {
                // On an Exception the out value is left unset, and Rust sees the unexpected-error
                // code instead. Errors that are not Exceptions are not caught here.
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                // If e.stackTraceToString() itself throws, an empty string is sent instead, so the callback still
                // returns normally with the error code set.
                uniffiCallStatus.error_buf = FfiConverterString.lower(
                    try {
                        // return exception as string, as we can't throw
                        // errors to function being called in Rust code
                        e.stackTraceToString()
                    } catch (_: Throwable) {
                        ""
                    }
                )
            }
        }
    }

    // Callback function for generate, by reference
    internal object generate : UniffiCallbackInterfaceHwKeysMethod1 {
        override fun callback(
            uniffiHandle: Long,
            name: RustBuffer.ByValue,
            uniffiOutReturn: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeHwKeys.handleMap.get(uniffiHandle)
            try {
                // The name buffer is lifted into a Kotlin string, and the returned byte array is
                // lowered into a buffer that is copied into the caller's out RustBuffer.
                uniffiOutReturn.setValue(FfiConverterByteArray.lower(
                    uniffiObj.generate(
                        FfiConverterString.lift(name)
                    )
                ))
            } catch (e: Exception) {
                // The error path is the same as in hasHardware: the code is set and the message is
                // lowered into error_buf.
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(
                    try {
                        // return exception as string, as we can't throw
                        // errors to function being called in Rust code
                        e.stackTraceToString()
                    } catch (_: Throwable) {
                        ""
                    }
                )
            }
        }
    }

    // Callback function for publicPoint, by reference
    internal object publicPoint : UniffiCallbackInterfaceHwKeysMethod2 {
        override fun callback(
            uniffiHandle: Long,
            name: RustBuffer.ByValue,
            uniffiOutReturn: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeHwKeys.handleMap.get(uniffiHandle)
            try {
                // This follows the same flow as generate: a key name in, and a lowered byte array
                // written into the out RustBuffer.
                uniffiOutReturn.setValue(FfiConverterByteArray.lower(
                    uniffiObj.publicPoint(
                        FfiConverterString.lift(name)
                    )
                ))
            } catch (e: Exception) {
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(
                    try {
                        // return exception as string, as we can't throw
                        // errors to function being called in Rust code
                        e.stackTraceToString()
                    } catch (_: Throwable) {
                        ""
                    }
                )
            }
        }
    }
    
    // Callback function for sign, by reference
    internal object sign : UniffiCallbackInterfaceHwKeysMethod3 {
        override fun callback(
            uniffiHandle: Long,
            name: RustBuffer.ByValue,
            msg: RustBuffer.ByValue,
            uniffiOutReturn: RustBuffer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeHwKeys.handleMap.get(uniffiHandle)
            try {
                // Both arguments are lifted before sign runs, with name as a string and msg as
                // bytes, in that order.
                uniffiOutReturn.setValue(FfiConverterByteArray.lower(
                    uniffiObj.sign(
                        FfiConverterString.lift(name),
                        FfiConverterByteArray.lift(msg)
                    )
                ))
            } catch (e: Exception) {
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(
                    try {
                        // return exception as string, as we can't throw
                        // errors to function being called in Rust code
                        e.stackTraceToString()
                    } catch (_: Throwable) {
                        ""
                    }
                )
            }
        }
    }

    // Callback function for delete
    internal object delete : UniffiCallbackInterfaceHwKeysMethod4 {
        override fun callback(
            uniffiHandle: Long,
            name: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeHwKeys.handleMap.get(uniffiHandle)
            try {
                // delete returns nothing, so the uniffiOutReturn pointer is never written, and
                // success is signalled only by leaving uniffiCallStatus untouched.
                uniffiObj.delete(
                    FfiConverterString.lift(name)
                )
            } catch (e: Exception) {
                // A failed delete reaches Rust only as this error status and message.
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(
                    try {
                        // return exception as string, as we can't throw
                        // errors to function being called in Rust code
                        e.stackTraceToString()
                    } catch (_: Throwable) {
                        ""
                    }
                )
            }
        }
    }
}
