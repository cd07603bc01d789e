/*
 * Forwards each Listener callback to a native object identified by a Long handle. Every callback
 * runs inside callWithHandle, which increments callCounter so the native object cannot be freed
 * mid-call, passes a cloned handle to the native function, and checks the returned status.
 * callCounter starts at 1 for the owner's reference, and destroy or close drops that reference
 * once. Whichever decrement reaches zero calls cleanable.clean(), which frees the handle.
 */
package local.bwb.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class ListenerImpl: Disposable, AutoCloseable, Listener {
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The clean action captures only the handle value, so it keeps no reference back to this
        // wrapper.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // A handle of 0 makes uniffiCloneHandle throw and UniffiCleanAction do nothing, and a null
        // cleanable means reaching zero frees nothing.
        this.handle = 0
        this.cleanable = null
    }

    /**
     * Runs block with a counted reference held. Example: a live object goes from 1 to 2 during the
     * call and back to 1 afterwards; if destroy ran meanwhile (2 to 1), this call's decrement
     * reaches 0 and frees the object once the block returns.
     */
    internal inline fun<R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means the owner and all calls have released their references, so the handle may
            // already be freed.
            if (c == 0L) {
                throw IllegalStateException("${this} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // The clone is made inside the try, so a failing clone still gets its matching
            // decrement.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Zero here means destroy ran during this call, so the last caller does the
                // freeing.
                cleanable?.clean()
            }
        }
    }

    /**
     * Ensures the owner's initial count is released at most once, however often close or destroy
     * is called.
     */
    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Starts at 1 for the owner's reference; each call in progress adds 1.
     */
    private val callCounter = AtomicLong(1L)

    /**
     * Owned handle, or 0 from the no-handle constructor; native calls receive clones of it.
     */
    val handle: Long
    val cleanable: UniffiCleaner.Cleanable?

    @Synchronized
    override fun close() {
        this.destroy()
    }

    override fun destroy() {
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    /**
     * True once destroy has been requested, even while calls in progress still use the native
     * object.
     */
    val uniffiIsDestroyed: Boolean
        get() = this.wasDestroyed.get()

    companion object {}

    override fun onCapture(`capture`: Boolean) =
        
    callWithHandle {
    // Every callback has this shape: lower each argument with its converter, pass the cloned
    // handle and a fresh status, then check the status with uniffiCheckCallStatus.
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_capture(
        it, FfiConverterBoolean.lower(`capture`),_status)
    uniffiCheckCallStatus(handler, _status)
    }
    

    override fun onCaret(`caret`: ViewCaret?) =
        
    callWithHandle {
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_caret(
        it, FfiConverterOptionalTypeViewCaret.lower(`caret`),_status)
    uniffiCheckCallStatus(handler, _status)
    }
    

    override fun onClipboard(`text`: kotlin.String) =
        
    callWithHandle {
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_clipboard(
        it, FfiConverterString.lower(`text`),_status)
    uniffiCheckCallStatus(handler, _status)
    }
    

    override fun onClipboardFiles(`paths`: List<kotlin.String>) =
        
    callWithHandle {
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_clipboard_files(
        it, FfiConverterSequenceString.lower(`paths`),_status)
    uniffiCheckCallStatus(handler, _status)
    }
    

    override fun onClipboardImage(`png`: kotlin.ByteArray) =
        
    callWithHandle {
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_clipboard_image(
        it, FfiConverterByteArray.lower(`png`),_status)
    uniffiCheckCallStatus(handler, _status)
    }
    

    override fun onCursors(`cursors`: List<ViewCursor>) =
        
    callWithHandle {
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_cursors(
        it, FfiConverterSequenceTypeViewCursor.lower(`cursors`),_status)
    uniffiCheckCallStatus(handler, _status)
    }
    

    override fun onFrame_dzI6Awg(`data`: kotlin.ByteArray, `keyframe`: Boolean, `width`: Short, `height`: Short) = onFrame(`data`, `keyframe`, `width`.toUShort(), `height`.toUShort())

    fun onFrame(`data`: kotlin.ByteArray, `keyframe`: Boolean, `width`: kotlin.UShort, `height`: kotlin.UShort) =
        
    callWithHandle {
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_frame(
        it, FfiConverterByteArray.lower(`data`),FfiConverterBoolean.lower(`keyframe`),FfiConverterUShort.lower(`width`),FfiConverterUShort.lower(`height`),_status)
    uniffiCheckCallStatus(handler, _status)
    }
    

    override fun onIdr() =
        
    callWithHandle {
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_idr(
        it,_status)
    uniffiCheckCallStatus(handler, _status)
    }
    

    override fun onInput(`input`: HostInput) =
        
    callWithHandle {
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_input(
        it, FfiConverterTypeHostInput.lower(`input`),_status)
    uniffiCheckCallStatus(handler, _status)
    }
    

    override fun onLevel_7apg3OU(`level`: Byte) = onLevel(`level`.toUByte())

    fun onLevel(`level`: kotlin.UByte) =
        
    callWithHandle {
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_level(
        it, FfiConverterUByte.lower(`level`),_status)
    uniffiCheckCallStatus(handler, _status)
    }
    

    override fun onLog(`line`: kotlin.String) =
        
    callWithHandle {
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_log(
        it, FfiConverterString.lower(`line`),_status)
    uniffiCheckCallStatus(handler, _status)
    }
    

    override fun onStatus(`status`: StatusView) =
        
    callWithHandle {
    val handler = UniffiNullRustCallStatusErrorHandler
    val _status = UniffiRustCallStatus()
    UniffiLib.uniffi_bwb_fn_method_listener_on_status(
        it, FfiConverterTypeStatusView.lower(`status`),_status)
    uniffiCheckCallStatus(handler, _status)
    }
    



    /**
     * Yields a per-call handle; the owned handle stays with this wrapper and is released only by
     * UniffiCleanAction.
     */
    fun uniffiCloneHandle(): Long {
        if (handle == 0.toLong()) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val handler = UniffiNullRustCallStatusErrorHandler
        val status = UniffiRustCallStatus()
        val clonedHandle = UniffiLib.uniffi_bwb_fn_clone_listener(handle, status)
        uniffiCheckCallStatus(handler, status)
        return clonedHandle
    }

    class UniffiCleanAction(private val handle: Long): Runnable {
        override fun run() {
            // Skips the 0 handle of the no-handle constructor.
            if (handle == 0.toLong()) {
                return
            }
            val handler = UniffiNullRustCallStatusErrorHandler
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_bwb_fn_free_listener(handle, status)
            uniffiCheckCallStatus(handler, status)
        }
    }

}
