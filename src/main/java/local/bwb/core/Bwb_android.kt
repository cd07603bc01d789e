/*
 * Exposes the bwb native library's top-level functions to Kotlin and holds the shared machinery
 * that every call goes through. Each public function converts its arguments with an FfiConverter
 * and calls the native symbol inside uniffiRustCall or uniffiRustCallWithError. Those helpers give
 * the call a fresh UniffiRustCallStatus and check it afterwards, and only then is the result
 * lifted into a Kotlin value. Calls in the other direction, from native code into Kotlin, go
 * through uniffiTraitInterfaceCall and its error-typed variant, which turn Kotlin exceptions into
 * status codes and buffers. Loading support checks the contract version and the checksums against
 * IntegrityCheckingUniffiLib, and picks the library name, which a system property can override.
 */
package local.bwb.core

// ── top-level functions ──────────────────────────────────────────────────────

fun isPlanNote(`text`: kotlin.String): kotlin.Boolean {
            // Lowers text into a native string buffer and runs the native check under a fresh
            // status. The Boolean is lifted only after that status has passed. If the status
            // reports a panic, InternalException is thrown from inside uniffiRustCall and nothing
            // is lifted.
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_bwb_fn_func_is_plan_note(
        FfiConverterString.lower(`text`),_status)
}
    )
    }
    
    
// list a local directory.
fun listLocal(`path`: kotlin.String): List<EntryView> {
            // Unlike the other functions here, this call passes BwbException.ErrorHandler. An
            // error that the native side flags as expected is therefore lifted by that handler and
            // thrown from here instead of returning a list. The sequence of EntryView is lifted
            // only after a successful status.
            return FfiConverterSequenceTypeEntryView.lift(
    uniffiRustCallWithError(BwbException.ErrorHandler) { _status ->
    UniffiLib.uniffi_bwb_fn_func_list_local(
        FfiConverterString.lower(`path`),_status)
}
    )
    }
    
    
/**
 * Takes no arguments, so the whole sequence comes from the native side. It is lifted into a Kotlin
 * List of NetworkInterface only after the status check passes.
 */
fun networkInterfaces(): List<NetworkInterface> {
            return FfiConverterSequenceTypeNetworkInterface.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_bwb_fn_func_network_interfaces(_status)
}
    )
    }
    
    
/**
 * Both strings are lowered in argument order, path first and then to, to match the native
 * function's parameters. The result is lifted from an optional string, so callers must handle null
 * as well as a string. No typed error handler is given.
 */
fun renameLocal(`path`: kotlin.String, `to`: kotlin.String): kotlin.String? {
            return FfiConverterOptionalString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_bwb_fn_func_rename_local(
        FfiConverterString.lower(`path`),
        FfiConverterString.lower(`to`),_status)
}
    )
    }
    
    
/**
 * Takes no arguments and lifts the returned buffer as a String. It uses plain uniffiRustCall, so
 * no typed error class is declared for it.
 */
fun version(): String {
            return FfiConverterString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_bwb_fn_func_version(_status)
}
    )
    }
    
    
/**
 * configDir is lowered as a string and hwKeys through FfiConverterTypeHwKeys, in that order,
 * matching the native parameters. Like renameLocal and mkdirLocal, it returns an optional string
 * instead of declaring a typed error, so callers must handle the null case.
 */
fun `startOver`(`configDir`: kotlin.String, `hwKeys`: HwKeys): kotlin.String? {
            return FfiConverterOptionalString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_bwb_fn_func_start_over(
        FfiConverterString.lower(`configDir`),
        FfiConverterTypeHwKeys.lower(`hwKeys`),_status)
}
    )
    }
    
    
/**
 * Takes no arguments and lifts the native sequence into a List of RootView once the status shows
 * success.
 */
fun `localRoots`(): List<RootView> {
            return FfiConverterSequenceTypeRootView.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_bwb_fn_func_local_roots(_status)
}
    )
    }
    
    
// create a new folder.
fun mkdirLocal(`parent`: kotlin.String, `name`: kotlin.String): kotlin.String? {
            // parent and name are lowered as two separate strings in that order and combined only
            // on the native side. The optional string result is returned as lifted, so callers
            // must handle null.
            return FfiConverterOptionalString.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_bwb_fn_func_mkdir_local(
        FfiConverterString.lower(`parent`),
        FfiConverterString.lower(`name`),_status)
}
    )
    }
    
    
