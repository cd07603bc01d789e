/*
 * Binds this class's native methods to the bwb_android library and then runs the contract-version
 * and checksum checks through Bwb_androidKt, all inside the static initializer. Binding and checks
 * therefore happen once, when the class is first initialized, before INSTANCE can be used. Every
 * native method takes no arguments and returns one number from the library: the contract version
 * (an int), or a checksum (a short) for one constructor, free function, bwb method, hwkeys callback or listener callback.
 * Calling ensureInitialized$app_release is enough to force this whole sequence.
 */
package local.bwb.core;

import com.sun.jna.Native;

public final class IntegrityCheckingUniffiLib {
    /**
     * Static initializers run in textual order, so INSTANCE already exists when the static block
     * below reads INSTANCE.getClass().
     */
    public static final IntegrityCheckingUniffiLib INSTANCE = new IntegrityCheckingUniffiLib();

    static {
        // JNA's Native.register binds each native method to the library symbol of the same name,
        // so renaming a method here breaks its lookup; this must run before the checks, which call
        // these methods.
        Native.register(INSTANCE.getClass(), Bwb_androidKt.findLibraryName("bwb_android"));
        // Both checks receive INSTANCE, whose native methods the previous line has bound.
        Bwb_androidKt.uniffiCheckContractApiVersion(INSTANCE);
        Bwb_androidKt.uniffiCheckApiChecksums(INSTANCE);
    }

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private IntegrityCheckingUniffiLib() {
    }

    /**
     * Calling this requires INSTANCE, and the first access to INSTANCE runs the static
     * initializer, so an empty body is enough to force binding and checks.
     */
    public final void ensureInitialized$app_release() {
    }

    /**
     * Contract version of the native scaffolding, read apart from the per-item checksums that
     * follow.
     */
    public final native int ffi_bwb_uniffi_contract_version();

    /**
     * Checksum for the bwb_start constructor.
     */
    public final native short uniffi_bwb_checksum_constructor_bwb_start();

    /**
     * The eight func_* checksums cover free functions of the library, not members of BwbInterface.
     */
    public final native short uniffi_bwb_checksum_func_is_plan_note();

    public final native short uniffi_bwb_checksum_func_list_local();

    public final native short uniffi_bwb_checksum_func_local_roots();

    public final native short uniffi_bwb_checksum_func_mkdir_local();

    public final native short uniffi_bwb_checksum_func_network_interfaces();

    public final native short uniffi_bwb_checksum_func_rename_local();

    public final native short uniffi_bwb_checksum_func_start_over();

    public final native short uniffi_bwb_checksum_func_version();

    /**
     * The bwb method checksums run alphabetically by snake_case name and pair one for one with the
     * 88 BwbInterface methods; for example, set_view_quality pairs with setViewQuality_7apg3OU.
     */
    public final native short uniffi_bwb_checksum_method_bwb_account_check();

    public final native short uniffi_bwb_checksum_method_bwb_all_jobs();

    public final native short uniffi_bwb_checksum_method_bwb_answer();

    public final native short uniffi_bwb_checksum_method_bwb_answer_control();

    public final native short uniffi_bwb_checksum_method_bwb_answer_files();

    public final native short uniffi_bwb_checksum_method_bwb_answer_group();

    public final native short uniffi_bwb_checksum_method_bwb_answer_view();

    /**
     * bwb_backspace covers backspace_WZ4Q5Ns.
     */
    public final native short uniffi_bwb_checksum_method_bwb_backspace();

    public final native short uniffi_bwb_checksum_method_bwb_button();

    public final native short uniffi_bwb_checksum_method_bwb_cancel_invite();

    public final native short uniffi_bwb_checksum_method_bwb_cancel_pairing();

    /**
     * bwb_cancel_serve covers cancelServe_WZ4Q5Ns.
     */
    public final native short uniffi_bwb_checksum_method_bwb_cancel_serve();

    public final native short uniffi_bwb_checksum_method_bwb_change_key();

    public final native short uniffi_bwb_checksum_method_bwb_clip_save();

