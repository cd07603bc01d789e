/*
 * Passes HwKeys objects across the Rust boundary as 64-bit handles. lower and lift choose a path
 * by handle parity: objects already backed by Rust keep their own handle, while any other
 * implementation is stored in handleMap and stands for the handle it gets there.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeHwKeys: FfiConverter<HwKeys, Long> {
    internal val handleMap = UniffiHandleMap<HwKeys>()

    override fun lower(value: HwKeys): Long {
        if (value is HwKeysImpl) {
            // Rust-native HwKeys instances can be converted directly to a handle
            return value.uniffiCloneHandle()
        }
        return handleMap.insert(value)
    }

    override fun allocationSize(value: HwKeys) = 8UL

    override fun write(value: HwKeys, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }

    override fun lift(value: Long): HwKeys {
        // With a value of 6, the low bit is 0, so the value is wrapped as HwKeysImpl. With 7, the
        // low bit is 1, so the object is taken out of handleMap.
        if ((value and 1L) == 0L) {
            // Rust-generated HwKeys handles always have an even value.
            // This allows us to convert them directly back to a pointer
            return HwKeysImpl(UniffiWithHandle.INSTANCE, value)
        }
        return handleMap.remove(value)
    }

    override fun read(buf: ByteBuffer): HwKeys {
        return lift(buf.getLong())
    }
}
