/*
 * Adapter that lets an OptionItem's stored action run through the ActionSupplier interface.
 */
package app.ui;

import lang.OptionItem;
import lang.UnitValue;

import functions.ActionSupplier;

/**
 * Forwards {@code execute()} to the action held by {@link #wrapper}; both
 * {@link #mode} values do the same.
 */
public final class DelegatingAction implements ActionSupplier {
    public final int mode;
    public final OptionItem wrapper;

    public DelegatingAction(OptionItem wrapper, int mode) {
        this.mode = mode;
        this.wrapper = wrapper;
    }

    @Override
    public final Object execute() {
        int i = this.mode;
        OptionItem wrapper = this.wrapper;
        switch (i) {
            case 0: {
                ((ActionSupplier) wrapper.action).execute();
                break;
            }
            default: {
                ((ActionSupplier) wrapper.action).execute();
                break;
            }
        }
        return UnitValue.INSTANCE;
    }
}
