/*
 * The native library bwb, bound by JNA direct mapping: every external fun below is registered to
 * the library symbol of the same name when this object is first touched. Before that, the
 * integrity checks run in IntegrityCheckingUniffiLib; after it, the HwKeys and Listener vtables
 * are handed to the library so that it can call the Kotlin implementations.
 */
package local.bwb.core

import com.sun.jna.Native

/**
 * Every member is bound at once when the object is first used. So the first call of any function
 * here, or of ensureInitialized or load, pays for loading and binding.
 */
internal object UniffiLib {
    /**
     * The steps run in a fixed order. External funs cannot be called until Native.register has
     * bound them, so the two vtable registrations must stay after it. The integrity check stays
     * first, so nothing is bound if it fails.
     */
    init {
        // If this call throws, initialization of UniffiLib fails. The JVM reports
        // ExceptionInInitializerError on that first access and NoClassDefFoundError on later ones,
        // and no external fun is ever bound.
        IntegrityCheckingUniffiLib.INSTANCE.`ensureInitialized$app_release`()
        // Direct mapping binds each external fun to the symbol with exactly its Kotlin name.
        // Renaming a declaration, or a symbol missing from the library, makes binding fail with
        // UnsatisfiedLinkError.
        Native.register(UniffiLib::class.java, findLibraryName("bwb_android"))
        // HwKeys is handed over before Listener. Both finish inside init, and other threads wait
        // for init to complete, so no call into the library can run before both callback tables
        // are in place.
        uniffiCallbackInterfaceHwKeys.register(this)
        uniffiCallbackInterfaceListener.register(this)
    }

    // The Cleaner for the whole library
    internal val CLEANER: UniffiCleaner by lazy {
        // by lazy delays the choice of cleaner until CLEANER is first read. In its default
        // synchronized mode, create runs only once, even when several threads read it for the
        // first time together.
        UniffiCleaner.COMPANION.create()
    }

    /**
     * Returns Unit. A call only forces the init block above to run if it has not yet run; after
     * that it does nothing.
     */
    internal fun ensureInitialized() = Unit

    // Touching this object loads the native library (and checks it); the result is this object.
    @JvmStatic
    fun load(): Any = this

