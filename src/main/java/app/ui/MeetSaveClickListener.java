/*
 * Save handler for the meet dialog. The entered text is trimmed, and the result is
 * handed to bwb.setMeet. A non-null reply is shown as the field's error, and the dialog stays
 * open. On success the value is stored under "meet" in the "bwb" preferences, the battery row
 * refreshes and the dialog closes.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import kotlin.text.StringsKt;

import local.bwb.core.Bwb;

public final class MeetSaveClickListener implements View.OnClickListener {
    public final EditText input;
    public final Bwb bwb;
    public final SettingsPage host;
    public final AlertDialog dialog;


    public MeetSaveClickListener(EditText editText, Bwb bwb, SettingsPage settingsPage, AlertDialog alertDialog) {
        this.input = editText;
        this.bwb = bwb;
        this.host = settingsPage;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        EditText editText = this.input;
        String obj = StringsKt.trim(editText.getText().toString()).toString();
        // An empty entry, or "off" in any letter case, counts as off. For off, null is stored and
        // the stay reachable switch is unchecked. Note that setMeet still receives the raw text,
        // such as "OFF".
        boolean off = obj.length() == 0 || obj.equalsIgnoreCase("off");
        String meet = this.bwb.setMeet(obj);
        if (meet != null) {
            editText.setError(meet);
            return;
        }
        SettingsPage settingsPage = this.host;
        SharedPreferences.Editor edit = settingsPage.activity.getSharedPreferences("bwb", 0).edit();
        String value = off ? null : obj;
        edit.putString("meet", value).apply();
        if (off) {
            settingsPage.stayReachableSwitch.setChecked(false);
        }
        settingsPage.updateBatteryRow();
        this.dialog.dismiss();
    }
}
