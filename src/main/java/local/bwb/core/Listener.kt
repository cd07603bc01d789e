/*
 * Callback interface implemented on the Kotlin side, each of its twelve methods paired with a
 * uniffi_bwb_checksum_method_listener_* entry; it carries status, logs, frames, cursor and caret
 * updates, capture state, levels, host input and clipboard text, images and paths.
 */
package local.bwb.core

public interface Listener {
    fun onStatus(status: StatusView)

    fun onLog(line: String)

    fun onFrame(data: kotlin.ByteArray, keyframe: kotlin.Boolean, width: kotlin.UShort, height: kotlin.UShort)

    fun onCursors(cursors: List<ViewCursor>)

    fun onCaret(caret: ViewCaret?)

    fun onCapture(active: kotlin.Boolean)

    fun onIdr()

    fun onLevel(level: kotlin.UByte)

    fun onInput(input: HostInput)

    fun onClipboard(text: kotlin.String)

    fun onClipboardImage(png: kotlin.ByteArray)

    fun onClipboardFiles(paths: List<kotlin.String>)

    companion object
}
