/*
 * JNA structure holding seven callback fields as a native table of function pointers, laid out in
 * the order FieldOrder declares. uniffiSetValue copies another table's callbacks field by field,
 * and UniffiByValue is the variant that JNA passes by value instead of by pointer.
 */
package local.bwb.core

import com.sun.jna.Structure

/**
 * Each name must match a declared field, and this order sets the native layout, so adding or
 * reordering entries changes what native code reads at each offset.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "hasHardware", "generate", "publicPoint", "sign", "delete")
open class UniffiVTableCallbackInterfaceHwKeys(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var hasHardware: UniffiCallbackInterfaceHwKeysMethod0? = null,
    @JvmField internal var generate: UniffiCallbackInterfaceHwKeysMethod1? = null,
    @JvmField internal var publicPoint: UniffiCallbackInterfaceHwKeysMethod2? = null,
    @JvmField internal var sign: UniffiCallbackInterfaceHwKeysMethod3? = null,
    @JvmField internal var delete: UniffiCallbackInterfaceHwKeysMethod4? = null,
) : Structure() {
    /**
     * Assigns references only, so afterward both structures share the same callback objects;
     * native memory holds them only once JNA writes this structure.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceHwKeys) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        hasHardware = other.hasHardware
        generate = other.generate
        publicPoint = other.publicPoint
        sign = other.sign
        delete = other.delete
    }

    internal class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        hasHardware: UniffiCallbackInterfaceHwKeysMethod0? = null,
        generate: UniffiCallbackInterfaceHwKeysMethod1? = null,
        publicPoint: UniffiCallbackInterfaceHwKeysMethod2? = null,
        sign: UniffiCallbackInterfaceHwKeysMethod3? = null,
        delete: UniffiCallbackInterfaceHwKeysMethod4? = null,
    ) : UniffiVTableCallbackInterfaceHwKeys(
        uniffiFree,
        uniffiClone,
        hasHardware,
        generate,
        publicPoint,
        sign,
        delete,
    ), Structure.ByValue
}
