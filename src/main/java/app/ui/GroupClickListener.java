/*
 * Handles a click in the group settings dialogs by action: 0 opens pricing, 1 calls groupCode on
 * the core and then runs the page's listener, 2 and 3 show a confirmation before deleting or
 * leaving the group, and any other value runs the owner as a Function0. The owner must be
 * the type that action's branch casts it to.
 */
package app.ui;

import android.content.DialogInterface;

import local.bwb.core.Bwb;

import kotlin.jvm.functions.Function0;

public final class GroupClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object owner;

    public GroupClickListener(int action, Object owner) {
        this.action  = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        Object owner = this.owner;
        switch (action) {
            case 0: {
                UiHelpers.openPricing(((SettingsPage) owner).activity);
                return;
            }
            case 1: {
                SettingsPage settingsPage = (SettingsPage) owner;
                BwbListener bwbListener = BwbListener.INSTANCE;
                Bwb bwb = BwbListener.core;
                // With no running core the groupCode call is skipped, but the page listener still
                // runs.
                if (bwb != null) {
                    bwb.groupCode();
                }
                settingsPage.onGroupCode.invoke();
                return;
            }
            case 2: {
                SettingsPage settingsPage = (SettingsPage) owner;
                // This branch only shows a dialog; the work itself is left to the SettingsAction
                // with kind 19 handed to it.
                settingsPage.showConfirmDialog("Delete the group?", "Its devices stop " +
                        "connecting through it; paired devices still connect.", "Delete", 
                        new SettingsAction(settingsPage, 19));
                return;
            }
            case 3: {
                SettingsPage settingsPage = (SettingsPage) owner;
                settingsPage.showConfirmDialog("Leave the group?", "Devices you never paired with " +
                                "stop connecting to this phone.", "Leave", new SettingsAction(settingsPage, 20));
                return;
            }
            default: {
                ((Function0) owner).invoke();
                return;
            }
        }
    }

}
