/*
 * Turns native requests into an Android text-entry dialog and sends the user's edits back to
 * native code. Native code builds the object with a handle, calls show to open a bottom-aligned
 * edit field with confirm and cancel buttons on the UI thread, and calls done to zero the handle
 * and dismiss the dialog. Confirm, cancel, the back key and the IME Done action each post
 * onEditEnd to the engine thread. Selection offsets are turned from code point indices into UTF-16
 * char indices on the way in, and back on the way out. Touches on empty parts of the dialog are
 * passed on to the game view.
 */
package com.belvavik.application;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import engine.jni.annotation.NativeBinding;

@NativeBinding
public class EngineJNISoftKeyboardEdit {
	//----- constants -----//
	private static final int ACTION_CONFIRM = 0;
	/**
	 * Action codes passed as the action argument of onEditEnd.
	 */
	private static final int ACTION_CANCEL = 1;
	private static final int ACTION_BACK = 2;

	/**
	 * Bits of the flags value that native code passes to show; createEditText tests each one on
	 * its own.
	 */
	private static final int FLAG_SINGLE_LINE = 1 << 0;
	private static final int FLAG_NONE = 0;
	private static final int FLAG_TYPE_TEXT = 1 << 1;
	private static final int FLAG_TYPE_PHONE = 1 << 2;
	private static final int FLAG_TYPE_NUMBER = 1 << 3;
	private static final int FLAG_NO_SUGGESTIONS = 1 << 4;
	private static final int FLAG_MULTILINE = 1 << 5;
	private static final int FLAG_CLEARABLE = 1 << 6;

	//----- fields -----//
	private EngineJNIActivity activity;
	/**
	 * Zero means native code has finished with this object; done writes it and the engine-thread
	 * runnable in sendResult reads it.
	 */
	private long nativeHandle;
	/**
	 * Written and read only inside UI-thread runnables; null when no dialog is open.
	 */
	private SoftKeyboardDialog dialog;

	@NativeBinding
	public EngineJNISoftKeyboardEdit(EngineJNIActivity activity, long nativeHandle) {
		EngineJNISoftKeyboardEdit.this.activity = activity;
		EngineJNISoftKeyboardEdit.this.nativeHandle = nativeHandle;
	}

	// Converts a UTF-16 char index into a code point index.
	private static int toCodePointIndex(String input, int index) {
		// Counts code points before a char index. For "a😀b", where the emoji takes two chars,
		// index 3 gives i=0→1→3 and returns 2. An index inside a surrogate pair rounds up, so 2
		// also gives 2. Any index past the end gives the total code point count.
		if (index < 0)
			return 0;
		int i = 0, codePointIndex = 0;
		while (i < input.length()) {
			if (i >= index)
				return codePointIndex;
			final int point = Character.codePointAt(input, i);
			i += Character.charCount(point);
			codePointIndex++;
		}
		return codePointIndex;
	}

	// Converts a code point index into a UTF-16 char index.
	private static int toCharIndex(String input, int index) {
		// Reverse walk. For "a😀b", code point 2 reaches i=3 and returns 3. Indexes past the end
		// clamp to input.length().
		if (index < 0)
			return 0;
		int i = 0, codePointIndex = 0;
		while (i < input.length()) {
			if (codePointIndex >= index)
				return i;
			final int point = Character.codePointAt(input, i);
			i += Character.charCount(point);
			codePointIndex++;
		}
		return i;
	}

	/**
	 * The action is one of the ACTION_ codes, and the selection is in code points.
	 */
	private static native void onEditEnd(long nativeHandle, int action, final String text, int selectionStart, int selectionEnd);

	/**
	 * Views are built in the constructor, then given ids, attached and laid out in onCreate.
	 */
	private class SoftKeyboardDialog extends Dialog {
		private Typeface typeface;
		private EditText editText;
		private Button confirmButton;
		private Button cancelButton;
		private RelativeLayout rootLayout;
		private int screenWidth;