/**
 * These are the values held in UniffiRustCallStatus.code: 0 for success, 1 for an expected error
 * whose details sit in error_buf, and 2 for anything else. The trait-interface helpers below write
 * 1 and 2 themselves when Kotlin code throws.
 */
const val UNIFFI_CALL_SUCCESS = 0.toByte()
const val UNIFFI_CALL_ERROR = 1.toByte()
const val UNIFFI_CALL_UNEXPECTED_ERROR = 2.toByte()

// Check UniffiRustCallStatus and throw an error if the call wasn't successful
internal fun <E : Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    // The branches are tried in order: success, then error, then panic. Any code none of them
    // matches falls to the last branch and becomes an InternalException. For an error status,
    // error_buf is handed to errorHandler.lift and whatever it returns is thrown, so the handler
    // decides the exception type E.
    when {
        status.isSuccess() -> return
        status.isError() -> {
            @Suppress("UNCHECKED_CAST")
            throw errorHandler.lift(status.error_buf)
        }
        status.isPanic() -> {
            // a panic may carry its message in error_buf; an empty buffer carries none
            if (status.error_buf.len > 0) {
                // A non-empty buffer is lifted as a string and becomes the InternalException
                // message.
                throw InternalException(FfiConverterString.lift(status.error_buf))
            } else {
                // With an empty buffer there is no text to lift, so a fixed message is used.
                throw InternalException("Rust panic")
            }
        }
        else -> throw InternalException("Unknown rust call status: $status.code")
    }
}

// Call a rust function and check its status with the given error handler
internal inline fun <U, E : Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    // A new status is made for every call, so a code or buffer left over from an earlier call
    // never affects this one.
    val status = UniffiRustCallStatus()
    // The callback must pass status on to the native function, which fills in code and error_buf.
    // The callback's return value is kept but not yet trusted.
    val returnValue = callback(status)
    // The status is checked after the callback returns and before its value is handed back. If the
    // check throws, returnValue is discarded, and the caller's lift around this call never runs.
    uniffiCheckCallStatus(errorHandler, status)
    return returnValue
}

// Call a rust function that returns a plain value
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    // Delegates with UniffiNullRustCallStatusErrorHandler, so the success, panic and unknown-code
    // handling is the same as in uniffiRustCallWithError. Only the lifting of an error status goes
    // to that handler.
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

fun uniffiEnsureInitialized() {
    // IntegrityCheckingUniffiLib is initialized before UniffiLib. It is the type the
    // contract-version and checksum checks below take.
    IntegrityCheckingUniffiLib.INSTANCE.`ensureInitialized$app_release`()
    UniffiLib.ensureInitialized()
}

// Runs a call from Rust into Kotlin; any exception is reported as an unexpected error
internal fun <T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    // makeCall runs first, and writeReturn receives its result only if makeCall did not throw. An
    // exception from either one lands in the catch below.
    try {
        writeReturn(makeCall())
    } catch (e: Exception) {
        // Turning the exception into a stack-trace string can itself fail. In that case an empty
        // string is lowered instead, so error_buf is still filled.
        val err = try {
            e.stackTraceToString()
        } catch (e1: Throwable) {
            ""
        }
        // Only Exception is caught, so an Error thrown by makeCall or writeReturn leaves this
        // function. Every caught exception is reported with code 2.
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(err)
    }
}

// Like uniffiTraitInterfaceCall, but lowers exceptions of type E as expected errors
internal inline fun <T, reified E : Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue,
) {
    // Because the function is inline with a reified E, the is E test below checks the actual
    // runtime type. A non-inline generic function could not do that.
    try {
        writeReturn(makeCall())
    } catch (e: Exception) {
        if (e is E) {
            // A matching exception counts as an expected error. lowerError decides the contents of
            // error_buf, and code is set to 1.
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            // Any other Exception is treated the same way uniffiTraitInterfaceCall treats it: the
            // stack-trace text, or an empty string if that fails, goes into error_buf with code 2.
            val err = try {
                e.stackTraceToString()
            } catch (e1: Throwable) {
                ""
            }
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(err)
        }
    }
}