    public final native short uniffi_bwb_checksum_method_bwb_clipboard_changed();

    public final native short uniffi_bwb_checksum_method_bwb_clipboard_files();

    public final native short uniffi_bwb_checksum_method_bwb_clipboard_image();

    public final native short uniffi_bwb_checksum_method_bwb_connect_now();

    public final native short uniffi_bwb_checksum_method_bwb_create_group();

    public final native short uniffi_bwb_checksum_method_bwb_devices_url();

    public final native short uniffi_bwb_checksum_method_bwb_download();

    public final native short uniffi_bwb_checksum_method_bwb_end_files();

    public final native short uniffi_bwb_checksum_method_bwb_end_session();

    public final native short uniffi_bwb_checksum_method_bwb_files_close();

    public final native short uniffi_bwb_checksum_method_bwb_files_open();

    public final native short uniffi_bwb_checksum_method_bwb_forget();

    /**
     * bwb_frame covers frame_dzI6Awg; checksum names never carry the suffixes used in
     * BwbInterface.
     */
    public final native short uniffi_bwb_checksum_method_bwb_frame();

    public final native short uniffi_bwb_checksum_method_bwb_fs_list();

    public final native short uniffi_bwb_checksum_method_bwb_fs_roots();

    public final native short uniffi_bwb_checksum_method_bwb_group_code();

    public final native short uniffi_bwb_checksum_method_bwb_group_file_aside();

    public final native short uniffi_bwb_checksum_method_bwb_group_invite();

    public final native short uniffi_bwb_checksum_method_bwb_group_revoke();

    /**
     * bwb_job covers job_qim9Vi0, and bwb_job_items below covers jobItems_zly0blg.
     */
    public final native short uniffi_bwb_checksum_method_bwb_job();

    public final native short uniffi_bwb_checksum_method_bwb_job_items();

    public final native short uniffi_bwb_checksum_method_bwb_keepalive();

    public final native short uniffi_bwb_checksum_method_bwb_key_event();

    public final native short uniffi_bwb_checksum_method_bwb_leave_group();

    public final native short uniffi_bwb_checksum_method_bwb_listing();

    public final native short uniffi_bwb_checksum_method_bwb_listing_error();

    public final native short uniffi_bwb_checksum_method_bwb_mkdir();

    public final native short uniffi_bwb_checksum_method_bwb_nudge();

    public final native short uniffi_bwb_checksum_method_bwb_paste_to_downloads();

    public final native short uniffi_bwb_checksum_method_bwb_pointer();

    public final native short uniffi_bwb_checksum_method_bwb_pricing_url();

    public final native short uniffi_bwb_checksum_method_bwb_quit();

    public final native short uniffi_bwb_checksum_method_bwb_release();

    public final native short uniffi_bwb_checksum_method_bwb_remote_roots();

    public final native short uniffi_bwb_checksum_method_bwb_rename();

    public final native short uniffi_bwb_checksum_method_bwb_request();

    /**
     * bwb_resolve covers resolve_OzbTU_A.
     */
    public final native short uniffi_bwb_checksum_method_bwb_resolve();

    public final native short uniffi_bwb_checksum_method_bwb_scroll();

    public final native short uniffi_bwb_checksum_method_bwb_set_access();

    public final native short uniffi_bwb_checksum_method_bwb_set_background();

    public final native short uniffi_bwb_checksum_method_bwb_set_caret();

    public final native short uniffi_bwb_checksum_method_bwb_set_controllable();

    /**
     * bwb_set_display_size covers setDisplaySize_feOb9K0.
     */
    public final native short uniffi_bwb_checksum_method_bwb_set_display_size();

    public final native short uniffi_bwb_checksum_method_bwb_set_file_access();

    public final native short uniffi_bwb_checksum_method_bwb_set_internet();

    public final native short uniffi_bwb_checksum_method_bwb_set_lan();

    public final native short uniffi_bwb_checksum_method_bwb_set_meet();

    public final native short uniffi_bwb_checksum_method_bwb_set_nearby();

