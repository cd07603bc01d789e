/*
 * Serialises a NetworkInterface as its name followed by its label, two strings read back in the
 * same order they are written.
 */
package local.bwb.core

import java.nio.ByteBuffer

public object FfiConverterTypeNetworkInterface: FfiConverterRustBuffer<NetworkInterface> {
    override fun read(buf: ByteBuffer): NetworkInterface {
        return NetworkInterface(
            name = FfiConverterString.read(buf),
            label = FfiConverterString.read(buf),
        )
    }

    /**
     * This must cover exactly the fields that write emits, which here are both strings.
     */
    override fun allocationSize(value: NetworkInterface) = (
            FfiConverterString.allocationSize(value.name) +
            FfiConverterString.allocationSize(value.label)
    )

    override fun write(value: NetworkInterface, buf: ByteBuffer) {
            FfiConverterString.write(value.name, buf)
            FfiConverterString.write(value.label, buf)
    }
}
