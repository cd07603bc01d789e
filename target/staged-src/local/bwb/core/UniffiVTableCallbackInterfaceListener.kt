/*
 * JNA structure laying out fourteen callback fields as a native table of function pointers: two
 * lifecycle entries followed by twelve listener methods. A table can be built with its
 * constructor, filled from another through uniffiSetValue, or built as UniffiByValue when JNA must
 * pass the whole struct by value. Every field defaults to null, which JNA writes as a null
 * pointer.
 */
package local.bwb.core

import com.sun.jna.Structure

/**
 * Each name here must equal a declared field, and this listed order, not the constructor order,
 * fixes each callback's offset. Keep both lists aligned when adding a method.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onStatus", "onLog", "onFrame", "onCursors", "onCaret", "onCapture", "onIdr", "onLevel", "onInput", "onClipboard", "onClipboardImage", "onClipboardFiles")
open class UniffiVTableCallbackInterfaceListener(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var onStatus: UniffiCallbackInterfaceListenerMethod0? = null,
    @JvmField internal var onLog: UniffiCallbackInterfaceListenerMethod1? = null,
    @JvmField internal var onFrame: UniffiCallbackInterfaceListenerMethod2? = null,
    @JvmField internal var onCursors: UniffiCallbackInterfaceListenerMethod3? = null,
    @JvmField internal var onCaret: UniffiCallbackInterfaceListenerMethod4? = null,
    @JvmField internal var onCapture: UniffiCallbackInterfaceListenerMethod5? = null,
    @JvmField internal var onIdr: UniffiCallbackInterfaceListenerMethod6? = null,
    @JvmField internal var onLevel: UniffiCallbackInterfaceListenerMethod7? = null,
    @JvmField internal var onInput: UniffiCallbackInterfaceListenerMethod8? = null,
    @JvmField internal var onClipboard: UniffiCallbackInterfaceListenerMethod9? = null,
    @JvmField internal var onClipboardImage: UniffiCallbackInterfaceListenerMethod10? = null,
    @JvmField internal var onClipboardFiles: UniffiCallbackInterfaceListenerMethod11? = null,
) : Structure() {
    /**
     * Copies all fourteen references, lifecycle entries included; a field left out here would keep
     * its old value. Afterward both tables share the same callback objects.
     */
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceListener) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onStatus = other.onStatus
        onLog = other.onLog
        onFrame = other.onFrame
        onCursors = other.onCursors
        onCaret = other.onCaret
        onCapture = other.onCapture
        onIdr = other.onIdr
        onLevel = other.onLevel
        onInput = other.onInput
        onClipboard = other.onClipboard
        onClipboardImage = other.onClipboardImage
        onClipboardFiles = other.onClipboardFiles
    }

    /**
     * Takes the same fourteen parameters in the same order and forwards them unchanged; the
     * Structure.ByValue marker is its only difference.
     */
    internal class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onStatus: UniffiCallbackInterfaceListenerMethod0? = null,
        onLog: UniffiCallbackInterfaceListenerMethod1? = null,
        onFrame: UniffiCallbackInterfaceListenerMethod2? = null,
        onCursors: UniffiCallbackInterfaceListenerMethod3? = null,
        onCaret: UniffiCallbackInterfaceListenerMethod4? = null,
        onCapture: UniffiCallbackInterfaceListenerMethod5? = null,
        onIdr: UniffiCallbackInterfaceListenerMethod6? = null,
        onLevel: UniffiCallbackInterfaceListenerMethod7? = null,
        onInput: UniffiCallbackInterfaceListenerMethod8? = null,
        onClipboard: UniffiCallbackInterfaceListenerMethod9? = null,
        onClipboardImage: UniffiCallbackInterfaceListenerMethod10? = null,
        onClipboardFiles: UniffiCallbackInterfaceListenerMethod11? = null,
    ) : UniffiVTableCallbackInterfaceListener(
        uniffiFree,
        uniffiClone,
        onStatus,
        onLog,
        onFrame,
        onCursors,
        onCaret,
        onCapture,
        onIdr,
        onLevel,
        onInput,
        onClipboard,
        onClipboardImage,
        onClipboardFiles,
    ), Structure.ByValue
}
