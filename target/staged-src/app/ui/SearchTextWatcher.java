package app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.appcompat.widget.SearchView;

import functions.Callback2;

/**
 * Reacts to text edits by mode: mode 0 reports the final text to a callback after each edit, and
 * any other mode updates a SearchView while the text changes. The target must be the type that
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
                Callback2 callback = (Callback2) target;
                String string = "";
                // A null Editable or null text is reported as an empty string, so the callback
                // always receives a non-null value.
                if (editable != null) {
                    String text = editable.toString();
                    if (text != null) {
                        string = text;
                    }
                }
                callback.accept(string);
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
            default: {
                SearchView searchView = (SearchView) target;
                // W is assigned from q before hasText is derived from it, so s and the later calls
                // run with the current text.
                searchView.W = searchView.q.getText();
                boolean hasText = !TextUtils.isEmpty(searchView.W);
                searchView.s(hasText);
                // 8 and 0 are View.GONE and View.VISIBLE: x becomes visible and v gone only when V
                // is set, O is not, and there is no text.
                int visibility = 8;
                if (searchView.V && !searchView.O && !hasText) {
                    searchView.v.setVisibility(8);
                    visibility = 0;
                }
                searchView.x.setVisibility(visibility);
                searchView.o();
                searchView.r();
                charSequence.toString();
                break;
            }
        }

    }
}