		public SoftKeyboardDialog(final String text, int flags, final String hint, final int selectionStart, final int selectionEnd, final int limit) {
			super(EngineJNISoftKeyboardEdit.this.activity, R.style.SoftKeyboardEditDialog);

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			editText = createEditText(text, flags, hint, selectionStart, selectionEnd, limit);
			editText.setBackgroundResource(R.drawable.soft_keyboard_edit_text_style);
			editText.setTextAppearance(EngineJNISoftKeyboardEdit.this.activity, R.style.SoftKeyboardEditText);

			confirmButton = new Button(EngineJNISoftKeyboardEdit.this.activity, null, R.style.SoftKeyboardEditButton);
			confirmButton.setBackgroundResource(R.drawable.soft_keyboard_edit_text_style);
			confirmButton.setTextAppearance(EngineJNISoftKeyboardEdit.this.activity, R.style.SoftKeyboardEditButton);

			cancelButton = new Button(EngineJNISoftKeyboardEdit.this.activity, null, R.style.SoftKeyboardEditButton);
			cancelButton.setBackgroundResource(R.drawable.soft_keyboard_edit_text_style);
			cancelButton.setTextAppearance(EngineJNISoftKeyboardEdit.this.activity, R.style.SoftKeyboardEditButton);

			// Catches back before the IME handles it and reports ACTION_BACK on key-up. The event
			// is still passed to super, so normal back handling goes on.
			rootLayout = new RelativeLayout(EngineJNISoftKeyboardEdit.this.activity) {
				@Override
				public boolean dispatchKeyEventPreIme(KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
						sendResult(ACTION_BACK);

					return super.dispatchKeyEventPreIme(event);
				}
			};
			Point screenSize = new Point();
			// Screen width is saved here and used as the edit field's width in layoutViews.
			EngineJNISoftKeyboardEdit.this.activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
            screenWidth = screenSize.x;
		}

		private int toPixels(int dp) {
	        // Rounds to the nearest pixel with system display metrics, e.g. 14 dp at density 2.625
	        // gives 36.75+0.5, which truncates to 37.
	        return (int)(dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	    }

		private EditText createEditText(final String text, int flags, final String hint, final int selectionStart, final int selectionEnd, final int limit) {
			SoftKeyboardInputField editText = new SoftKeyboardInputField();
			editText.setClearButtonEnabled((flags & FLAG_CLEARABLE) != 0);
			editText.setFocusable(true);
			editText.setText(text);
			editText.setHint(hint);
			// A negative limit means no cap, and the empty array removes any filters. LengthFilter
			// counts UTF-16 chars, not code points.
			if (limit >= 0)
				editText.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(limit)
				});
			else
				editText.setFilters(new InputFilter[] { });

			// Done raises the editor action handled in onCreate. The no-fullscreen and no-extract
			// flags keep this field on screen instead of an IME extract view.
			editText.setImeOptions(
				EditorInfo.IME_ACTION_DONE |
				EditorInfo.IME_FLAG_NO_FULLSCREEN |
				EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			int inputType;
			// Order sets priority when several type bits are set, e.g. TEXT|NUMBER gives a number
			// field. Text gets word capitals, and no type bit gives plain text.
			if ((flags & FLAG_TYPE_NUMBER) != 0)
				inputType = InputType.TYPE_CLASS_NUMBER;
			else if ((flags & FLAG_TYPE_TEXT) != 0)
				inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			else if ((flags & FLAG_TYPE_PHONE) != 0)
				inputType = InputType.TYPE_CLASS_PHONE;
			else
				inputType = InputType.TYPE_CLASS_TEXT;

			if ((flags & FLAG_NO_SUGGESTIONS) != 0)
				inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

			if ((flags & FLAG_MULTILINE) != 0)
				inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;

			editText.setInputType(inputType);
			// Applied after setInputType because setSingleLine also changes the multi-line flag of
			// text input types.
			editText.setSingleLine((flags & FLAG_SINGLE_LINE) != 0);
			// Incoming selection is in code points; toCharIndex clamps values past the end to the
			// text length.
			editText.setSelection(
				toCharIndex(text, selectionStart),
				toCharIndex(text, selectionEnd));

			return editText;
		}

