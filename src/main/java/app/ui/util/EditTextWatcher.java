package app.ui.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.zallavia.app.widgets.FancyEditText;

/**
 * Set on a field marked as invalid: the first edit clears the mark and removes the watcher.
 */
public final class EditTextWatcher implements TextWatcher {
    public final FancyEditText editText;

    public EditTextWatcher(FancyEditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        editText.setBorderHighlighted(false);
        editText.setOnTextChangedListener(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
