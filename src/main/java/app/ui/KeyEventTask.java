/*
 * A deferred task with two modes picked by kind. Kind 0 passes a freed MediaCodec input-buffer
 * index to VideoDecoder. Any other kind toggles a sticky on-screen key on MainScreen and sends the
 * change through the core. The constructor's second argument is the keyCode, which kind 0 reuses
 * as the buffer index.
 */
package app.ui;

import android.media.MediaCodec;
import android.os.SystemClock;

import local.bwb.core.Bwb;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class KeyEventTask implements Function0<Unit> {
    public final int kind;
    public final Object target;
    public final int keyCode;

    public KeyEventTask(Object obj, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.keyCode = i;
    }

    @Override
    public final Unit invoke() {
        MediaCodec codec;
        int index;
        int kind = this.kind;
        int keyCode = this.keyCode;
        switch (kind) {
            case 0:
                codec = (MediaCodec) this.target;
                index = keyCode;
                // Indices from any codec other than the current VideoDecoder.codec are dropped, so
                // only the live decoder's buffers get queued.
                if (codec == VideoDecoder.codec) {
                    // The index goes to the back of the queue, and feedInput is then called so the
                    // buffer can be filled right away.
                    VideoDecoder.INSTANCE.getInputBufferIndices().addLast(Integer.valueOf(index));
                    VideoDecoder.feedInput(codec);
                }
                return Unit.INSTANCE;
            default:
                MainScreen mainScreen = (MainScreen) this.target;
                long uptimeMillis = SystemClock.uptimeMillis();
                Bwb bwb = BwbListener.core;
                // With no core, nothing changes and refreshKeys is not called.
                if (bwb != null) {
                    // First press holds the key, a second press within 400 ms locks it, otherwise it is released.
                    if (!mainScreen.heldKeys.contains(Integer.valueOf(keyCode))) {
                        // A key down is sent only on the first press. Locking sends nothing,
                        // because the key is already down.
                        mainScreen.heldKeys.add(Integer.valueOf(keyCode));
                        // The press time is not cleared on release; the next first press
                        // overwrites it.
                        mainScreen.pressTimes.put(keyCode, uptimeMillis);
                        bwb.keyEvent(keyCode, 0, true);
                    } else if (!mainScreen.lockedKeys.contains(Integer.valueOf(keyCode))) {
                        Long lastPress = (Long) mainScreen.pressTimes.get(keyCode);
                        // Example: a press at 1000 ms holds the key; a second press at 1300 ms
                        // (300 < 400) locks it, and a third press releases it. If the second press
                        // comes at 1600 ms (600 ms later), it releases the key instead. A missing
                        // time counts as 0.
                        if (uptimeMillis - (lastPress != null ? lastPress.longValue() : 0L) < 400) {
                            mainScreen.lockedKeys.add(Integer.valueOf(keyCode));
                        } else {
                            mainScreen.heldKeys.remove(Integer.valueOf(keyCode));
                            mainScreen.lockedKeys.remove(Integer.valueOf(keyCode));
                            bwb.keyEvent(keyCode, 0, false);
                        }
                    } else {
                        mainScreen.heldKeys.remove(Integer.valueOf(keyCode));
                        mainScreen.lockedKeys.remove(Integer.valueOf(keyCode));
                        bwb.keyEvent(keyCode, 0, false);
                    }
                    // Runs after every change, so the key bar shows the current held and locked
                    // sets.
                    mainScreen.updateHeldKeys();
                }
                return Unit.INSTANCE;
        }
    }
}
