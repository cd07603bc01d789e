/*
 * Every operation names its key by a String; generate, publicPoint and sign return byte arrays,
 * hasHardware returns one unsigned byte, and delete returns nothing.
 */
package local.bwb.core

// Foreign callbacks: rust calls these to ask android to create and perform hardware keys ops.
public interface HwKeys {
    fun hasHardware(): kotlin.UByte

    fun generate(name: kotlin.String): kotlin.ByteArray

    fun publicPoint(name: kotlin.String): kotlin.ByteArray

    fun sign(name: kotlin.String, msg: kotlin.ByteArray): kotlin.ByteArray

    fun delete(name: kotlin.String)

    companion object
}
