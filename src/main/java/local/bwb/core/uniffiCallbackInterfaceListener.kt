/*
 * Bridges calls coming from the Rust library into a Kotlin Listener object, with one JNA callback
 * object per listener method plus a free and a clone hook. Each callback looks up the Kotlin
 * object by its Long handle in FfiConverterTypeListener.handleMap. It converts the raw arguments
 * into Kotlin values, invokes the matching method, and reports any exception back through the
 * shared UniffiRustCallStatus. All callbacks are packed in a fixed order into one vtable
 * structure, which register hands to the library once, before Rust can dispatch any of them.
 */
package local.bwb.core

import com.sun.jna.Pointer

// The Java Listener declares width, height and level signed; these hand the unsigned values on bit for bit.
private fun Listener.onFrame(data: ByteArray, isKey: Boolean, width: UShort, height: UShort) = onFrame_dzI6Awg(data, isKey, width.toShort(), height.toShort())

private fun Listener.onLevel(level: UByte) = onLevel_7apg3OU(level.toByte())

// Callback return codes
private const val UNIFFI_CALLBACK_UNEXPECTED_ERROR: Byte = 2

/**
 * Every nested object implements one of the numbered UniffiCallbackInterfaceListenerMethod
 * interfaces, and its callback signature must line up with that interface's native argument list.
 */
