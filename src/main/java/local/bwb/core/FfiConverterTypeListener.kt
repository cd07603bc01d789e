/*
 * Passes Listener objects across the boundary as Long handles. A ListenerImpl hands over a clone
 * of its own handle, and any other implementation is stored in handleMap under a new key.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeListener: FfiConverter<Listener, Long> {
    internal val handleMap = UniffiHandleMap<Listener>()

    override fun lower(value: Listener): Long {
        if (value is ListenerImpl) {
            return value.uniffiCloneHandle()
        }
        return handleMap.insert(value)
    }

    // Handles with the lowest bit clear belong to the Rust side; others are foreign callbacks.
    override fun lift(value: Long): Listener {
        if ((value and 1L) == 0L) {
            return ListenerImpl(UniffiWithHandle.INSTANCE, value)
        }
        // The object is taken out with remove rather than looked up, so each inserted key can be
        // lifted only once.
        return handleMap.remove(value)
    }

    override fun read(buf: ByteBuffer): Listener {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: Listener) = 8UL

    override fun write(value: Listener, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
