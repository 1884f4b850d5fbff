/*
 * Checks that EngineJNINativeEdit turns a property map into the look of an on-screen EditText,
 * that its setters called from another thread only take effect once the main looper runs, and
 * which player actions are reported to the engine. Each test starts the activity, clears the call
 * journal, builds the edit with id 7 and finds its EditText. Afterwards the main looper is drained
 * first and the engine's event queue second, because UI tasks queue the engine calls. Reported
 * calls are read from the journal and cleared on each look.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import engine.standin.EngineHost;
import engine.standin.EngineJournal;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineJNINativeEditTest {
    private EngineJNIActivity activity;
    private EngineJNINativeEdit edit;
    private EditText field;

    /** Flags: centred, bottom, multi-line, capital words, auto-correct. */
    @Before
    public void create() throws Exception {
        activity = EngineHost.start();
        EngineJournal.clear(); // the journal outlives a test
        HashMap<String, String> props = new HashMap<>();
        // The properties are written as one space-separated list of names and values, so no value
        // may hold a space; Flags evaluates to 1+4+16+32+256 = 309.
        String[] pairs = ("FontSize 20 TextColorR 1 TextColorG 2 TextColorB 3 TextColorA 255 BackgroundColorR 4 BackgroundColorG 5"
            + " BackgroundColorB 6 BackgroundColorA 128 Hint Name FontName monospace Flags " + (1 | 4 | 16 | 32 | 256)).split(" ");
        // Steps two at a time, pairing each name with the value after it; an odd count would
        // overrun the array.
        for (int i = 0; i < pairs.length; i += 2)
            props.put(pairs[i], pairs[i + 1]);
        edit = new EngineJNINativeEdit(activity, 7L, props);
        ViewGroup root = activity.getRootLayout();
        // The edit adds its own container as the root layout's last child, with the field as that
        // container's first child.
        field = (EditText) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
    }

    /** Runs the UI thread's tasks, then what they queued for the engine thread. */
    @After
    public void drain() {
        // Idling first lets posted UI work finish and queue its engine events before executeEvents
        // runs them.
        shadowOf(Looper.getMainLooper()).idle();
        activity.executeEvents();
    }

    @Test
    public void propertiesAndSettersShapeTheField() throws Exception {
        assertEquals(20f, field.getTextSize(), 0f);
        assertEquals(Color.argb(255, 1, 2, 3), field.getCurrentTextColor());
        assertEquals(Color.argb(128, 4, 5, 6), ((ColorDrawable) field.getBackground()).getColor());
        assertEquals("Name", field.getHint());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, field.getGravity());
        int flags = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        assertEquals(flags, field.getInputType() & flags);

        // Called from the engine's thread, applied on the UI thread.
        Thread engine = new Thread(() -> {
            // The text holds a surrogate pair at chars 1 and 2, so it is five chars long.
            edit.setText("a\uD83D\uDE00bc");
            edit.setRect(10, 20, 300, 60);
            edit.setVisible(true);
            edit.setEnabled(false);
            edit.setFontSize(30f);
            edit.setSelection(1, 2);
            edit.setMaxLength(3);
        });
        engine.start();
        engine.join();
        // The thread has finished, yet the field is still enabled: every setter only posts its
        // change to the main looper.
        assertTrue(field.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();

        RelativeLayout.LayoutParams rect = (RelativeLayout.LayoutParams) field.getLayoutParams();
        assertEquals("10 20 300 60", rect.leftMargin + " " + rect.topMargin + " " + rect.width + " " + rect.height);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertFalse(field.isEnabled());
        assertEquals(30f, field.getTextSize(), 0f);
        // The selection 1 to 3 covers exactly the two chars of the surrogate pair.
        assertEquals("1 3", field.getSelectionStart() + " " + field.getSelectionEnd());
        // The length limit is installed as the field's first filter.
        assertEquals(3, ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());
    }

    /** What the engine received from the field since the last look. */
    private String received() {
        // Drains first so that work the field queued has reached the journal.
        drain();
        String calls = "";
        for (EngineJournal.Call call : EngineJournal.calls())
            if (call.name.startsWith("EngineJNINativeEdit."))
                calls += " " + call.toString().substring(20);
        // Clearing makes each look report only the calls since the previous one.
        EngineJournal.clear();
        return calls.trim();
    }

    @Test
    public void onlyThePlayersChangesReachTheEngine() throws Exception {
        edit.setVisible(true);
        edit.setText("engine");
        edit.setFocus(true);
        edit.setFocus(true); // the keyboard is up already, and stays up
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        // Changes the engine makes itself, including focusing from its side, report nothing back.
        assertEquals("", received());

        field.getText().append("!");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        edit.setFocus(false);
        // A typed char reports a text change, the Done action ends the edit, and the engine's own
        // unfocus ends it a second time.
        assertEquals("onTextChanged[7] onEditEnd[7] onEditEnd[7]", received());

        field.requestFocus();
        field.clearFocus();
        // Focus the player moves is reported both ways, and losing it also ends the edit.
        assertEquals("onFocusChanged[7, true] onFocusChanged[7, false] onEditEnd[7]", received());

        edit.done();
        field.getText().append("?");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // After done() the field still takes input, but nothing reaches the engine.
        assertEquals("", received());
    }

    @Test
    public void theDecimalSeparatorKeyIsEaten() {
        // Picks the key code that matches the separator EditConstants reports.
        int separator = EditConstants.decimalSeparator.equals(",") ? KeyEvent.KEYCODE_COMMA : KeyEvent.KEYCODE_PERIOD;
        // true means the field consumed the key; the text check below shows it inserted nothing.
        assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, separator))); // eaten
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("a", field.getText().toString());
    }
}
