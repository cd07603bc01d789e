/*
 * The native core, reached through a Long handle. Bwb.start makes one; every method forwards to
 * its native function through callWithHandle, which raises a call counter, hands a cloned handle
 * to the native call, checks the returned status and lowers the counter again. destroy or close
 * drops the owner's count, and whichever decrement reaches zero runs the cleaner registered at
 * construction, which frees the native object. Methods whose Kotlin form takes unsigned values
 * also have the JVM-named form of BwbInterface, with signed values, for Java callers.
 */
package local.bwb.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

public open class Bwb: Disposable, AutoCloseable, BwbInterface {

    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * @suppress
     */
    constructor(noHandle: NoHandle) {
        this.handle = 0
        this.cleanable = null
    }

    protected val handle: Long
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed = AtomicBoolean(false)
    private val callCounter = AtomicLong(1L)

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        this.destroy()
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0L) {
                // Fake object created with `NoHandle`, don't try to free.
                return;
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_bwb_fn_free_bwb(handle, status)
            }
        }
    }

    /**
     * @suppress
     */
    fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        return uniffiRustCall() { status ->
            UniffiLib.uniffi_bwb_fn_clone_bwb(handle, status)
        }
    }

    override fun `accountCheck`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_account_check(
                    it, _status)
            }
        }

    override fun `allJobs`(`action`: JobAction): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_all_jobs(
                    it,
                    FfiConverterTypeJobAction.lower(`action`), _status)
            }
        }

    override fun `answer`(`answer`: Answer): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_answer(
                    it,
                    FfiConverterTypeAnswer.lower(`answer`), _status)
            }
        }

    override fun `answerControl`(`peer`: kotlin.String, `answer`: Answer): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_answer_control(
                    it,
                    FfiConverterString.lower(`peer`),
                    FfiConverterTypeAnswer.lower(`answer`), _status)
            }
        }

    override fun `answerFiles`(`peer`: kotlin.String, `answer`: Answer): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_answer_files(
                    it,
                    FfiConverterString.lower(`peer`),
                    FfiConverterTypeAnswer.lower(`answer`), _status)
            }
        }

    override fun `answerGroup`(`accept`: kotlin.Boolean): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_answer_group(
                    it,
                    FfiConverterBoolean.lower(`accept`), _status)
            }
        }

    override fun `answerView`(`peer`: kotlin.String, `answer`: Answer): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_answer_view(
                    it,
                    FfiConverterString.lower(`peer`),
                    FfiConverterTypeAnswer.lower(`answer`), _status)
            }
        }

    fun `backspace`(`count`: kotlin.UInt): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_backspace(
                    it,
                    FfiConverterUInt.lower(`count`), _status)
            }
        }

    // Java callers use the JVM name of backspace, with signed types.
    override fun backspace_WZ4Q5Ns(`count`: Int) = backspace(`count`.toUInt())

    override fun `button`(`code`: kotlin.Int, `down`: kotlin.Boolean): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_button(
                    it,
                    FfiConverterInt.lower(`code`),
                    FfiConverterBoolean.lower(`down`), _status)
            }
        }

    override fun `cancelInvite`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_cancel_invite(
                    it, _status)
            }
        }

    override fun `cancelPairing`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_cancel_pairing(
                    it, _status)
            }
        }

    fun `cancelServe`(`id`: kotlin.UInt): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_cancel_serve(
                    it,
                    FfiConverterUInt.lower(`id`), _status)
            }
        }

    // Java callers use the JVM name of cancelServe, with signed types.
    override fun cancelServe_WZ4Q5Ns(`id`: Int) = cancelServe(`id`.toUInt())

    override fun `changeKey`(`alg`: KeyAlgView, `store`: KeyStoreView): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_change_key(
                    it,
                    FfiConverterTypeKeyAlgView.lower(`alg`),
                    FfiConverterTypeKeyStoreView.lower(`store`), _status)
            }
        }

    override fun `clipSave`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_clip_save(
                    it, _status)
            }
        }

    override fun `clipboardChanged`(`text`: kotlin.String?): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_clipboard_changed(
                    it,
                    FfiConverterOptionalString.lower(`text`), _status)
            }
        }

    override fun `clipboardFiles`(`paths`: List<String>): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_clipboard_files(
                    it,
                    FfiConverterSequenceString.lower(`paths`), _status)
            }
        }

    override fun `clipboardImage`(`png`: kotlin.ByteArray): kotlin.Boolean =
        FfiConverterBoolean.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_clipboard_image(
                        it,
                        FfiConverterByteArray.lower(`png`), _status)
                }
            }
        )

    override fun `connectNow`(`address`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_connect_now(
                    it,
                    FfiConverterString.lower(`address`), _status)
            }
        }

    override fun `createGroup`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_create_group(
                    it, _status)
            }
        }

    override fun `devicesUrl`(): kotlin.String =
        FfiConverterString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_devices_url(
                        it, _status)
                }
            }
        )

    override fun `download`(`peer`: kotlin.String, `root`: kotlin.String, `selections`: List<List<String>>, `dest`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_download(
                    it,
                    FfiConverterString.lower(`peer`),
                    FfiConverterString.lower(`root`),
                    FfiConverterSequenceSequenceString.lower(`selections`),
                    FfiConverterString.lower(`dest`), _status)
            }
        }

    override fun `endFiles`(`session`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_end_files(
                    it,
                    FfiConverterString.lower(`session`), _status)
            }
        }

    override fun `endSession`(`peer`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_end_session(
                    it,
                    FfiConverterString.lower(`peer`), _status)
            }
        }

    override fun `filesClose`(`peer`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_files_close(
                    it,
                    FfiConverterString.lower(`peer`), _status)
            }
        }

    override fun `filesOpen`(`peer`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_files_open(
                    it,
                    FfiConverterString.lower(`peer`), _status)
            }
        }

    override fun `forget`(`peer`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_forget(
                    it,
                    FfiConverterString.lower(`peer`), _status)
            }
        }

    fun `frame`(`jpeg`: kotlin.ByteArray, `isKey`: kotlin.Boolean, `width`: kotlin.UShort, `height`: kotlin.UShort): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_frame(
                    it,
                    FfiConverterByteArray.lower(`jpeg`),
                    FfiConverterBoolean.lower(`isKey`),
                    FfiConverterUShort.lower(`width`),
                    FfiConverterUShort.lower(`height`), _status)
            }
        }

    // Java callers use the JVM name of frame, with signed types.
    override fun frame_dzI6Awg(`jpeg`: ByteArray, `isKey`: Boolean, `width`: Short, `height`: Short) = frame(`jpeg`, `isKey`, `width`.toUShort(), `height`.toUShort())

    override fun `fsList`(`session`: kotlin.String, `root`: kotlin.String, `path`: List<String>): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_fs_list(
                    it,
                    FfiConverterString.lower(`session`),
                    FfiConverterString.lower(`root`),
                    FfiConverterSequenceString.lower(`path`), _status)
            }
        }

    override fun `fsRoots`(`session`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_fs_roots(
                    it,
                    FfiConverterString.lower(`session`), _status)
            }
        }

    override fun `groupCode`(): kotlin.String =
        FfiConverterString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_group_code(
                        it, _status)
                }
            }
        )

    override fun `groupFileAside`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_group_file_aside(
                    it, _status)
            }
        }

    override fun `groupInvite`(`accountId`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_group_invite(
                    it,
                    FfiConverterString.lower(`accountId`), _status)
            }
        }

    override fun `groupRevoke`(`peer`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_group_revoke(
                    it,
                    FfiConverterString.lower(`peer`), _status)
            }
        }

    fun `job`(`id`: kotlin.UInt, `action`: JobAction): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_job(
                    it,
                    FfiConverterUInt.lower(`id`),
                    FfiConverterTypeJobAction.lower(`action`), _status)
            }
        }

    // Java callers use the JVM name of job, with signed types.
    override fun job_qim9Vi0(`id`: Int, `action`: JobAction) = job(`id`.toUInt(), `action`)

    fun `jobItems`(`id`: kotlin.UInt, `offset`: kotlin.UInt, `limit`: kotlin.UInt): List<ItemView> =
        FfiConverterSequenceTypeItemView.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_job_items(
                        it,
                        FfiConverterUInt.lower(`id`),
                        FfiConverterUInt.lower(`offset`),
                        FfiConverterUInt.lower(`limit`), _status)
                }
            }
        )

    // Java callers use the JVM name of jobItems, with signed types.
    override fun jobItems_zly0blg(`id`: Int, `offset`: Int, `limit`: Int): List<ItemView> = jobItems(`id`.toUInt(), `offset`.toUInt(), `limit`.toUInt())

    override fun `keepalive`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_keepalive(
                    it, _status)
            }
        }

    override fun `keyEvent`(`code`: kotlin.Int, `modifiers`: kotlin.Int, `down`: kotlin.Boolean): kotlin.Boolean =
        FfiConverterBoolean.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_key_event(
                        it,
                        FfiConverterInt.lower(`code`),
                        FfiConverterInt.lower(`modifiers`),
                        FfiConverterBoolean.lower(`down`), _status)
                }
            }
        )

    override fun `leaveGroup`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_leave_group(
                    it, _status)
            }
        }

    override fun `listing`(`peer`: kotlin.String, `root`: kotlin.String, `path`: List<String>): List<EntryView>? =
        FfiConverterOptionalSequenceTypeEntryView.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_listing(
                        it,
                        FfiConverterString.lower(`peer`),
                        FfiConverterString.lower(`root`),
                        FfiConverterSequenceString.lower(`path`), _status)
                }
            }
        )

    override fun `listingError`(`peer`: kotlin.String, `root`: kotlin.String, `path`: List<String>): kotlin.String? =
        FfiConverterOptionalString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_listing_error(
                        it,
                        FfiConverterString.lower(`peer`),
                        FfiConverterString.lower(`root`),
                        FfiConverterSequenceString.lower(`path`), _status)
                }
            }
        )

    override fun `mkdir`(`peer`: kotlin.String, `root`: kotlin.String, `path`: List<String>): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_mkdir(
                    it,
                    FfiConverterString.lower(`peer`),
                    FfiConverterString.lower(`root`),
                    FfiConverterSequenceString.lower(`path`), _status)
            }
        }

    override fun `nudge`(`peer`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_nudge(
                    it,
                    FfiConverterString.lower(`peer`), _status)
            }
        }

    override fun `pasteToDownloads`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_paste_to_downloads(
                    it, _status)
            }
        }

    override fun `pointer`(`dx`: kotlin.Int, `dy`: kotlin.Int): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_pointer(
                    it,
                    FfiConverterInt.lower(`dx`),
                    FfiConverterInt.lower(`dy`), _status)
            }
        }

    override fun `pricingUrl`(): kotlin.String =
        FfiConverterString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_pricing_url(
                        it, _status)
                }
            }
        )

    override fun `quit`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_quit(
                    it, _status)
            }
        }

    override fun `release`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_release(
                    it, _status)
            }
        }

    override fun `remoteRoots`(`peer`: kotlin.String): List<RootView> =
        FfiConverterSequenceTypeRootView.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_remote_roots(
                        it,
                        FfiConverterString.lower(`peer`), _status)
                }
            }
        )

    override fun `rename`(`peer`: kotlin.String, `root`: kotlin.String, `path`: List<String>, `to`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_rename(
                    it,
                    FfiConverterString.lower(`peer`),
                    FfiConverterString.lower(`root`),
                    FfiConverterSequenceString.lower(`path`),
                    FfiConverterString.lower(`to`), _status)
            }
        }

    override fun `request`(`token`: kotlin.String, `appId`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_request(
                    it,
                    FfiConverterString.lower(`token`),
                    FfiConverterString.lower(`appId`), _status)
            }
        }

    fun `resolve`(`id`: kotlin.UInt, `choice`: ConflictChoice, `applyToAll`: kotlin.Boolean): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_resolve(
                    it,
                    FfiConverterUInt.lower(`id`),
                    FfiConverterTypeConflictChoice.lower(`choice`),
                    FfiConverterBoolean.lower(`applyToAll`), _status)
            }
        }

    // Java callers use the JVM name of resolve, with signed types.
    override fun resolve_OzbTU_A(`id`: Int, `choice`: ConflictChoice, `applyToAll`: Boolean) = resolve(`id`.toUInt(), `choice`, `applyToAll`)

    override fun `scroll`(`dx`: kotlin.Int, `dy`: kotlin.Int): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_scroll(
                    it,
                    FfiConverterInt.lower(`dx`),
                    FfiConverterInt.lower(`dy`), _status)
            }
        }

    override fun `setAccess`(`peer`: kotlin.String, `access`: AccessView): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_access(
                    it,
                    FfiConverterString.lower(`peer`),
                    FfiConverterTypeAccessView.lower(`access`), _status)
            }
        }

    override fun `setBackground`(`background`: kotlin.Boolean): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_background(
                    it,
                    FfiConverterBoolean.lower(`background`), _status)
            }
        }

    override fun `setCaret`(`start`: kotlin.Int, `end`: kotlin.Int, `notes`: kotlin.Int): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_caret(
                    it,
                    FfiConverterInt.lower(`start`),
                    FfiConverterInt.lower(`end`),
                    FfiConverterInt.lower(`notes`), _status)
            }
        }

    override fun `setControllable`(`enabled`: kotlin.Boolean): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_controllable(
                    it,
                    FfiConverterBoolean.lower(`enabled`), _status)
            }
        }

    fun `setDisplaySize`(`width`: kotlin.UInt, `height`: kotlin.UInt): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_display_size(
                    it,
                    FfiConverterUInt.lower(`width`),
                    FfiConverterUInt.lower(`height`), _status)
            }
        }

    // Java callers use the JVM name of setDisplaySize, with signed types.
    override fun setDisplaySize_feOb9K0(`width`: Int, `height`: Int) = setDisplaySize(`width`.toUInt(), `height`.toUInt())

    override fun `setFileAccess`(`enabled`: kotlin.Boolean): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_file_access(
                    it,
                    FfiConverterBoolean.lower(`enabled`), _status)
            }
        }

    override fun `setInternet`(`enabled`: kotlin.Boolean): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_internet(
                    it,
                    FfiConverterBoolean.lower(`enabled`), _status)
            }
        }

    override fun `setLan`(`name`: kotlin.String?): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_lan(
                    it,
                    FfiConverterOptionalString.lower(`name`), _status)
            }
        }

    override fun `setMeet`(`meet`: kotlin.String?): kotlin.String? =
        FfiConverterOptionalString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_set_meet(
                        it,
                        FfiConverterOptionalString.lower(`meet`), _status)
                }
            }
        )

    override fun `setNearby`(`enabled`: kotlin.Boolean): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_nearby(
                    it,
                    FfiConverterBoolean.lower(`enabled`), _status)
            }
        }

    override fun `setPointerSpeed`(`factor`: kotlin.Float): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_pointer_speed(
                    it,
                    FfiConverterFloat.lower(`factor`), _status)
            }
        }

    fun `setScreen`(`width`: kotlin.UInt, `height`: kotlin.UInt): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_screen(
                    it,
                    FfiConverterUInt.lower(`width`),
                    FfiConverterUInt.lower(`height`), _status)
            }
        }

    // Java callers use the JVM name of setScreen, with signed types.
    override fun setScreen_feOb9K0(`width`: Int, `height`: Int) = setScreen(`width`.toUInt(), `height`.toUInt())

    override fun `setScreenShare`(`enabled`: kotlin.Boolean): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_screen_share(
                    it,
                    FfiConverterBoolean.lower(`enabled`), _status)
            }
        }

    override fun `setSecurity`(`level`: SecurityLevel, `accept`: AcceptPeers): kotlin.String? =
        FfiConverterOptionalString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_set_security(
                        it,
                        FfiConverterTypeSecurityLevel.lower(`level`),
                        FfiConverterTypeAcceptPeers.lower(`accept`), _status)
                }
            }
        )

    fun `setViewMax`(`width`: kotlin.UInt, `height`: kotlin.UInt): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_view_max(
                    it,
                    FfiConverterUInt.lower(`width`),
                    FfiConverterUInt.lower(`height`), _status)
            }
        }

    // Java callers use the JVM name of setViewMax, with signed types.
    override fun setViewMax_feOb9K0(`width`: Int, `height`: Int) = setViewMax(`width`.toUInt(), `height`.toUInt())

    fun `setViewQuality`(`quality`: kotlin.UByte): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_set_view_quality(
                    it,
                    FfiConverterUByte.lower(`quality`), _status)
            }
        }

    // Java callers use the JVM name of setViewQuality, with signed types.
    override fun setViewQuality_7apg3OU(`quality`: Byte) = setViewQuality(`quality`.toUByte())

    override fun `signIn`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_sign_in(
                    it, _status)
            }
        }

    override fun `signInGoogle`(`token`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_sign_in_google(
                    it,
                    FfiConverterString.lower(`token`), _status)
            }
        }

    override fun `signOut`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_sign_out(
                    it, _status)
            }
        }

    override fun `startPairing`(): kotlin.String =
        FfiConverterString.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_start_pairing(
                        it, _status)
                }
            }
        )

    override fun `stopShare`(`peer`: kotlin.String?): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_stop_share(
                    it,
                    FfiConverterOptionalString.lower(`peer`), _status)
            }
        }

    override fun `stopView`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_stop_view(
                    it, _status)
            }
        }

    override fun `takeBack`(`peer`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_take_back(
                    it,
                    FfiConverterString.lower(`peer`), _status)
            }
        }

    override fun `takeControl`(`peer`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_take_control(
                    it,
                    FfiConverterString.lower(`peer`), _status)
            }
        }

    fun `text`(`value`: kotlin.String): kotlin.UInt =
        FfiConverterUInt.lift(
            callWithHandle {
                uniffiRustCall() { _status ->
                    UniffiLib.uniffi_bwb_fn_method_bwb_text(
                        it,
                        FfiConverterString.lower(`value`), _status)
                }
            }
        )

    // Java callers use the JVM name of text, with signed types.
    override fun text_OGnWXxg(`value`: String): Int = text(`value`).toInt()

    override fun `upload`(`peer`: kotlin.String, `paths`: List<String>, `root`: kotlin.String, `dest`: List<String>): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_upload(
                    it,
                    FfiConverterString.lower(`peer`),
                    FfiConverterSequenceString.lower(`paths`),
                    FfiConverterString.lower(`root`),
                    FfiConverterSequenceString.lower(`dest`), _status)
            }
        }

    override fun `view`(`peer`: kotlin.String): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_view(
                    it,
                    FfiConverterString.lower(`peer`), _status)
            }
        }

    override fun `viewButton`(`code`: kotlin.Int, `down`: kotlin.Boolean): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_view_button(
                    it,
                    FfiConverterInt.lower(`code`),
                    FfiConverterBoolean.lower(`down`), _status)
            }
        }

    override fun `viewCursorGone`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_view_cursor_gone(
                    it, _status)
            }
        }

    fun `viewDisplay`(`index`: kotlin.UByte): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_view_display(
                    it,
                    FfiConverterUByte.lower(`index`), _status)
            }
        }

    // Java callers use the JVM name of viewDisplay, with signed types.
    override fun viewDisplay_7apg3OU(`index`: Byte) = viewDisplay(`index`.toUByte())

    override fun `viewFocus`(`focused`: kotlin.Boolean): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_view_focus(
                    it,
                    FfiConverterBoolean.lower(`focused`), _status)
            }
        }

    override fun `viewIdr`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_view_idr(
                    it, _status)
            }
        }

    override fun `viewPaste`(`text`: kotlin.String?): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_view_paste(
                    it,
                    FfiConverterOptionalString.lower(`text`), _status)
            }
        }

    override fun `viewPointer`(`x`: kotlin.Int, `y`: kotlin.Int): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_view_pointer(
                    it,
                    FfiConverterInt.lower(`x`),
                    FfiConverterInt.lower(`y`), _status)
            }
        }

    override fun `viewSas`(): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_view_sas(
                    it, _status)
            }
        }

    override fun `viewScroll`(`dx`: kotlin.Int, `dy`: kotlin.Int): Unit =
        callWithHandle {
            uniffiRustCall() { _status ->
                UniffiLib.uniffi_bwb_fn_method_bwb_view_scroll(
                    it,
                    FfiConverterInt.lower(`dx`),
                    FfiConverterInt.lower(`dy`), _status)
            }
        }

    companion object {
        // Starts the core with its config folder and device name; it reports through listener
        // and keeps its keys through hwKeys.
        @Throws(BwbException::class)
        fun `start`(`configDir`: kotlin.String, `name`: kotlin.String, `listener`: Listener, `hwKeys`: HwKeys): Bwb {
            return FfiConverterTypeBwb.lift(
                uniffiRustCallWithError(BwbException) { _status ->
                    UniffiLib.uniffi_bwb_fn_constructor_bwb_start(
                        FfiConverterString.lower(`configDir`),
                        FfiConverterString.lower(`name`),
                        FfiConverterTypeListener.lower(`listener`),
                        FfiConverterTypeHwKeys.lower(`hwKeys`), _status)
                }
            )
        }
    }
}
