package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import kotlin.jvm.functions.Function1;

/**
 * Reacts to text edits by mode: mode 0 reports the final text to a callback after each edit, and
 * any other mode ignores them. The target must be the type that
 * mode's branch casts it to.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final int mode;
    public final Object target;

    public SearchTextWatcher(int mode, Object target) {
        this.mode  = mode;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0: {
                Function1<String, ?> callback = (Function1<String, ?>) target;
                String string = "";
                // A null Editable or null text is reported as an empty string, so the callback
                // always receives a non-null value.
                if (editable != null) {
                    String text = editable.toString();
                    if (text != null) {
                        string = text;
                    }
                }
                callback.invoke(string);
                break;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start,
                                        int count, int after) {
        switch (mode) {
            default: {
                return;
            }
        }
    }


    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (mode) {
            case 0:
                break;
        }

    }
}
