/*
 * Stand-in for Google Play services' OnCanceledListener: is given a Task that was cancelled.
 */
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