// Runs block and then destroys the receiver, ignoring errors from destroy
fun <T : Disposable?, R> T.use(block: (T) -> R): R =
    try {
        // The result or exception of block passes through unchanged. The finally below runs in
        // both cases, so the receiver is destroyed even when block throws.
        block(this)
    } finally {
        try {
            // The ?. skips destroy when the receiver is null. Because any throwable from destroy
            // is caught, it can never replace the result of block or its exception.
            this?.destroy()
        } catch (e: Throwable) {
            // errors from destroy are ignored
        }
    }

// Prefers java.lang.ref.Cleaner when the runtime has it, else falls back to the JNA cleaner
internal fun UniffiCleaner.Companion.create(): UniffiCleaner =
    try {
        // Only checks whether the class can be loaded on this runtime. When it can't,
        // ClassNotFoundException sends execution to the JNA-based cleaner. Any other exception is
        // not caught.
        Class.forName("java.lang.ref.Cleaner")
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        UniffiJnaCleaner()
    }

/**
 * Compares the contract version built into these bindings, 30, with the one the loaded library
 * reports. Any difference, higher or lower, throws a RuntimeException before any other call is
 * made.
 */
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    val bindingsContractVersion = 30
    // Get the scaffolding contract version by calling the into the dylib
    val scaffoldingContractVersion = lib.ffi_bwb_uniffi_contract_version()
    if (bindingsContractVersion != scaffoldingContractVersion) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Compares the library's checksum for every function, method and constructor with the value
 * expected here. It throws on the first mismatch, so a library whose exported API differs from
 * these bindings is rejected up front. The lib parameter is used throughout, even though a
 * suppression is present.
 */
