/*
 * Callback interface implemented on the Java side, each of its twelve methods paired with a
 * uniffi_bwb_checksum_method_listener_* entry; it carries capture state, caret and cursor updates,
 * clipboard text, paths and image bytes, frames, logs and status.
 */
package local.bwb.core;

import java.util.List;

public interface Listener {
    public static final Companion COMPANION = Companion.$$INSTANCE;

    public void onCapture(
        boolean active
    );

    public void onCaret(
        ViewCaret caret
    );

    public void onClipboard(
        String text
    );

    public void onClipboardFiles(
        List<String> paths
    );

    public void onClipboardImage(
        byte[] bytes
    );

    public void onCursors(
        List<ViewCursor> cursors
    );

    /**
     * Takes the same jpeg, isKey and short width and height as BwbInterface.frame_dzI6Awg.
     */
    public void onFrame_dzI6Awg(
        byte[] jpeg,
        boolean isKey,
        short width,
        short height
    );

    public void onIdr();

    public void onInput(
        HostInput input
    );

    public void onLevel_7apg3OU(
        byte level
    );

    public void onLog(
        String text
    );

    public void onStatus(
        StatusView status
    );

    final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