		private void layoutViews() {
			editText.setWidth(screenWidth);
			editText.setTypeface(typeface);
			int verticalPadding = toPixels(6);
			int horizontalPadding = toPixels(8);
			editText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

			confirmButton.setGravity(Gravity.CENTER);
			confirmButton.setText("\u2714");
			confirmButton.setPadding(toPixels(14), 0, toPixels(14), 0);

			cancelButton.setGravity(Gravity.CENTER);
			cancelButton.setText("\u2716");
			cancelButton.setPadding(toPixels(14), 0, toPixels(14), 0);

			// Buttons take the edit field's height, and the ALIGN_TOP/ALIGN_BOTTOM rules below
			// also pin them to its edges.
			RelativeLayout.LayoutParams confirmLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, editText.getHeight());
			confirmLayoutParams.setMargins(toPixels(2), 0, 0, 0);
			RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, editText.getHeight());
			cancelLayoutParams.setMargins(toPixels(2), 0, 0, 0);

			RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			confirmLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// START_OF and ALIGN_PARENT_END exist from API 17, and older versions use
			// LEFT_OF/ALIGN_PARENT_RIGHT. The chain runs cancel at the end edge, confirm before
			// it, then the text, all along the bottom.
			int leftAlignRule = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? RelativeLayout.START_OF : RelativeLayout.LEFT_OF;
			int rightAlignRule = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? RelativeLayout.ALIGN_PARENT_END : RelativeLayout.ALIGN_PARENT_RIGHT;

			// These rules point to view ids, so onCreate must assign the ids before calling
			// layoutViews.
			confirmLayoutParams.addRule(leftAlignRule, cancelButton.getId());
			cancelLayoutParams.addRule(rightAlignRule);
			textLayoutParams.addRule(leftAlignRule, confirmButton.getId());

