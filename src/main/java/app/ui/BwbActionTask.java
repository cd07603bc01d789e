/*
 * A table of deferred actions keyed by kind. Most kinds call one method on AppState.core and
 * return Unit.INSTANCE, doing nothing when the core is null. Kinds 0 and 3 both call
 * release, and kinds 6 and 7 both call cancelPairing.
 */
package app.ui;

import local.bwb.core.Bwb;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BwbActionTask implements Function0<Unit> {
    public final int kind;

    public BwbActionTask(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            default:
            case 2: {
                // Kind 2 does nothing and only returns the unit value.
                return Unit.INSTANCE;
            }

            case 8: {
                final Bwb core = BwbListener.core;
                if (core != null) {
                    core.signIn();
                }
                return Unit.INSTANCE;
            }

            case 3: {
                final Bwb core = BwbListener.core;
                if (core != null) {
                    core.release();
                }
                return Unit.INSTANCE;
            }

            case 10: {
                final Bwb core = BwbListener.core;
                if (core != null) {
                    core.signOut();
                }
                return Unit.INSTANCE;
            }

            case 12: {
                final Bwb core = BwbListener.core;
                if (core != null) {
                    core.stopView();
                }
                return Unit.INSTANCE;
            }

            case 1: {
                final Bwb core = BwbListener.core;
                if (core != null) {
                    core.stopShare(null);
                }
                return Unit.INSTANCE;
            }

            case 0: {
                final Bwb core = BwbListener.core;
                if (core != null) {
                    core.release();
                }
                return Unit.INSTANCE;
            }

            case 9: {
                final Bwb core = BwbListener.core;
                if (core != null) {
                    core.accountCheck();
                }
                return Unit.INSTANCE;
            }

            case 7: {
                final Bwb core = BwbListener.core;
                if (core != null) {
                    core.cancelPairing();
                }
                return Unit.INSTANCE;
            }

            case 6: {
                final Bwb core = BwbListener.core;
                if (core != null) {
                    core.cancelPairing();
                }
                return Unit.INSTANCE;
            }

            case 4: {
                // Flips the shared BwbListener.sharing flag on each run.
                BwbListener.sharing ^= true;
                return Unit.INSTANCE;
            }
        }
    }
}
