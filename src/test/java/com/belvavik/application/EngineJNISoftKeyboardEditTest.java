/*
 * Checks EngineJNISoftKeyboardEdit, which shows a dialog holding an EditText with confirm and
 * cancel buttons and reports to the engine, under id 9, how it was closed. show() passes text,
 * flag bits, hint, a selection and a length limit, then idles the main looper so the dialog is up
 * before the test reads its row. The flag constants mirror the bits the edit reads: they choose
 * the input type, single or multiple lines and a clear button. done() closes the dialog, after
 * which nothing more is reported; the tests call it before showing the dialog again.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import engine.standin.EngineHost;
import engine.standin.EngineJournal;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EngineJNISoftKeyboardEditTest {
    private static final int FLAG_SINGLE_LINE = 1 << 0;
    private static final int FLAG_TYPE_TEXT = 1 << 1;
    private static final int FLAG_TYPE_PHONE = 1 << 2;
    private static final int FLAG_TYPE_NUMBER = 1 << 3;
    private static final int FLAG_NO_SUGGESTIONS = 1 << 4;
    private static final int FLAG_MULTILINE = 1 << 5;
    private static final int FLAG_CLEARABLE = 1 << 6;

    private EngineJNIActivity activity;
    private EngineJNISoftKeyboardEdit edit;

    @Before
    public void start() throws Exception {
        activity = EngineHost.start();
        EngineJournal.clear(); // the journal outlives a test
        edit = new EngineJNISoftKeyboardEdit(activity, 9L);
    }

    /** Runs the UI thread's tasks, then whatever they queued for the engine thread (also after a test). */
    @After
    public void drain() {
        shadowOf(Looper.getMainLooper()).idle();
        activity.executeEvents();
    }

    /** The dialog's row: the edit text, confirm and cancel. */
    private ViewGroup show(int flags) {
        // Selection 1, 2 and limit 10; the text has a surrogate pair at chars 1 and 2.
        edit.show("a\uD83D\uDE00bc", flags, "Name", 1, 2, 10);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The content frame's first child is the row built by the edit.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showOpensTheDialogWithTextHintSelectionAndLimit() {
        EditText field = (EditText) show(FLAG_SINGLE_LINE | FLAG_TYPE_TEXT | FLAG_CLEARABLE).getChildAt(0);
        assertTrue(field.isSingleLine());
        assertEquals("a\uD83D\uDE00bc", field.getText().toString());
        assertEquals("Name", field.getHint());
        // The field's selection 1 to 3 spans exactly the surrogate pair.
        assertEquals("1 3", field.getSelectionStart() + " " + field.getSelectionEnd());
        assertEquals(10, ((InputFilter.LengthFilter) field.getFilters()[0]).getMax());
        // Compared whole: single-line text asks for capital words and sets no multi-line flag.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, field.getInputType());
        // Index 2 is the end drawable, present only with FLAG_CLEARABLE, as the reopen below
        // shows.
        assertNotNull(field.getCompoundDrawables()[2]);
        int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        // The dialog's window resizes for the keyboard and asks for it to be shown at once.
        assertEquals(mode, ShadowDialog.getLatestDialog().getWindow().getAttributes().softInputMode);

        edit.done();
        assertNull(((EditText) show(FLAG_TYPE_TEXT).getChildAt(0)).getCompoundDrawables()[2]);
    }

    @Test
    public void flagsChooseTheKeyboardAndTheLines() {
        // The number and phone bits each choose their own input class with no text flags.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) show(FLAG_TYPE_NUMBER).getChildAt(0)).getInputType());
        edit.done();
        assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) show(FLAG_TYPE_PHONE).getChildAt(0)).getInputType());
        edit.done();
        EditText field = (EditText) show(FLAG_NO_SUGGESTIONS | FLAG_MULTILINE).getChildAt(0);
        int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        assertEquals(type, field.getInputType());
        // Multi-line drops single-line mode and adds the multi-line flag alongside no-suggestions.
        assertFalse(field.isSingleLine());
    }

    @Test
    public void resultsReachTheEngineUntilDone() {
        ViewGroup row = show(FLAG_TYPE_TEXT);
        // Child 1 confirms and child 2 cancels.
        row.getChildAt(1).performClick();
        ((EditText) row.getChildAt(0)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        row.getChildAt(2).performClick();
        // Back reaches the row before the keyboard handles it.
        row.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        drain();
        String results = "";
        for (EngineJournal.Call call : EngineJournal.calls("EngineJNISoftKeyboardEdit.onEditEnd"))
            results += Arrays.toString(call.args);
        // Each result carries the id, a code (0 for confirm and Done, 1 for cancel, 2 for back),
        // the text, and the selection as 1, 2, the values show() was given, though the field holds
        // 1 to 3.
        assertEquals("[9, 0, a\uD83D\uDE00bc, 1, 2][9, 0, a\uD83D\uDE00bc, 1, 2][9, 1, a\uD83D\uDE00bc, 1, 2][9, 2, a\uD83D\uDE00bc, 1, 2]", results);

        edit.done();
        shadowOf(Looper.getMainLooper()).idle();
        // done() hides the dialog once the main looper runs.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        row.getChildAt(1).performClick();
        drain();
        // The click on the closed dialog's confirm button adds nothing: the count stays at the
        // four results above.
        assertEquals(4, EngineJournal.count("EngineJNISoftKeyboardEdit.onEditEnd"));
    }
}
