/*
 * Passes callback objects across the boundary as 8-byte Long handles. Lower stores an object in
 * the handle map and returns its handle, lift looks the handle up, and drop removes the entry.
 */
package local.bwb.core

import java.nio.ByteBuffer

/**
 * Callback interface FFI converter.
 *
 * Converts an object handle into an instance of a callback interface and back, keeping
 * the instances in a handle map.
 */
public abstract class FfiConverterCallbackInterface<CallbackInterface: Any>: FfiConverter<CallbackInterface, Long> {
    internal val handleMap = UniffiHandleMap<CallbackInterface>()

    internal fun drop(handle: Long) {
        handleMap.remove(handle)
    }

    override fun lift(value: Long): CallbackInterface {
        return handleMap.get(value)
    }

    override fun read(buf: ByteBuffer) = lift(buf.getLong())

    override fun lower(value: CallbackInterface) = handleMap.insert(value)

    override fun allocationSize(value: CallbackInterface) = 8UL

    /**
     * Each write goes through lower, so it inserts the value into the handle map before the handle
     * is stored.
     */
    override fun write(value: CallbackInterface, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
