/*
 * Built once per invite button, with the sheet, the activity and both views captured, so execute
 * can run later without looking anything up.
 */
package app.ui;

import local.bwb.MainActivity;
import local.bwb.core.GroupInviteView;
import local.bwb.core.StatusView;

import lang.UnitValue;

import functions.ActionSupplier;

/**
 * Dispatches the group-invite dialog buttons ({@link #mode} {@code 0} =
 * decline, else = join) to
 * {@link MainActivity#answerGroupInvite(MainActivity, GroupInviteView,
 * StatusView, boolean)}.
 */
public final class ViewRefreshAction implements ActionSupplier {
    public final int mode;
    public final BottomSheet controller;
    public final MainActivity activity;
    public final GroupInviteView inviteView;
    public final StatusView statusView;

    public ViewRefreshAction(BottomSheet controller, MainActivity activity,
            GroupInviteView inviteView, StatusView statusView, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.activity = activity;
        this.inviteView = inviteView;
        this.statusView = statusView;
    }

    @Override
    public final Object execute() {
        boolean accepted;
        int i = MainActivity.defaultIndex;
        // Both branches dismiss the sheet, so it is always closed before answerGroupInvite runs;
        // any nonzero mode, such as 1 or 2, counts as joining.
        if (this.mode != 0) {
            this.controller.dismiss();
            accepted = true;
        } else {
            this.controller.dismiss();
            accepted = false;
        }
        // The answer itself is left to answerGroupInvite; this action returns only the unit value.
        MainActivity.answerGroupInvite(this.activity, this.inviteView,
                this.statusView, accepted);
        return UnitValue.INSTANCE;
    }
}
