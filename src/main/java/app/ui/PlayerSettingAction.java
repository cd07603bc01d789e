/*
 * A callback that applies one changed setting to a RemoteControlPanel and then saves the settings.
 * Kind 0 expects a Float speed for the pad; any other kind expects a Boolean that shows or hides
 * the key bar.
 */
package app.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PlayerSettingAction implements Function1<Object, Unit> {
    public final int kind;
    public final RemoteControlPanel player;

    public PlayerSettingAction(RemoteControlPanel player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final Unit invoke(Object value) {
        switch (kind) {
            case 0:
                float f2 = ((Float) value).floatValue();
                RemoteControlPanel viewerControls = this.player;
                viewerControls.pad.setSpeed(f2);
                // Saving after every change keeps the stored settings in step with the view.
                viewerControls.saveSettings();
                break;
            default:
                boolean booleanValue = ((Boolean) value).booleanValue();
                RemoteControlPanel viewerControls2 = this.player;
                // 0 and 8 are View.VISIBLE and View.GONE, so a hidden bar also gives up its layout
                // space.
                viewerControls2.keyBar.setVisibility(booleanValue ? View.VISIBLE : View.GONE);
                viewerControls2.saveSettings();
                break;
        }
        return Unit.INSTANCE;
    }
}
