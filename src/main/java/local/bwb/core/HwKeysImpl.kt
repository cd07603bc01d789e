/*
 * Wraps a native object reached through a Long handle and exposes hardware-key operations
 * (hardware check, generate, public point, sign, delete by name) by forwarding each one to a
 * native function. Every method goes through callWithHandle, which raises a call counter, hands a
 * cloned handle to the native call, checks the returned status and lowers the counter again. The
 * counter starts at 1 as the owner's reference, and destroy or close drops it. Whichever decrement
 * reaches zero runs the cleaner registered at construction, which frees the native object. Objects
 * built with NoHandle hold handle 0 and no cleaner, so any method call on them throws when the
 * handle is cloned.
 */
package local.bwb.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

public open class HwKeysImpl: Disposable, AutoCloseable, HwKeys {

    @Suppress("UNUSED_PARAMETER")
    /**
     * @suppress
     */
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // Registering with the cleaner lets the native free also run if this object becomes
        // unreachable without destroy being called. The action captures only the handle value, not
        // this object, so the object can still be collected.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * @suppress
     */
    constructor(noHandle: NoHandle) {
        // Handle 0 marks an object with no native side, and both uniffiCloneHandle and
        // UniffiCleanAction check for it.
        this.handle = 0
        this.cleanable = null
    }

    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means destroy has already dropped the owner's count and no call is in flight,
            // so the native object may already be freed.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Without this check the increment would wrap to a negative count.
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
                // Reaching zero here means destroy ran while this call was in flight, so the free
                // is put off until the last call finishes. For example, the count starts at 1,
                // this call raises it to 2, destroy drops it to 1, and this decrement reaches 0
                // and cleans.
                this.cleanable?.clean()
            }
        }
    }

    /**
     * Ensures destroy removes the initial count at most once, however often destroy or close is
     * called.
     */
    private val wasDestroyed = AtomicBoolean(false)
    /**
     * 1 is the owner's reference, and each call in flight adds one more.
     */
    private val callCounter = AtomicLong(1L)
    val handle: Long
    val cleanable: UniffiCleaner.Cleanable?

    public override fun destroy() {
        // Only allow a single call to this method.
        // TODO: maybe we should log a warning if called more than once?
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                this.cleanable?.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        // Since destroy is idempotent, close can be used through Kotlin's use block and still be
        // called again safely.
        this.destroy()
    }

    /**
     * This turns true as soon as destroy runs, even if calls still in flight are keeping the
     * native object alive.
     */
    val uniffiIsDestroyed: Boolean
        get() = this.wasDestroyed.get()

    public override fun hasHardware_w2LRezQ(): Byte = hasHardware().toByte()

    public fun hasHardware(): kotlin.UByte =
        FfiConverterUByte.lift(
            callWithHandle {
                // The native call fills in this status, and it is checked before the raw result is
                // lifted to a Kotlin value.
                val status = UniffiRustCallStatus()
                val result = UniffiLib.uniffi_bwb_fn_method_hwkeys_has_hardware(it, status)
                uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
                result
            }
        )


    public override fun generate(`name`: kotlin.String): kotlin.ByteArray =
        FfiConverterByteArray.lift(
            callWithHandle {
                val status = UniffiRustCallStatus()
                // The name is lowered to its native form, and the returned buffer is lifted to a
                // ByteArray.
                val result = UniffiLib.uniffi_bwb_fn_method_hwkeys_generate(
                    it,
                    FfiConverterString.lower(`name`), status)
                uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
                result
            }
        )


    public override fun publicPoint(`name`: kotlin.String): kotlin.ByteArray =
        FfiConverterByteArray.lift(
            callWithHandle {
                val status = UniffiRustCallStatus()
                val result = UniffiLib.uniffi_bwb_fn_method_hwkeys_public_point(
                    it,
                    FfiConverterString.lower(`name`), status)
                uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
                result
            }
        )


    public override fun sign(`name`: kotlin.String, `msg`: kotlin.ByteArray): kotlin.ByteArray =
        FfiConverterByteArray.lift(
            callWithHandle {
                val status = UniffiRustCallStatus()
                // Both the key name and the message bytes are lowered before the call.
                val result = UniffiLib.uniffi_bwb_fn_method_hwkeys_sign(
                    it,
                    FfiConverterString.lower(`name`), FfiConverterByteArray.lower(`msg`), status)
                uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
                result
            }
        )


    public override fun delete(`name`: kotlin.String): Unit =
        callWithHandle {
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_bwb_fn_method_hwkeys_delete(
                it,
                FfiConverterString.lower(`name`), status)
            // Delete returns Unit, so nothing is lifted and only the status check matters.
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }


    /**
     * @suppress
     */
    public fun uniffiCloneHandle(): Long {
        // Zero is only set by the NoHandle constructor, so calling a method on such an object ends
        // here.
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object");
        }
        val status = UniffiRustCallStatus()
        val result = UniffiLib.uniffi_bwb_fn_clone_hwkeys(handle, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return result
    }

    // Frees the Rust object behind the handle once the Kotlin object is cleaned up.
    class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            // NoHandle objects have nothing to free.
            if (handle == 0L) {
                return
            }
            val status = UniffiRustCallStatus()
            UniffiLib.uniffi_bwb_fn_free_hwkeys(handle, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    companion object
}