internal object uniffiCallbackInterfaceListener {
    /**
     * Delivers a status update as a lifted StatusView, with the same lookup, call and
     * error-reporting steps that every method below repeats.
     */
    object onStatus : UniffiCallbackInterfaceListenerMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `status`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The handle lookup sits outside the try below, so whatever handleMap.get does for an
            // unknown handle is not turned into a call status.
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            // Lifting the RustBuffer happens inside this lambda rather than before it, so a
            // decoding failure is raised within the try block and is reported like any listener
            // exception.
            val makeCall = { uniffiObj.`onStatus`(
                FfiConverterTypeStatusView.lift(`status`)
            )
            }
            // Accepts only Unit and does nothing, so the listener method must return Unit, and on
            // success uniffiCallStatus is left exactly as the caller set it.
            val handleSuccess = { _: Unit ->
            }
            try {
                // Only Exception subclasses reach the catch below.
                handleSuccess(makeCall())
            } catch (e: Exception) {
                // Failures are reported to Rust as an unexpected error carrying a description
                val message = try {
                    // Describing the exception is wrapped in its own try, so that even when the
                    // describer throws, the error code and an empty message are still written
                    // back.
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                // The code is set before the buffer is lowered; Rust reads error_buf as the
                // message that goes with this code.
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                // Lowering copies the message into a RustBuffer, so the text stays readable after
                // this Kotlin frame returns.
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * Passes a single log line, lifted from a RustBuffer into a Kotlin String, to the listener.
     */
    object onLog : UniffiCallbackInterfaceListenerMethod1 {
        override fun callback(
            `uniffiHandle`: Long,
            `line`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            // A malformed string buffer fails here, inside the lambda, and is therefore reported
            // with code 2 instead of escaping into native code.
            val makeCall = { uniffiObj.`onLog`(
                FfiConverterString.lift(`line`)
            )
            }
            val handleSuccess = { _: Unit ->
            }
            try {
                handleSuccess(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * Passes a frame with four values: a byte buffer, a key flag carried as a Byte, and width and
     * height carried as Shorts.
     */
    object onFrame : UniffiCallbackInterfaceListenerMethod2 {
        override fun callback(
            `uniffiHandle`: Long,
            `data`: RustBuffer.ByValue,
            `isKey`: Byte,
            `width`: Short,
            `height`: Short,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            // Width and height are lifted to UShort, so their 16 bits are read as unsigned: a
            // native value with every bit set arrives as 65535, not as -1. The Byte flag becomes a
            // Boolean.
            val makeCall = { uniffiObj.`onFrame`(
                FfiConverterByteArray.lift(`data`),
                FfiConverterBoolean.lift(`isKey`),
                FfiConverterUShort.lift(`width`),
                FfiConverterUShort.lift(`height`)
            )
            }
            val handleSuccess = { _: Unit ->
            }
            try {
                handleSuccess(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * Passes a list of ViewCursor values that is decoded from a single RustBuffer.
     */
    object onCursors : UniffiCallbackInterfaceListenerMethod3 {
        override fun callback(
            `uniffiHandle`: Long,
            `cursors`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            // The sequence converter decodes the whole list before the listener runs, so a corrupt
            // element aborts the call and no partial list is ever delivered.
            val makeCall = { uniffiObj.`onCursors`(
                FfiConverterSequenceTypeViewCursor.lift(`cursors`)
            )
            }
            val handleSuccess = { _: Unit ->
            }
            try {
                handleSuccess(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * Passes the caret through an optional converter, so the listener can receive null when Rust
     * sends no caret.
     */
    object onCaret : UniffiCallbackInterfaceListenerMethod4 {
        override fun callback(
            `uniffiHandle`: Long,
            `caret`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            // An absent value lifts to null rather than failing, and the listener must handle both
            // the null and the non-null case.
            val makeCall = { uniffiObj.`onCaret`(
                FfiConverterOptionalTypeViewCaret.lift(`caret`)
            )
            }
            val handleSuccess = { _: Unit ->
            }
            try {
                handleSuccess(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * Reports whether capture was granted; the Byte argument is lifted to a Boolean.
     */
    object onCapture : UniffiCallbackInterfaceListenerMethod5 {
        override fun callback(
            `uniffiHandle`: Long,
            `granted`: Byte,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            // The same Byte-to-Boolean lift is used for the key flag in onFrame.
            val makeCall = { uniffiObj.`onCapture`(
                FfiConverterBoolean.lift(`granted`)
            )
            }
            val handleSuccess = { _: Unit ->
            }
            try {
                handleSuccess(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * The only callback without arguments: it carries just the handle, the out-return pointer and
     * the status.
     */
    object onIdr : UniffiCallbackInterfaceListenerMethod6 {
        override fun callback(
            `uniffiHandle`: Long,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            // With no arguments to lift, the only failures this lambda can report come from the
            // listener method itself.
            val makeCall = { uniffiObj.`onIdr`(
            )
            }
            val handleSuccess = { _: Unit ->
            }
            try {
                handleSuccess(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * Passes a level that arrives as a Byte and is lifted to UByte, so the listener sees values
     * from 0 to 255.
     */
    object onLevel : UniffiCallbackInterfaceListenerMethod7 {
        override fun callback(
            `uniffiHandle`: Long,
            `level`: Byte,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            // A native value with the top bit set, which Kotlin would hold as a negative Byte,
            // arrives here as 128 or above.
            val makeCall = { uniffiObj.`onLevel`(
                FfiConverterUByte.lift(`level`)
            )
            }
            val handleSuccess = { _: Unit ->
            }
            try {
                handleSuccess(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * Passes a HostInput value decoded from a RustBuffer.
     */
    object onInput : UniffiCallbackInterfaceListenerMethod8 {
        override fun callback(
            `uniffiHandle`: Long,
            `input`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            // Decoding into the record type happens inside the lambda, so an unknown or malformed
            // input is reported through the call status.
            val makeCall = { uniffiObj.`onInput`(
                FfiConverterTypeHostInput.lift(`input`)
            )
            }
            val handleSuccess = { _: Unit ->
            }
            try {
                handleSuccess(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * Passes clipboard text, lifted as a String in the same way as onLog.
     */
    object onClipboard : UniffiCallbackInterfaceListenerMethod9 {
        override fun callback(
            `uniffiHandle`: Long,
            `text`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            val makeCall = { uniffiObj.`onClipboard`(
                FfiConverterString.lift(`text`)
            )
            }
            val handleSuccess = { _: Unit ->
            }
            try {
                handleSuccess(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * Passes clipboard image bytes as a ByteArray; the bytes are handed to the listener without
     * being inspected.
     */
    object onClipboardImage : UniffiCallbackInterfaceListenerMethod10 {
        override fun callback(
            `uniffiHandle`: Long,
            `png`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            // The whole buffer is lifted into a Kotlin ByteArray before the listener is called.
            val makeCall = { uniffiObj.`onClipboardImage`(
                FfiConverterByteArray.lift(`png`)
            )
            }
            val handleSuccess = { _: Unit ->
            }
            try {
                handleSuccess(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * Passes a list of clipboard file paths, decoded as a sequence of Strings.
     */
    object onClipboardFiles : UniffiCallbackInterfaceListenerMethod11 {
        override fun callback(
            `uniffiHandle`: Long,
            `paths`: RustBuffer.ByValue,
            uniffiOutReturn: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            val uniffiObj = FfiConverterTypeListener.handleMap.get(uniffiHandle)
            // An empty sequence lifts to an empty list, not null, because this converter is not
            // optional.
            val makeCall = { uniffiObj.`onClipboardFiles`(
                FfiConverterSequenceString.lift(`paths`)
            )
            }
            val handleSuccess = { _: Unit ->
            }
            try {
                handleSuccess(makeCall())
            } catch (e: Exception) {
                val message = try {
                    e.stackTraceToString()
                } catch (t: Throwable) {
                    ""
                }
                uniffiCallStatus.code = UNIFFI_CALLBACK_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(message)
            }
        }
    }
    /**
     * Called by Rust when it drops its reference. It removes the handle's entry, so any later
     * callback using that handle no longer finds this Listener.
     */
    object uniffiFree : UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            // Once this entry is removed, the map holds no reference to the object, so the map no
            // longer keeps it alive.
            FfiConverterTypeListener.handleMap.remove(handle)
        }
    }

    /**
     * Called by Rust when it duplicates its reference to the listener.
     */
    object uniffiClone : UniffiCallbackInterfaceClone {
        override fun callback(handle: Long): Long {
            // Returns handleMap.clone's result to Rust unchanged; Rust then uses that handle for
            // its copy.
            return FfiConverterTypeListener.handleMap.clone(handle)
        }
    }

    /**
     * Entries are listed free, clone, then the twelve methods, and this order must match the field
     * order of the vtable structure, because native code calls each slot by its position. Keeping
     * the structure in a field keeps it, and the callback objects it points to, reachable while
     * the library may still call them.
     */
    internal var vtable = UniffiVTableCallbackInterfaceListener.UniffiByValue(
        uniffiFree,
        uniffiClone,
        onStatus,
        onLog,
        onFrame,
        onCursors,
        onCaret,
        onCapture,
        onIdr,
        onLevel,
        onInput,
        onClipboard,
        onClipboardImage,
        onClipboardFiles,
    )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        // Must run before Rust invokes any Listener callback, since until then Rust has no
        // function pointers to call.
        lib.uniffi_bwb_fn_init_callback_vtable_listener(vtable)
    }
}