			confirmLayoutParams.addRule(RelativeLayout.ALIGN_TOP, editText.getId());
			confirmLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, editText.getId());
			cancelLayoutParams.addRule(RelativeLayout.ALIGN_TOP, editText.getId());
			cancelLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, editText.getId());

			editText.setLayoutParams(textLayoutParams);
			confirmButton.setLayoutParams(confirmLayoutParams);
			cancelButton.setLayoutParams(cancelLayoutParams);
		}

		/**
		 * Reads text and selection on the UI thread, turns them into code points, then posts to
		 * the engine thread. There the handle is checked, so a result queued after done is
		 * dropped. The dialog stays open; only done closes it.
		 */
		private void sendResult(final int result) {
			final String text = editText.getText().toString();
			final int selectionStart = toCodePointIndex(text, editText.getSelectionStart());
			final int selectionEnd = toCodePointIndex(text, editText.getSelectionEnd());
			EngineJNISoftKeyboardEdit.this.activity.runOnEngineThread(new Runnable() {
				@Override
				public void run() {
					if (nativeHandle == 0)
						return;
					onEditEnd(nativeHandle, result, text, selectionStart, selectionEnd);
				}
			});
		}

		/**
		 * Tries a plain show, then a forced show, and if both return false toggles the soft input.
		 */
		private void showKeyboard() {
			InputMethodManager imm = (InputMethodManager)EngineJNISoftKeyboardEdit.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		    if (imm == null)
		        return;
		    boolean ok = imm.showSoftInput(editText, 0);
		    if (!ok)
		        ok = imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		    if (!ok)
		        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

		/**
		 * A transparent, undimmed, full-size window keeps the game visible and lets empty areas
		 * get touches for the root layout listener.
		 */
		private void configureWindow() {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		//----- public methods -----//
		public void hideKeyboard() {
			// Hides the IME through the edit field's window token, then drops focus.
			InputMethodManager imm = (InputMethodManager)EngineJNISoftKeyboardEdit.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		    if (imm == null)
		        return;
		    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		    editText.clearFocus();
		}

		/**
		 * Adjust-resize shrinks the window above the keyboard so the bottom-aligned field stays
		 * visible. STATE_VISIBLE is added once the window exists, and requestFocus lets
		 * onWindowFocusChanged call showKeyboard.
		 */
		public void showWithKeyboard() {
			getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			show();

			getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			editText.requestFocus();
		}

		//----- events -----//
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Stores the field's current typeface so layoutViews can apply it again.
			typeface = editText.getTypeface();

			// Unique ids are needed before layoutViews, since the relative rules refer to them.
			editText.setId(ViewIdGenerator.generateId());
			confirmButton.setId(ViewIdGenerator.generateId());
			cancelButton.setId(ViewIdGenerator.generateId());

			RelativeLayout.LayoutParams rootLayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rootLayout.addView(editText);
			rootLayout.addView(confirmButton);
			rootLayout.addView(cancelButton);
			rootLayout.setFitsSystemWindows(true);
			setContentView(rootLayout, rootLayoutLayoutParams);

			// Swaps in raw screen coordinates so the game view gets positions in screen space. Its
			// return value tells whether the touch was used.
			rootLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					event.setLocation(
						event.getRawX(),
						event.getRawY());
					return EngineJNISoftKeyboardEdit.this.activity.getGameView().dispatchTouchEvent(event);
				}
			});

			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendResult(ACTION_CONFIRM);
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendResult(ACTION_CANCEL);
				}
			});

			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE)
						sendResult(ACTION_CONFIRM);
					// Returning false lets the default Done handling go on after the result is
					// sent.
					return false;
				}
			});

			layoutViews();
		}

		/**
		 * Each time the window gains focus, the keyboard is shown if this field has focus, and the
		 * window settings are applied again.
		 */
		public class SoftKeyboardInputField extends ClearableEditText {
			public SoftKeyboardInputField() {
				super(EngineJNISoftKeyboardEdit.this.activity);
			}

			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				if (hasWindowFocus) {
					if (hasFocus())
						showKeyboard();
					configureWindow();
				}
			}
		}
	};

	/**
	 * Below API 17 ids come from a counter that wraps from 0x00FFFFFF back to 1. The compareAndSet
	 * loop tries again if another thread moved the counter first.
	 */
	public static class ViewIdGenerator {
		private static final AtomicInteger nextId = new AtomicInteger(1);

		@SuppressLint("NewApi")
		public static int generateId() {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				for (;;) {
					final int result = nextId.get();
					int newValue = result + 1;
					if (newValue > 0x00FFFFFF)
						newValue = 1;

					if (nextId.compareAndSet(result, newValue))
						return result;
				}
			} else {
				return View.generateViewId();
			}
		}
	}

	//----- JNI -----//
	@NativeBinding
	public void done() {
		// The handle is zeroed at once, on the calling thread, so engine-thread results still
		// queued are discarded; dismissal then runs on the UI thread.
		nativeHandle = 0;
		EngineJNISoftKeyboardEdit.this.activity.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null)
					return;
				dialog.hideKeyboard();
				dialog.dismiss();
				dialog = null;
			}
		});
	}

	@NativeBinding
	public void show(final String text, final int flags, final String hint, final int selectionStart, final int selectionEnd, final int limit) {
		EngineJNISoftKeyboardEdit.this.activity.runOnUiThread(new Runnable() {
			public void run() {
				// Views must be made on the UI thread, so the dialog is built inside this
				// runnable.
				dialog = new SoftKeyboardDialog(text, flags, hint, selectionStart, selectionEnd, limit);
				dialog.showWithKeyboard();
			}
		});
	}
};
