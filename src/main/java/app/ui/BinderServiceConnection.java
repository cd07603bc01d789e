/*
 * Service connection that reacts to onServiceConnected by starting a new thread running
 * BinderLookup. That lookup receives the binder, token, handler, this connection, the callback and
 * the listener. It therefore runs on its own thread rather than the thread that delivered the
 * callback, and each connect starts another thread. onServiceDisconnected does nothing.
 */
package app.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import rikka.shizuku.Shizuku;

/** A connection to the Shizuku user service. */
public final class BinderServiceConnection implements ServiceConnection {
    public final ToastOrRefreshAction callback;
    public final Handler handler;
    public final Shizuku.UserServiceArgs listener;
    public final String token;


    public BinderServiceConnection(String str, Handler handler, ToastOrRefreshAction callback, Shizuku.UserServiceArgs config) {
        this.token = str;
        this.handler = handler;
        this.callback = callback;
        this.listener = config;
    }


    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        new Thread(new BinderLookup(service, this.token, this.handler, this, this.callback, this.listener)).start();
    }


    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
