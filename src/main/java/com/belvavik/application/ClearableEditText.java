/*
 * Adds a tappable clear control to an EditText by putting a drawable in the end compound slot.
 * Every text change and every setClearButtonEnabled call runs updateClearButton, which shows the
 * drawable only while the control is enabled and the text is non-empty. onTouchEvent hit-tests
 * that slot to empty the field.
 */
package com.belvavik.application;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that can show a clear control at its end. The control is shown only while it is
 * enabled and the field holds text, and touching it empties the field.
 */
public class ClearableEditText extends EditText {
    private final Drawable clearDrawable;
    /**
     * Starts false, so a new field shows no control until it is enabled.
     */
    private boolean clearButtonEnabled;

    public ClearableEditText(Context context) {
        super(context);
        clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, context.getTheme());

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    public void setClearButtonEnabled(boolean enabled) {
        clearButtonEnabled = enabled;
        updateClearButton();
    }

    /**
     * The control is sized to one line of text, so it follows the text appearance.
     */
    private void updateClearButton() {
        int size = getLineHeight();
        // setCompoundDrawables uses the bounds as given, so they must be set first; a line height
        // of 48 gives a 48 by 48 control.
        clearDrawable.setBounds(0, 0, size, size);

        Drawable[] drawables = getCompoundDrawables();
        // Slots 0, 1 and 3 are passed back unchanged, so only the end slot changes.
        setCompoundDrawables(drawables[0], drawables[1], clearButtonEnabled && length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable clear = getCompoundDrawables()[2];

        // A touch on the control is consumed, and lifting the finger there empties the field.
        if (clear != null && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                setText("");

            return true;
        }

        return super.onTouchEvent(event);
    }
}
