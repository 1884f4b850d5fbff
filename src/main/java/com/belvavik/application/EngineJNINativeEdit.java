/*
 * Wraps an Android EditText so native engine code can create, place, style and read a text field
 * it knows by a native handle. The constructor and the setters hand their view work to the UI
 * thread with runOnUiThread. Focus, text and Done-key events from the widget go back to the engine
 * thread, and reach the native callbacks only while the handle is nonzero. The latest text is
 * cached in a volatile field, so getText answers without touching the view. done zeroes the handle
 * first, so engine-thread callbacks already queued do nothing, then detaches the views on the UI
 * thread.
 */
package com.belvavik.application;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.HashMap;

import engine.jni.annotation.NativeBinding;

@NativeBinding
public class EngineJNINativeEdit {
    /**
     * Bits of the integer "Flags" property. LEFT, TOP and NO_CAPS are zero, so they are the
     * defaults when no other bit in their group is set.
     */
    private static final int LEFT_ALIGN_FLAG = 0;
    private static final int CENTER_ALIGN_FLAG = 1;
    private static final int RIGHT_ALIGN_FLAG = 2;
    private static final int TOP_ALIGN_FLAG = 0;
    private static final int BOTTOM_ALIGN_FLAG = 4;
    private static final int CENTER_VERTICAL_FLAG = 8;
    private static final int MULTILINE_FLAG = 16;
    private static final int NO_CAPS_FLAGS = 0;
    private static final int CAP_WORDS_FLAG = 32;
    private static final int CAP_SENTENCES_FLAG = 64;
    private static final int CAP_CHARACTERS_FLAG = 128;
    private static final int AUTO_CORRECT_FLAG = 256;

    private RelativeLayout layout;
    private EngineJNIActivity activity;
    private EditText editText;
    private long nativeHandle;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * A value of -1 means no length limit.
     */
    private int maxLength = -1;
    /**
     * Written by afterTextChanged on the UI thread and by setText on the caller's thread, and read
     * by getText, so it is volatile.
     */
    private volatile String text;
    /**
     * True only while setFocus is moving focus, so the focus listener does not echo a
     * native-requested change back to native.
     */
    private boolean focusChanging;
    /**
     * True only while setText is writing into the view, so afterTextChanged skips the native
     * onTextChanged callback.
     */
    private boolean settingText;

    @NativeBinding
    public EngineJNINativeEdit(EngineJNIActivity activity, long nativeHandle, HashMap<String, String> props) {
        this.activity = activity;
        this.nativeHandle = nativeHandle;
        // The views must be built on the UI thread, so the field may not exist yet when the
        // constructor returns.
        activity.runOnUiThread(new Runnable() { public void run() {
            applyProperties(props);
 } });
    }
    /**
     * Turns a code-point offset into a UTF-16 char index by stepping one code point at a time, two
     * chars over a surrogate pair. For "a", a surrogate pair, then "b" (length 4), offset 2 steps
     * 0→1→3 and returns 3. A negative offset gives 0, and an offset past the end gives
     * str.length().
     */
    private static int codePointToCharIndex(String str, int codePoint) {
        if (codePoint < 0)
            return 0;

        int charIndex = 0;
        int currentCodePoint = 0;

        while (charIndex < str.length()) {
            if (currentCodePoint >= codePoint)
                return charIndex;

            charIndex += Character.charCount(Character.codePointAt(str, charIndex));
            currentCodePoint++;
        }

        return charIndex;
    }