    public final native short uniffi_bwb_checksum_method_bwb_set_pointer_speed();

    /**
     * bwb_set_screen covers setScreen_feOb9K0, the call CaptureActivity makes with 0, 0.
     */
    public final native short uniffi_bwb_checksum_method_bwb_set_screen();

    public final native short uniffi_bwb_checksum_method_bwb_set_screen_share();

    public final native short uniffi_bwb_checksum_method_bwb_set_security();

    /**
     * bwb_set_view_max covers setViewMax_feOb9K0.
     */
    public final native short uniffi_bwb_checksum_method_bwb_set_view_max();

    public final native short uniffi_bwb_checksum_method_bwb_set_view_quality();

    public final native short uniffi_bwb_checksum_method_bwb_sign_in();

    public final native short uniffi_bwb_checksum_method_bwb_sign_in_google();

    public final native short uniffi_bwb_checksum_method_bwb_sign_out();

    public final native short uniffi_bwb_checksum_method_bwb_start_pairing();

    public final native short uniffi_bwb_checksum_method_bwb_stop_share();

    public final native short uniffi_bwb_checksum_method_bwb_stop_view();

    public final native short uniffi_bwb_checksum_method_bwb_take_back();

    public final native short uniffi_bwb_checksum_method_bwb_take_control();

    /**
     * bwb_text covers text_OGnWXxg, the one int-returning method.
     */
    public final native short uniffi_bwb_checksum_method_bwb_text();

    public final native short uniffi_bwb_checksum_method_bwb_upload();

    public final native short uniffi_bwb_checksum_method_bwb_view();

    public final native short uniffi_bwb_checksum_method_bwb_view_button();

    public final native short uniffi_bwb_checksum_method_bwb_view_cursor_gone();

    /**
     * bwb_view_display covers viewDisplay_7apg3OU.
     */
    public final native short uniffi_bwb_checksum_method_bwb_view_display();

    public final native short uniffi_bwb_checksum_method_bwb_view_focus();

    public final native short uniffi_bwb_checksum_method_bwb_view_idr();

    public final native short uniffi_bwb_checksum_method_bwb_view_paste();

    public final native short uniffi_bwb_checksum_method_bwb_view_pointer();

    public final native short uniffi_bwb_checksum_method_bwb_view_sas();

    public final native short uniffi_bwb_checksum_method_bwb_view_scroll();

    /**
     * The five hwkeys checksums pair with the five HwKeys methods in the same alphabetical order.
     */
    public final native short uniffi_bwb_checksum_method_hwkeys_delete();

    public final native short uniffi_bwb_checksum_method_hwkeys_generate();

    /**
     * hwkeys_has_hardware covers hasHardware_w2LRezQ.
     */
    public final native short uniffi_bwb_checksum_method_hwkeys_has_hardware();

    public final native short uniffi_bwb_checksum_method_hwkeys_public_point();

    public final native short uniffi_bwb_checksum_method_hwkeys_sign();

    /**
     * The twelve listener checksums pair with the twelve Listener callbacks; for example,
     * listener_on_frame pairs with onFrame_dzI6Awg.
     */
    public final native short uniffi_bwb_checksum_method_listener_on_capture();

    public final native short uniffi_bwb_checksum_method_listener_on_caret();

    public final native short uniffi_bwb_checksum_method_listener_on_clipboard();

    public final native short uniffi_bwb_checksum_method_listener_on_clipboard_files();

    public final native short uniffi_bwb_checksum_method_listener_on_clipboard_image();

    public final native short uniffi_bwb_checksum_method_listener_on_cursors();

    public final native short uniffi_bwb_checksum_method_listener_on_frame();

    public final native short uniffi_bwb_checksum_method_listener_on_idr();

    public final native short uniffi_bwb_checksum_method_listener_on_input();

    /**
     * listener_on_level covers onLevel_7apg3OU.
     */
    public final native short uniffi_bwb_checksum_method_listener_on_level();

    public final native short uniffi_bwb_checksum_method_listener_on_log();

    public final native short uniffi_bwb_checksum_method_listener_on_status();
}
