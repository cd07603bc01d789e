/*
 * Adapts an action object to an Android click listener. Every click calls action.a() exactly once,
 * and both the clicked view and the returned value are ignored.
 */
package app.ui;

import android.view.View;

/** A click by some identified element. */
public final class ClickAction implements View.OnClickListener {
    public final y3.a_2 action;
    /**
     * tag selects a case in onClick, but every case, including the default for unknown tags, makes
     * the same single call. Any tag value therefore behaves identically.
     */
    public final int tag;

    public ClickAction(y3.a_2 a, int i) {
        this.tag = i;
        this.action = a;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.tag) {
            case 0:
                this.action.a();
                return;
            case 1:
                this.action.a();
                return;
            case 2:
                this.action.a();
                return;
            case 3:
                this.action.a();
                return;
            case 4:
                this.action.a();
                return;
            case 5:
                this.action.a();
                return;
            case 6:
                this.action.a();
                return;
            case 7:
                this.action.a();
                return;
            case 8:
                this.action.a();
                return;
            case 9:
                this.action.a();
                return;
            case 10:
                this.action.a();
                return;
            case 11:
                this.action.a();
                return;
            case 12:
                this.action.a();
                return;
            default:
                this.action.a();
                return;
        }
    }
}
