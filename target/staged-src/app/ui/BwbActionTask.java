/*
 * A table of deferred actions keyed by kind. Most kinds call one method on AppState.core and
 * return UnitValue.INSTANCE, doing nothing when the core is null. Three return other values: kind
 * 5 returns the core library's version, kind 11 starts a decode thread and returns a Handler for
 * it, and any kind outside 0 to 12 returns the result of UniffiLib.load(). Kinds 0 and 3 both call
 * release, and kinds 6 and 7 both call cancelPairing.
 */
package app.ui;

import android.os.Handler;
import android.os.HandlerThread;

import local.bwb.core.Bwb;
import local.bwb.core.Bwb_androidKt;
import local.bwb.core.UniffiLib;

import o3.UnitValue;
import y3.ActionSupplier;

public final class BwbActionTask implements ActionSupplier {
    public final int kind;

    public BwbActionTask(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object run() {
        switch (this.kind) {
            default: {
                // Every kind from 0 to 12 has its own case, so only values outside that range
                // reach this branch.
                return UniffiLib.load();
            }

            case 2: {
                // Kind 2 does nothing and only returns the unit value.
                return UnitValue.INSTANCE;
            }

            case 8: {
                final Bwb core = AppState.core;
                if (core != null) {
                    core.signIn();
                }
                return UnitValue.INSTANCE;
            }

            case 3: {
                final Bwb core = AppState.core;
                if (core != null) {
                    core.release();
                }
                return UnitValue.INSTANCE;
            }

            case 10: {
                final Bwb core = AppState.core;
                if (core != null) {
                    core.signOut();
                }
                return UnitValue.INSTANCE;
            }

            case 12: {
                final Bwb core = AppState.core;
                if (core != null) {
                    core.stopView();
                }
                return UnitValue.INSTANCE;
            }

            case 1: {
                final Bwb core = AppState.core;
                if (core != null) {
                    core.stopShare(null);
                }
                return UnitValue.INSTANCE;
            }

            case 5: {
                return Bwb_androidKt.version();
            }

            case 0: {
                final Bwb core = AppState.core;
                if (core != null) {
                    core.release();
                }
                return UnitValue.INSTANCE;
            }

            case 11: {
                // Each run starts a new thread named bwb-decode. getLooper waits until that
                // thread's looper is ready, so the returned Handler can post work to it at once.
                final HandlerThread handlerThread = new HandlerThread("bwb-decode");
                handlerThread.start();
                return new Handler(handlerThread.getLooper());
            }

            case 9: {
                final Bwb core = AppState.core;
                if (core != null) {
                    core.accountCheck();
                }
                return UnitValue.INSTANCE;
            }

            case 7: {
                final Bwb core = AppState.core;
                if (core != null) {
                    core.cancelPairing();
                }
                return UnitValue.INSTANCE;
            }

            case 6: {
                final Bwb core = AppState.core;
                if (core != null) {
                    core.cancelPairing();
                }
                return UnitValue.INSTANCE;
            }

            case 4: {
                // Flips the shared AppState.toggled flag on each run.
                AppState.toggled ^= true;
                return UnitValue.INSTANCE;
            }
        }
    }
}