    /**
     * Each numeric key read below must be present and parse as a number. A missing or malformed
     * value throws, and the field is never added to the container.
     */
    private void applyProperties(HashMap<String, String> props) {
        layout = new RelativeLayout(activity);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        activity.getRootLayout().addView(layout);

        editText = new FilteredEditText(activity);
        editText.setId(0);
        editText.setText("");
        editText.setHint(props.get("Hint"));
        editText.setPadding(0, 0, 0, 0);
        // The field stays hidden until setVisible(true).
        editText.setVisibility(View.INVISIBLE);

        float fontSize = Float.parseFloat(props.get("FontSize"));
        int textRed = Integer.parseInt(props.get("TextColorR"));
        int textGreen = Integer.parseInt(props.get("TextColorG"));
        int textBlue = Integer.parseInt(props.get("TextColorB"));
        int textAlpha = Integer.parseInt(props.get("TextColorA"));
        int backgroundRed = Integer.parseInt(props.get("BackgroundColorR"));
        int backgroundGreen = Integer.parseInt(props.get("BackgroundColorG"));
        int backgroundBlue = Integer.parseInt(props.get("BackgroundColorB"));
        int backgroundAlpha = Integer.parseInt(props.get("BackgroundColorA"));

        // Keeps the keyboard out of full-screen extract mode, and makes its enter key a Done
        // action that the editor-action listener reports.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        // The size is in raw pixels, not scaled sp.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        editText.setTextColor(Color.argb(textAlpha, textRed, textGreen, textBlue));
        editText.setBackgroundColor(Color.argb(backgroundAlpha, backgroundRed, backgroundGreen, backgroundBlue));

        int flags = Integer.parseInt(props.get("Flags"));

        // Right beats center: flags 3 gives Gravity.RIGHT. Vertically, bottom beats center, so
        // flags 12 gives Gravity.BOTTOM.
        int gravity = (flags & RIGHT_ALIGN_FLAG) != 0 ? Gravity.RIGHT
            : (flags & CENTER_ALIGN_FLAG) != 0 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;

        gravity |= (flags & BOTTOM_ALIGN_FLAG) != 0 ? Gravity.BOTTOM
            : (flags & CENTER_VERTICAL_FLAG) != 0 ? Gravity.CENTER_VERTICAL : Gravity.TOP;

        editText.setGravity(gravity);

        // Starts from the current input type so the capitalization and autocorrect bits are added
        // to the default text class instead of replacing it. Capitalization priority is
        // characters, then words, then sentences.
        int input = editText.getInputType();

        input |= (flags & CAP_CHARACTERS_FLAG) != 0 ? InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            : (flags & CAP_WORDS_FLAG) != 0 ? InputType.TYPE_TEXT_FLAG_CAP_WORDS
                : (flags & CAP_SENTENCES_FLAG) != 0 ? InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : 0;

        input |= (flags & AUTO_CORRECT_FLAG) != 0 ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT : 0;
        editText.setInputType(input);

        Typeface typeface = Typeface.create(props.get("FontName"), Typeface.NORMAL);
        editText.setTypeface(typeface);
        editText.setSingleLine((flags & MULTILINE_FLAG) == 0);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the keyboard and always reports the end of editing. It
                // also reports the focus change, unless setFocus caused the loss.
                if (!hasFocus) {
                    setSoftKeyboardVisible(false);
                    // Captured now, because focusChanging is reset before the engine-thread
                    // runnable runs.
                    final boolean needsFocusChanged = !focusChanging;

                    activity.runOnEngineThread(new Runnable() {
                        @Override
                        public void run() {
                            // The handle is read when the runnable runs, so a done() in between
                            // suppresses the native calls.
                            if (nativeHandle != 0) {
                                if (needsFocusChanged)
                                    onFocusChanged(nativeHandle, false);

                                onEditEnd(nativeHandle);
                            }
                        }
                    });
                } else if (!focusChanging) {
                    activity.runOnEngineThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeHandle != 0)
                                onFocusChanged(nativeHandle, true);
                        }
                    });
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cache is updated even when setText caused the change, so getText and the
                // view agree.
                text = s.toString();

                if (settingText)
                    return;

                activity.runOnEngineThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeHandle != 0)
                            EngineJNINativeEdit.onTextChanged(nativeHandle);
                    }
                });
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false below leaves the framework's default Done handling in place
                // after the engine is notified.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activity.runOnEngineThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeHandle != 0)
                                onEditEnd(nativeHandle);
                        }
                    });
                }

                return false;
            }
        });

        editText.setFocusableInTouchMode(true);
        editText.setClickable(true);

        layout.addView(editText, layoutParams);
    }

    /**
     * SHOW_FORCED asks for the keyboard even without a user gesture. Hiding first clears focus
     * from whatever view in the window holds it, which fires the field's focus listener if the
     * field had focus.
     */
    private void setSoftKeyboardVisible(boolean visible) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (visible)
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        else {
            activity.getWindow().getDecorView().clearFocus();
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @NativeBinding
    public void done() {
        // Zeroed on the calling thread before the UI removal, so any queued engine callback sees
        // zero and skips its native call.
        nativeHandle = 0;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.getRootLayout().removeView(layout);
                layout.removeView(editText);
                editText = null;
            }
        });
    }

    @NativeBinding
    public String getText() {
        // Returns the cached copy, which stays null until text is first typed or set, because the
        // watcher is attached after the initial empty setText.
        return text;
    }

    @NativeBinding
    public void setEnabled(final boolean enabled) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                editText.setEnabled(enabled);
            }
        });
    }

    @NativeBinding
    public void setFocus(final boolean focus) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (focus) {
                    // The focus listener runs inside requestFocus and clearFocus. Bracketing those
                    // calls with focusChanging keeps the listener from reporting focus back to
                    // native.
                    focusChanging = true;
                    editText.requestFocus();
                    focusChanging = false;
                    setSoftKeyboardVisible(true);
                } else {
                    // If the field is not focused, nothing is done. When focus is cleared, the
                    // listener still posts onEditEnd, because only the focus report is suppressed.
                    if (editText.hasFocus()) {
                        focusChanging = true;
                        editText.clearFocus();
                        focusChanging = false;
                        setSoftKeyboardVisible(false);
                    }
                }
            }
        });
    }

    @NativeBinding
    public void setFontSize(final float size) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        });
    }

    @NativeBinding
    public void setMaxLength(final int length) {
        // A repeated value skips the UI post. Any negative length installs an empty filter array,
        // which removes every filter, not just the length one.
        if (maxLength == length)
            return;

        maxLength = length;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (length >= 0) {
                    final InputFilter[] arr = new InputFilter[1];
                    arr[0] = new InputFilter.LengthFilter(length);
                    editText.setFilters(arr);
                } else
                    editText.setFilters(new InputFilter[0]);
            }
        });
    }

    @NativeBinding
    public void setRect(final int x, final int y, final int w, final int h) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Margins place the field inside its container in pixels, and the width and height
                // replace the initial WRAP_CONTENT.
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                layoutParams.width = w;
                layoutParams.height = h;
                layout.updateViewLayout(editText,layoutParams);
            }
        });
    }

    @NativeBinding
    public void setSelection(final int start, final int end) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // start and end are code-point offsets from native, converted against the current
                // view text. An offset past the end lands on the end of the text.
                editText.setSelection(codePointToCharIndex(editText.getText().toString(), start), codePointToCharIndex(editText.getText().toString(), end));
            }
        });
    }

    @NativeBinding
    public void setText(final String text) {
        // Cached at once, so getText returns the new value even before the UI thread applies it.
        this.text = text;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // setText calls the watcher synchronously, so settingText is still true inside
                // afterTextChanged.
                settingText = true;
                editText.setText(text);
                settingText = false;
            }
        });
    }

    @NativeBinding
    public void setVisible(final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // INVISIBLE, not GONE, keeps the field's space in the layout. Showing it
                // re-applies the last layout params from setRect.
                editText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

                if (visible)
                    layout.updateViewLayout(editText,layoutParams);
            }
        });
    }

    /**
     * Native callbacks. They are called only from engine-thread runnables, and only after checking
     * that the handle is nonzero.
     */
    private native static void onEditEnd(long nativeHandle);
    private native static void onFocusChanged(long nativeHandle, boolean hasFocus);
    private native static void onTextChanged(long nativeHandle);

    /**
     * Swallows any key whose Unicode character equals the first char of
     * EditConstants.decimalSeparator. Returning true marks the key as consumed, so the character
     * is not inserted.
     */
    private static class FilteredEditText extends AppCompatEditText {
        public FilteredEditText(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            int keyChar = event.getUnicodeChar();

            if (keyChar == EditConstants.decimalSeparator.charAt(0))
                return true; // eat this key

            return super.onKeyDown(keyCode, event);
        }
    }
}
