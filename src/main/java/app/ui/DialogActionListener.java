/*
 * Handles a click in either of two dialogs, picked by mode: mode 0 passes trimmed EditText input
 * to a callback, and any other mode saves the picked local network, hands it to the core if one is
 * running, and refreshes the page's label. owner and payload must have the types that mode's
 * branch casts them to.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.ArrayList;

import local.bwb.core.Bwb;

/**
 * Handles dialog clicks ({@link #mode} {@code 0} = text input dialog OK,
 * else = choice of the local network from a list).
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object payload;

    public DialogActionListener(Object owner, Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList<String> options;
        switch (this.mode) {
            case 0: {
                EditText editText = (EditText) this.owner;
                Function1<String, ?> callback = (Function1<String, ?>) this.payload;
                String input = StringsKt.trim(editText.getText().toString()).toString();
                // Input that trims to nothing becomes null, so the callback never sees a blank
                // string; three spaces, for example, give no call at all.
                if (!(input.length() > 0)) {
                    input = null;
                }
                if (input != null) {
                    callback.invoke(input);
                    return;
                }
                return;
            }
            default: {
                SettingsPage page = (SettingsPage) this.owner;
                options = (ArrayList) this.payload;
                Context ctx = page.activity;
                // which is the tapped row and indexes the option list directly, so the list must
                // be in the same order as the dialog's rows.
                String connection = (String) options.get(which);
                ctx.getSharedPreferences("bwb", 0).edit().putString("lan",
                        connection).apply();
                BwbListener bwbListener = BwbListener.INSTANCE;
                Bwb core = BwbListener.core;
                if (core != null) {
                    core.setLan((String) options.get(which));
                }
                page.localNetworkLabel.setText(page.getNetworkLabel());
                dialog.dismiss();
                return;
            }
        }
    }
}