    // buffers
    external fun ffi_bwb_rustbuffer_alloc(`size`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * Each external fun takes uniffi_out_err as its last argument. RustBuffer.alloc and
     * RustBuffer.free wrap their calls in uniffiRustCall, which supplies that status argument.
     */
    external fun ffi_bwb_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * RustBuffer.free calls this in two places: in liftFromRustBuffer's finally block after
     * reading, and in lowerIntoRustBuffer when write throws. A buffer made there is thus released
     * on both the success and the failure path.
     */
    external fun ffi_bwb_rustbuffer_free(`buf`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit
    /**
     * additional is a Long for the same reason alloc's size is. The JVM has no unsigned parameter
     * type, so a ULong is converted with toLong before the call.
     */
    external fun ffi_bwb_rustbuffer_reserve(`buf`: RustBuffer.ByValue, `additional`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    // top-level functions
    external fun uniffi_bwb_fn_func_is_plan_note(`text`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Byte
    /**
     * Top-level functions take no object handle. A RustBuffer.ByValue argument carries a value
     * serialized by its converter. A RustBuffer.ByValue result goes back through lift, and
     * liftFromRustBuffer frees it after reading.
     */
    external fun uniffi_bwb_fn_func_list_local(`path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_func_local_roots(uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_func_mkdir_local(`parent`: RustBuffer.ByValue, `name`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_func_network_interfaces(uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_func_rename_local(`path`: RustBuffer.ByValue, `to`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * hwKeys crosses as a Long handle rather than as a structure, the same form the Bwb methods
     * below take as ptr.
     */
    external fun uniffi_bwb_fn_func_start_over(`configDir`: RustBuffer.ByValue, `hwKeys`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_func_version(uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    // Bwb
    external fun uniffi_bwb_fn_clone_bwb(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Long
    external fun uniffi_bwb_fn_free_bwb(`handle`: Long, uniffi_out_err: UniffiRustCallStatus)
    /**
     * The constructor returns the new object's handle as a Long. listener and hwKeys are handles
     * too, so both callback objects need handles before this call. A failure comes back in
     * uniffi_out_err, from which ErrorHandler in BwbException lifts the error.
     */
    external fun uniffi_bwb_fn_constructor_bwb_start(`configDir`: RustBuffer.ByValue, `name`: RustBuffer.ByValue, `listener`: Long, `hwKeys`: Long, uniffi_out_err: UniffiRustCallStatus): Long
    external fun uniffi_bwb_fn_method_bwb_account_check(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_all_jobs(`ptr`: Long, `action`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_answer(`ptr`: Long, `answer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_answer_control(`ptr`: Long, `peer`: RustBuffer.ByValue, `answer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_answer_files(`ptr`: Long, `peer`: RustBuffer.ByValue, `answer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    /**
     * A Boolean lowered by FfiConverterBoolean crosses as this Byte, true as 1 and false as 0. The
     * other flag-like Byte parameters here, such as down, enabled or background, cross the same
     * way.
     */
    external fun uniffi_bwb_fn_method_bwb_answer_group(`ptr`: Long, `accept`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_answer_view(`ptr`: Long, `peer`: RustBuffer.ByValue, `answer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_backspace(`ptr`: Long, `count`: Int, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_button(`ptr`: Long, `code`: Int, `down`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_cancel_invite(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_cancel_pairing(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    /**
     * A UInt such as ServingView.id is lowered by FfiConverterUInt to the Int with the same bits.
     * For example, 4294967295 arrives here as -1 and lifts back unchanged.
     */
    external fun uniffi_bwb_fn_method_bwb_cancel_serve(`ptr`: Long, `id`: Int, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_change_key(`ptr`: Long, `alg`: RustBuffer.ByValue, `store`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_clip_save(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_clipboard_changed(`ptr`: Long, `text`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_clipboard_files(`ptr`: Long, `paths`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    /**
     * The result is a single Byte. Read as a Boolean by FfiConverterBoolean, 0 gives false, and 1
     * or 2 alike give true.
     */
    external fun uniffi_bwb_fn_method_bwb_clipboard_image(`ptr`: Long, `png`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Byte
    external fun uniffi_bwb_fn_method_bwb_connect_now(`ptr`: Long, `address`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_create_group(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_devices_url(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_bwb_download(`ptr`: Long, `peer`: RustBuffer.ByValue, `root`: RustBuffer.ByValue, `selections`: RustBuffer.ByValue, `dest`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_end_files(`ptr`: Long, `session`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_end_session(`ptr`: Long, `peer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_files_close(`ptr`: Long, `peer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_files_open(`ptr`: Long, `peer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_forget(`ptr`: Long, `peer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    /**
     * width and height are Shorts. A UShort lowered by FfiConverterUShort keeps its 16 bits, so a
     * width of 40000 arrives as -25536.
     */
    external fun uniffi_bwb_fn_method_bwb_frame(`ptr`: Long, `jpeg`: RustBuffer.ByValue, `isKey`: Byte, `width`: Short, `height`: Short, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_fs_list(`ptr`: Long, `session`: RustBuffer.ByValue, `root`: RustBuffer.ByValue, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_fs_roots(`ptr`: Long, `session`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_group_code(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_bwb_group_file_aside(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_group_invite(`ptr`: Long, `accountId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_group_revoke(`ptr`: Long, `peer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_job(`ptr`: Long, `id`: Int, `action`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    /**
     * id, offset and limit are three plain Ints passed by value. Only the result comes back
     * serialized, in a RustBuffer the caller frees after lifting.
     */
    external fun uniffi_bwb_fn_method_bwb_job_items(`ptr`: Long, `id`: Int, `offset`: Int, `limit`: Int, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_bwb_keepalive(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_key_event(`ptr`: Long, `code`: Int, `modifiers`: Int, `down`: Byte, uniffi_out_err: UniffiRustCallStatus): Byte
    external fun uniffi_bwb_fn_method_bwb_leave_group(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    /**
     * listing and listing_error take the same peer, root and path buffers. Each returns its own
     * serialized RustBuffer, which is freed once lifted.
     */
    external fun uniffi_bwb_fn_method_bwb_listing(`ptr`: Long, `peer`: RustBuffer.ByValue, `root`: RustBuffer.ByValue, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_bwb_listing_error(`ptr`: Long, `peer`: RustBuffer.ByValue, `root`: RustBuffer.ByValue, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_bwb_mkdir(`ptr`: Long, `peer`: RustBuffer.ByValue, `root`: RustBuffer.ByValue, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_nudge(`ptr`: Long, `peer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_paste_to_downloads(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_pointer(`ptr`: Long, `dx`: Int, `dy`: Int, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_pricing_url(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_bwb_quit(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_release(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_remote_roots(`ptr`: Long, `peer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_bwb_rename(`ptr`: Long, `peer`: RustBuffer.ByValue, `root`: RustBuffer.ByValue, `path`: RustBuffer.ByValue, `to`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_request(`ptr`: Long, `token`: RustBuffer.ByValue, `appId`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_resolve(`ptr`: Long, `id`: Int, `choice`: RustBuffer.ByValue, `applyToAll`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_scroll(`ptr`: Long, `dx`: Int, `dy`: Int, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_access(`ptr`: Long, `peer`: RustBuffer.ByValue, `access`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_background(`ptr`: Long, `background`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_caret(`ptr`: Long, `start`: Int, `end`: Int, `notes`: Int, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_controllable(`ptr`: Long, `enabled`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_display_size(`ptr`: Long, `width`: Int, `height`: Int, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_file_access(`ptr`: Long, `enabled`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_internet(`ptr`: Long, `enabled`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_lan(`ptr`: Long, `name`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_meet(`ptr`: Long, `meet`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_bwb_set_nearby(`ptr`: Long, `enabled`: Byte, uniffi_out_err: UniffiRustCallStatus)
    /**
     * factor crosses as a plain 32-bit Float with no buffer and no conversion, unlike the unsigned
     * types, which are reinterpreted as signed.
     */
    external fun uniffi_bwb_fn_method_bwb_set_pointer_speed(`ptr`: Long, `factor`: Float, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_screen(`ptr`: Long, `width`: Int, `height`: Int, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_screen_share(`ptr`: Long, `enabled`: Byte, uniffi_out_err: UniffiRustCallStatus)
    /**
     * Both arguments and the result here are serialized buffers. A change to any of these value
     * types must be matched by its converter's read and write on both sides.
     */
    external fun uniffi_bwb_fn_method_bwb_set_security(`ptr`: Long, `level`: RustBuffer.ByValue, `accept`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_bwb_set_view_max(`ptr`: Long, `width`: Int, `height`: Int, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_set_view_quality(`ptr`: Long, `quality`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_sign_in(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_sign_in_google(`ptr`: Long, `token`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_sign_out(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_start_pairing(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_bwb_stop_share(`ptr`: Long, `peer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_stop_view(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_take_back(`ptr`: Long, `peer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_take_control(`ptr`: Long, `peer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_text(`ptr`: Long, `value`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Int
    external fun uniffi_bwb_fn_method_bwb_upload(`ptr`: Long, `peer`: RustBuffer.ByValue, `paths`: RustBuffer.ByValue, `root`: RustBuffer.ByValue, `dest`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_view(`ptr`: Long, `peer`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_view_button(`ptr`: Long, `code`: Int, `down`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_view_cursor_gone(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    /**
     * index is one Byte. A UByte lowered by FfiConverterUByte keeps its bits, so index 200 arrives
     * as -56 and lifts back to 200.
     */
    external fun uniffi_bwb_fn_method_bwb_view_display(`ptr`: Long, `index`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_view_focus(`ptr`: Long, `focused`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_view_idr(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_view_paste(`ptr`: Long, `text`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_view_pointer(`ptr`: Long, `x`: Int, `y`: Int, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_view_sas(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_bwb_view_scroll(`ptr`: Long, `dx`: Int, `dy`: Int, uniffi_out_err: UniffiRustCallStatus)
    // HwKeys
    external fun uniffi_bwb_fn_clone_hwkeys(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Long
    external fun uniffi_bwb_fn_free_hwkeys(`handle`: Long, uniffi_out_err: UniffiRustCallStatus)
    /**
     * Takes the vtable structure itself and no uniffi_out_err, so it has no status through which
     * to report a failure.
     */
    external fun uniffi_bwb_fn_init_callback_vtable_hwkeys(`vtable`: UniffiVTableCallbackInterfaceHwKeys): Unit
    external fun uniffi_bwb_fn_method_hwkeys_has_hardware(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus): Byte
    external fun uniffi_bwb_fn_method_hwkeys_generate(`ptr`: Long, `name`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_hwkeys_public_point(`ptr`: Long, `name`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    /**
     * name and msg are lowered into two separate buffers, and the result comes back as one
     * serialized buffer.
     */
    external fun uniffi_bwb_fn_method_hwkeys_sign(`ptr`: Long, `name`: RustBuffer.ByValue, `msg`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue
    external fun uniffi_bwb_fn_method_hwkeys_delete(`ptr`: Long, `name`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    // Listener
    external fun uniffi_bwb_fn_clone_listener(`handle`: Long, uniffi_out_err: UniffiRustCallStatus): Long
    external fun uniffi_bwb_fn_free_listener(`handle`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_init_callback_vtable_listener(`vtable`: UniffiVTableCallbackInterfaceListener): Unit
    external fun uniffi_bwb_fn_method_listener_on_status(`ptr`: Long, `status`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_listener_on_log(`ptr`: Long, `line`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    /**
     * on_frame has the same shape as uniffi_bwb_fn_method_bwb_frame: a data buffer, the key flag
     * as a Byte, and width and height as Shorts with the same 16-bit reinterpretation.
     */
    external fun uniffi_bwb_fn_method_listener_on_frame(`ptr`: Long, `data`: RustBuffer.ByValue, `keyframe`: Byte, `width`: Short, `height`: Short, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_listener_on_cursors(`ptr`: Long, `cursors`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_listener_on_caret(`ptr`: Long, `caret`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    /**
     * on_capture and on_level take one Byte each. No listener method here returns a value, so a
     * call's only output besides its effect is its status.
     */
    external fun uniffi_bwb_fn_method_listener_on_capture(`ptr`: Long, `active`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_listener_on_idr(`ptr`: Long, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_listener_on_level(`ptr`: Long, `level`: Byte, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_listener_on_input(`ptr`: Long, `input`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_listener_on_clipboard(`ptr`: Long, `text`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    external fun uniffi_bwb_fn_method_listener_on_clipboard_image(`ptr`: Long, `png`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
    /**
     * The three clipboard callbacks differ only in payload: text, png and paths each arrive in a
     * RustBuffer.
     */
    external fun uniffi_bwb_fn_method_listener_on_clipboard_files(`ptr`: Long, `paths`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)
}
