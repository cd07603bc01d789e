/*
 * Adapts an action object to an Android click listener. Every click calls action.invoke() exactly once,
 * and both the clicked view and the returned value are ignored.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

/** A click by some identified element. */
public final class ClickAction implements View.OnClickListener {
    public final Function0<?> action;
    /**
     * tag selects a case in onClick, but every case, including the default for unknown tags, makes
     * the same single call. Any tag value therefore behaves identically.
     */
    public final int tag;

    public ClickAction(Function0<?> a, int i) {
        this.tag = i;
        this.action = a;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.tag) {
            case 0:
                this.action.invoke();
                return;
            case 1:
                this.action.invoke();
                return;
            case 2:
                this.action.invoke();
                return;
            case 3:
                this.action.invoke();
                return;
            case 4:
                this.action.invoke();
                return;
            case 5:
                this.action.invoke();
                return;
            case 6:
                this.action.invoke();
                return;
            case 7:
                this.action.invoke();
                return;
            case 8:
                this.action.invoke();
                return;
            case 9:
                this.action.invoke();
                return;
            case 10:
                this.action.invoke();
                return;
            case 11:
                this.action.invoke();
                return;
            case 12:
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
