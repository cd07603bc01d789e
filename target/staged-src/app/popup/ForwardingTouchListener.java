/*
 * Watches touches on a host view and, once a drag leaves the view, hands the rest of the gesture
 * to a popup's list. The forwarding flag splits onTouch into two phases: before forwarding it
 * tracks a press with delayed tap and long-press runnables, and during forwarding it translates
 * each event into the list's coordinates. getPopup and forwardToPopup hide the difference between
 * the two sources, chosen by mode. The attach listener resets state when the view leaves its
 * window.
 */
package app.popup;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.view.menu.ActionMenuItemView;

import widget.ForwardRunnable;
import widget.ItemPopupCallback;
import widget.PopupListView;
import widget.PopupSpinner;
import widget.SpinnerPopup;

/**
 * Forwards touches on a host view to a popup; {@link #mode} {@code 0} serves
 * an action menu item view, {@code 1} a spinner.
 */
public final class ForwardingTouchListener implements
        View.OnTouchListener, View.OnAttachStateChangeListener {
    public final int longPressTimeout;
    /**
     * Scratch buffer reused for screen positions, so no array is allocated per forwarded event.
     */
    public final int[] location;
    public final View view;
    public final float touchSlop;
    public final int tapTimeout;
    public int mode;
    public View source;
    /**
     * Id of the pointer that went down on the host view; set to -1 on detach.
     */
    public int activePointerId;
    public ForwardRunnable longPressRunnable;
    public ForwardRunnable tapRunnable;
    public boolean forwarding;

    public ForwardingTouchListener(ActionMenuItemView itemView) {
        // The shared constructor runs first, so mode and source are set after the view is made
        // long-clickable and registered.
        this((View) itemView);
        this.mode = 0;
        this.source = itemView;
    }

    public ForwardingTouchListener(PopupSpinner spinner, PopupSpinner anchor) {
        // The anchor becomes the watched view, while the spinner itself is kept as the source for
        // popup lookups.
        this((View) anchor);
        this.mode = 1;
        this.source = spinner;
    }

    public ForwardingTouchListener(View view) {
        this.view = view;
        view.setLongClickable(true);
        view.addOnAttachStateChangeListener(this);
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        int tapTimeout = ViewConfiguration.getTapTimeout();
        this.tapTimeout = tapTimeout;
        // The long-press delay is the midpoint of the system tap and long-press timeouts; with 100
        // ms and 500 ms it would be 300 ms.
        this.longPressTimeout = (ViewConfiguration.getLongPressTimeout() + tapTimeout) / 2;
        this.location = new int[2];
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Leaving the window ends any forwarding, forgets the pointer and removes a pending tap
        // runnable.
        this.forwarding = false;
        this.activePointerId = -1;
        ForwardRunnable runnable = this.tapRunnable;
        if (runnable == null) return;
        this.view.removeCallbacks(runnable);
    }

    public final void cancelPress() {
        ForwardRunnable longPress = this.longPressRunnable;
        View view = this.view;
        if (longPress != null) {
            view.removeCallbacks(longPress);
        }
        ForwardRunnable tap = this.tapRunnable;
        if (tap == null) return;
        view.removeCallbacks(tap);
    }

    /**
     * Returns null whenever a link in the chain is missing, so callers must check before using the
     * popup.
     */
    public final BasePopup getPopup() {
        switch (this.mode) {
            case 0: {
                Box box = ((ActionMenuItemView) source).j;
                if (box != null) {
                    PopupHelper helper = ((ItemPopupCallback) box).presenter.popupHelper;
                    if (helper == null) return null;
                    return helper.getPopup();
                }
                return null;
            }
            default: {
                PopupSpinner spinner = (PopupSpinner) this.source;
                PopupHelper helper = spinner.popup.helper;
                if (helper == null) return null;
                return helper.getPopup();
            }
        }
    }

    public final boolean forwardToPopup() {
        switch (this.mode) {
            case 0: {
                ActionMenuItemView actionMenuItemView = (ActionMenuItemView) this.source;
                ItemInvoker invoker = actionMenuItemView.h;
                // For mode 0, forwarding counts as started only if h exists, accepts item e, and
                // the popup is showing afterwards; mode 1 always shows the spinner popup and
                // reports success.
                if (invoker != null && invoker.invokeItem(actionMenuItemView.e)) {
                    ShowablePopup popup = this.getPopup();
                    if (popup != null && popup.isShowing()) {
                        return true;
                    }
                }
                return false;
            }
            default: {
                PopupSpinner spinner = (PopupSpinner) this.source;
                spinner.popup.show();
                return true;
            }
        }
    }

    @Override
    public final boolean onTouch(View touched, MotionEvent motionEvent) {
        boolean wasForwarding = this.forwarding;
        View view = this.view;
        boolean forward;
        decide: {
            if (wasForwarding) {
                // Keep handing the gesture to the popup's list while it accepts it.
                ShowablePopup popup = this.getPopup();
                if (popup != null && popup.isShowing()) {
                    PopupListView listView = (PopupListView) popup.getListView();
                    if (listView != null && listView.isShown()) {
                        // A history-free copy is moved from host to list coordinates by adding the
                        // host's screen origin and subtracting the list's. With the host at (100,
                        // 200), the list at (80, 300) and a touch at (10, 5), the list sees (30,
                        // -95). The copy is recycled right after use.
                        MotionEvent forwarded = MotionEvent.obtainNoHistory(motionEvent);
                        int[] location = this.location;
                        view.getLocationOnScreen(location);
                        forwarded.offsetLocation(location[0], location[1]);
                        listView.getLocationOnScreen(location);
                        forwarded.offsetLocation(-location[0], -location[1]);
                        boolean handled = listView.forwardEvent(forwarded, this.activePointerId);
                        forwarded.recycle();
                        int actionMasked = motionEvent.getActionMasked();
                        // Forwarding continues only while the list handles the event and it is not
                        // ACTION_UP (1) or ACTION_CANCEL (3); otherwise forwarding is wound down
                        // below.
                        if (handled && actionMasked != 1 && actionMasked != 3) {
                            forward = true;
                            break decide;
                        }
                    }
                }
                boolean stopped;
                switch (this.mode) {
                    case 1: {
                        SpinnerPopup spinnerPopup = ((PopupSpinner) this.source).popup;
                        // For a spinner, a non-null pending value keeps forwarding alive;
                        // otherwise finishForwarding is called and forwarding stops. Mode 0
                        // dismisses a visible popup and stops.
                        if (spinnerPopup.pending != null) {
                            stopped = false;
                            break;
                        }
                        spinnerPopup.finishForwarding();
                        stopped = true;
                        break;
                    }
                    default: {
                        ShowablePopup current = this.getPopup();
                        if (current != null && current.isShowing()) {
                            current.dismiss();
                        }
                        stopped = true;
                        break;
                    }
                }
                forward = !stopped;
            } else {
                check: {
                    if (view.isEnabled()) {
                        int actionMasked = motionEvent.getActionMasked();
                        // Here 0, 1, 2 and 3 are ACTION_DOWN, ACTION_UP, ACTION_MOVE and
                        // ACTION_CANCEL; a disabled view never starts forwarding.
                        if (actionMasked != 0) {
                            if (actionMasked != 1) {
                                if (actionMasked == 2) {
                                    // If the active pointer is not in this event, findPointerIndex
                                    // returns -1 and the move is ignored.
                                    int pointerIndex = motionEvent.findPointerIndex(this.activePointerId);
                                    if (pointerIndex >= 0) {
                                        float x = motionEvent.getX(pointerIndex);
                                        float y = motionEvent.getY(pointerIndex);
                                        // The bounds are the view's size widened by slop on every
                                        // side: with slop 8 and width 100, x from -8 up to but not
                                        // including 108 stays inside.
                                        float slop = this.touchSlop;
                                        float min = -slop;
                                        // Leaving the view plus slop starts forwarding to the popup.
                                        if (!(x >= min) || !(y >= min)
                                                || !(x < view.getRight() - view.getLeft() + slop)
                                                || !(y < view.getBottom() - view.getTop() + slop)) {
                                            // Pending tap and long-press runnables are cancelled
                                            // once the finger leaves, so neither can fire
                                            // mid-drag.
                                            this.cancelPress();
                                            // The parent is told not to intercept before
                                            // forwarding starts, so a scrolling container cannot
                                            // take the rest of the gesture.
                                            view.getParent().requestDisallowInterceptTouchEvent(true);
                                            if (this.forwardToPopup()) {
                                                forward = true;
                                                break check;
                                            }
                                        }
                                    }
                                } else if (actionMasked == 3) {
                                    this.cancelPress();
                                }
                            } else {
                                this.cancelPress();
                            }
                        } else {
                            // A new press remembers its pointer and schedules the tap runnable
                            // after tapTimeout and the long-press runnable after the midpoint
                            // delay; both runnables are created once and reused.
                            this.activePointerId = motionEvent.getPointerId(0);
                            if (this.tapRunnable == null) {
                                this.tapRunnable = new ForwardRunnable(this, 0);
                            }
                            view.postDelayed(this.tapRunnable, this.tapTimeout);
                            if (this.longPressRunnable == null) {
                                this.longPressRunnable = new ForwardRunnable(this, 1);
                            }
                            view.postDelayed(this.longPressRunnable, this.longPressTimeout);
                        }
                    }
                    forward = false;
                }
                if (forward) {
                    // Cancel the host view's own handling of the gesture.
                    long now = SystemClock.uptimeMillis();
                    // The synthetic event is ACTION_CANCEL (3) at the current uptime, recycled
                    // once the view has handled it.
                    MotionEvent cancel = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                    view.onTouchEvent(cancel);
                    cancel.recycle();
                }
            }
        }
        this.forwarding = forward;
        // The event is consumed while forwarding and also on the event that ends it, since
        // wasForwarding is still true then.
        return forward || wasForwarding;
    }
}
