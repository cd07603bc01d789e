/*
 * Adapter that runs the action held in a shared reference, read at call time.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Forwards {@code invoke()} to the action held by {@link #wrapper}; both
 * {@link #mode} values do the same.
 */
public final class DelegatingAction implements Function0<Unit> {
    public final int mode;
    public final Ref.ObjectRef<Function0<Unit>> wrapper;

    public DelegatingAction(Ref.ObjectRef<Function0<Unit>> wrapper, int mode) {
        this.mode = mode;
        this.wrapper = wrapper;
    }

    @Override
    public final Unit invoke() {
        int i = this.mode;
        switch (i) {
            case 0: {
                wrapper.element.invoke();
                break;
            }
            default: {
                wrapper.element.invoke();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
