// Stand-in for the Helpshift SDK (not served): a TextWatcher whose users only override onTextChanged.
package com.helpshift.support.adapters;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