@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // toShort wraps literals above 32767. For example, 38532.toShort() is 38532 − 65536 = −27004,
    // and the library must return that Short for this check to pass. Literals at or below 32767
    // are compared unchanged.
    if (lib.uniffi_bwb_checksum_func_is_plan_note() != 38532.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_func_list_local() != 38196.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_func_local_roots() != 8899.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_func_mkdir_local() != 64853.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_func_network_interfaces() != 44238.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_func_rename_local() != 12231.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_func_start_over() != 56206.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_func_version() != 60798.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // From here on, the checks cover the methods on bwb. As with the functions above, the order
    // only decides which mismatch is reported first. Every check must pass for loading to
    // continue.
    if (lib.uniffi_bwb_checksum_method_bwb_account_check() != 4264.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_all_jobs() != 56654.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_answer() != 36315.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_answer_control() != 18447.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_answer_files() != 38736.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_answer_group() != 48691.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_answer_view() != 9720.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_backspace() != 9493.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_button() != 24052.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_cancel_invite() != 25585.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_cancel_pairing() != 22331.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_cancel_serve() != 25199.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_change_key() != 20466.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_clip_save() != 15339.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_clipboard_changed() != 50202.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_clipboard_files() != 27908.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_clipboard_image() != 39571.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_connect_now() != 56664.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_create_group() != 64424.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_devices_url() != 10034.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_download() != 3883.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_end_files() != 38216.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_end_session() != 14995.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_files_close() != 35353.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_files_open() != 25305.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_forget() != 12893.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_frame() != 12332.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_fs_list() != 46768.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_fs_roots() != 26281.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_group_code() != 56528.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_group_file_aside() != 5.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_group_invite() != 63608.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_group_revoke() != 8305.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_job() != 8253.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_job_items() != 60546.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_keepalive() != 45295.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_key_event() != 57162.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_leave_group() != 16584.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_listing() != 40371.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_listing_error() != 21219.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_mkdir() != 63372.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_nudge() != 54098.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_paste_to_downloads() != 23141.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_pointer() != 5546.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_pricing_url() != 57825.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_quit() != 47704.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_release() != 43980.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_remote_roots() != 7997.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_rename() != 17042.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_request() != 36367.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_resolve() != 11823.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_scroll() != 6495.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_access() != 51944.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_background() != 31914.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_caret() != 7640.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_controllable() != 12674.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_display_size() != 54316.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_file_access() != 26537.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_internet() != 29264.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_lan() != 37433.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_meet() != 15879.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_nearby() != 33984.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_pointer_speed() != 11717.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_screen() != 6140.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_screen_share() != 10670.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_security() != 28474.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_view_max() != 27913.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_set_view_quality() != 23325.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_sign_in() != 1130.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_sign_in_google() != 17234.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_sign_out() != 39025.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_start_pairing() != 56042.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_stop_share() != 57330.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_stop_view() != 29102.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_take_back() != 64018.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_take_control() != 59938.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_text() != 32334.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_upload() != 45697.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_view() != 50895.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_view_button() != 27125.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_view_cursor_gone() != 23994.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_view_display() != 59389.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_view_focus() != 41170.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_view_idr() != 21439.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_view_paste() != 61046.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_view_pointer() != 59555.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_view_sas() != 28664.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_bwb_view_scroll() != 37723.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // These checks cover the hwkeys methods. They match the HwKeys value that startOver lowers
    // through FfiConverterTypeHwKeys.
    if (lib.uniffi_bwb_checksum_method_hwkeys_has_hardware() != 403.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_hwkeys_generate() != 11172.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_hwkeys_public_point() != 40562.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_hwkeys_sign() != 55914.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_hwkeys_delete() != 16382.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // These checks cover the listener methods. A change on either side of any one of them fails
    // loading just as a changed function does.
    if (lib.uniffi_bwb_checksum_method_listener_on_status() != 16429.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_listener_on_log() != 26275.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_listener_on_frame() != 1096.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_listener_on_cursors() != 13797.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_listener_on_caret() != 6555.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_listener_on_capture() != 22271.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_listener_on_idr() != 712.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_listener_on_level() != 50440.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_listener_on_input() != 1533.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_listener_on_clipboard() != 3622.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_listener_on_clipboard_image() != 47297.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_bwb_checksum_method_listener_on_clipboard_files() != 9595.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The last check covers the bwb_start constructor. Reaching the end without a throw means
    // every listed symbol matched.
    if (lib.uniffi_bwb_checksum_constructor_bwb_start() != 26064.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * These Int codes use the same values, 0, 1 and 2, as the Byte call-status codes above.
 * IDX_CALLBACK_FREE shares the value 0 with UNIFFI_CALLBACK_SUCCESS.
 */
internal const val IDX_CALLBACK_FREE = 0
internal const val UNIFFI_CALLBACK_SUCCESS = 0
internal const val UNIFFI_CALLBACK_ERROR = 1
private const val UNIFFI_CALLBACK_UNEXPECTED_ERROR = 2

private const val UNIFFI_HANDLEMAP_INITIAL = 1.toLong()
private const val UNIFFI_HANDLEMAP_DELTA = 2.toLong()

// Map of Kotlin objects handed to the native side, keyed by odd Long handles so that they never
// collide with the native side's own (even) handles.
internal class UniffiHandleMap<T: Any> {
    private val map = java.util.concurrent.ConcurrentHashMap<Long, T>()
    private val counter = java.util.concurrent.atomic.AtomicLong(UNIFFI_HANDLEMAP_INITIAL)

    val size: Int
        get() = map.size

    // Insert a new object into the handle map and get a handle for it
    fun insert(obj: T): Long {
        val handle = counter.getAndAdd(UNIFFI_HANDLEMAP_DELTA)
        map.put(handle, obj)
        return handle
    }

    // Clone a handle, creating a new one
    fun clone(handle: Long): Long {
        val obj = map.get(handle) ?: throw InternalException("UniffiHandleMap.clone: Invalid handle")
        return insert(obj)
    }

    // Get an object from the handle map
    fun get(handle: Long): T {
        return map.get(handle) ?: throw InternalException("UniffiHandleMap.get: Invalid handle")
    }

    // Remove an entry from the handlemap and get the Kotlin object back
    fun remove(handle: Long): T {
        return map.remove(handle) ?: throw InternalException("UniffiHandleMap: Invalid handle")
    }
}

@Synchronized
internal fun findLibraryName(componentName: String): String {
	// For componentName "bwb", the property read is uniffi.component.bwb.libraryOverride. If it is
	// set, its value is returned as is, with no check that such a library exists.
	val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
	if (libOverride != null) {
		return libOverride
	}
	// Without an override, the name is always "bwb", whatever componentName was passed.
	return "bwb"
}
