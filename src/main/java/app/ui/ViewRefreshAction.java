/*
 * Built once per invite button, with the sheet, the activity and both views captured, so invoke
 * can run later without looking anything up.
 */
package app.ui;

import local.bwb.MainActivity;
import local.bwb.core.GroupInviteView;
import local.bwb.core.StatusView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Dispatches the group-invite dialog buttons ({@link #mode} {@code 0} =
 * decline, else = join) to
 * {@link MainActivity#answerGroupInvite(GroupInviteView, StatusView,
 * boolean)}.
 */
public final class ViewRefreshAction implements Function0<Unit> {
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
    public final Unit invoke() {
        boolean accepted;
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
        this.activity.answerGroupInvite(this.inviteView,
                this.statusView, accepted);
        return Unit.INSTANCE;
    }
}
