/*
 * Builds, once at class load, a table indexed by RefusalAction ordinal whose entries are 1-based
 * case labels, published as switchMap so a switch over a RefusalAction can look its label up. Each
 * store sits in its own try block, so a NoSuchFieldError leaves only that slot at 0 and the other
 * slots still fill.
 */
package app.ui;

// Maps enum ordinals to the case labels used by switch statements.
public abstract class KeySwitchMaps {
    public static final int[] switchMap;

    static {
        int[] statusOrdinals = new int[ResultCode.values().length];
        try {
            statusOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusOrdinals[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            statusOrdinals[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Sized from RefusalAction.values(); slot n gets label n + 1, so ordinal 2 maps to 3, and
        // slots past index 3 keep the default 0.
        int[] policyOrdinals = new int[RefusalAction.values().length];
        try {
            policyOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            policyOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            policyOrdinals[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            policyOrdinals[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        switchMap = policyOrdinals;
    }
}
