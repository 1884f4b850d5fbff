/*
 * Exercises ConversationView built on the inflated Helpshift conversation layout. It uses a
 * ConversationPresenter that records calls, a callback that records attachment-menu visibility,
 * and a SmartIntentController on its own EditText. The tests cover message list updates and
 * scrolling, the reply footer for each input type, validation errors in portrait and landscape,
 * the bottom-sheet option picker, attachments and links, and status views. Because much of the
 * view's work is posted or delayed, idle() advances the main looper by a second before results are
 * read. The last test checks that nothing reaches the presenter after destroy().
 */
package com.helpshift.support.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.helpshift.R;
import com.helpshift.conversation.activeconversation.SmartIntentController;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.HistoryLoadingState;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.conversation.activeconversation.message.input.TextInput;
import com.helpshift.conversation.smartintent.SmartIntentData;
import com.helpshift.conversation.smartintent.SmartIntentType;
import com.helpshift.delegate.SupportDelegate;
import com.helpshift.support.SupportApi;
import com.helpshift.ui.picker.OptionUIModel;
import com.helpshift.util.ServiceLocator;
import com.helpshift.views.bottomsheet.BottomSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationViewTest {
    /**
     * The tests read presenter.calls as strings of method name and arguments, and either clear it
     * or compare it whole, so both order and count matter.
     */
    private final ConversationPresenter presenter = new ConversationPresenter();
    /**
     * Filled by the callback passed to the view, with one "item visible" string per change.
     */
    private final List<String> menu = new ArrayList<>();
    /**
     * Receives whatever the attachment delegate is handed, in call order.
     */
    private final List<Object> delegated = new ArrayList<>();
    private Activity activity;
    private View root;
    private RecyclerView list;
    private EditText smartIntentInput;
    private SmartIntentController smartIntent;
    private ConversationView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before inflating so that the layout's theme attributes resolve against
        // it.
        activity.setTheme(R.style.Helpshift_Theme_Conversation);
        root = activity.getLayoutInflater().inflate(R.layout.hs__conversation_layout, null);
        activity.setContentView(root);
        list = root.findViewById(R.id.hs__messagesList);
        smartIntentInput = new EditText(activity);
        smartIntent = new SmartIntentController(smartIntentInput);
        // The scroll-jump container and new-message indicator passed here are the views that
        // setScrollJumpButtonVisible toggles in status(), and the lambda records each
        // attachment-menu visibility change into menu.
        view = new ConversationView(activity, activity.getWindow(), list, root,
                root.findViewById(R.id.hs__conversation_loading_view), false, true,
                root.findViewById(R.id.hs__scroll_jump_container), root.findViewById(R.id.hs__new_message_indicator),
                (item, visible) -> menu.add(item + " " + visible), smartIntent, presenter);
        idle();
    }

    @After
    public void tearDown() {
        // The delegate lives on the ServiceLocator singleton, so it is reset here to keep one
        // test's delegate out of the next.
        ServiceLocator.getInstance().getDelegateHandler().setDelegate(null);
    }

    private static void idle() {
        // Advancing by a full second lets delayed posts and animations finish, not just the work
        // that is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private <T extends View> T find(int id) {
        return root.findViewById(id);
    }

    private static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void messages() {
        List<MessageDM> messages = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            messages.add(new MessageDM("m" + i, i % 2 == 0));
        }
        view.initializeMessages(messages);
        idle();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // With stack-from-end, the list opens at the bottom, so the 30th message, at index 29, is
        // the last visible row.
        assertTrue(layout.getStackFromEnd());
        assertEquals(29, layout.findLastVisibleItemPosition());
        assertEquals("m29", text(list, 29));

        List<String> events = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() { events.add("all"); }
            public void onItemRangeChanged(int start, int count) { events.add("changed " + start + " " + count); }
            public void onItemRangeInserted(int start, int count) { events.add("inserted " + start + " " + count); }
            public void onItemRangeRemoved(int start, int count) { events.add("removed " + start + " " + count); }
        });
        // The second identical state change is a no-op: only one "inserted 0 1" event follows, for
        // the new history row at the top.
        view.setHistoryLoadingState(HistoryLoadingState.LOADING);
        view.setHistoryLoadingState(HistoryLoadingState.LOADING);
        messages.add(new MessageDM("new", true));
        // Message positions are shifted by one for the history row, so inserting message 30 is
        // reported at adapter position 31, and changing messages 2 to 4 is reported at position 3.
        view.notifyItemsInserted(30, 1);
        view.notifyItemsChanged(2, 3);
        // A change covering all 31 messages is reported as a full "all" refresh rather than as a
        // range.
        view.notifyItemsChanged(0, 31);
        messages.remove(0);
        // Removing message 0 is reported at position 1, behind the history row.
        view.notifyItemsRemoved(0, 1);
        // Only the first call inserts a row, at 31, after the history row and the 30 remaining
        // messages; the repeat adds no event.
        view.showAgentTypingIndicator();
        view.showAgentTypingIndicator();
        // Both the footer change and refreshConversationAdapter() report full refreshes.
        view.setConversationFooterState(ConversationFooterState.START_NEW_CONVERSATION);
        view.refreshConversationAdapter();
        assertEquals(Arrays.asList("inserted 0 1", "inserted 31 1", "changed 3 3", "all", "removed 1 1",
                "inserted 31 1", "all", "all"), events);

        list.scrollToPosition(0);
        idle();
        assertEquals("LOADING", text(list, 0));
        assertEquals("m1", text(list, 1));
        view.scrollToBottom();
        idle();
        // The history row, 30 messages, typing row and footer make 33 rows, so the last is at 32,
        // with the typing row at 31.
        assertEquals(32, layout.findLastVisibleItemPosition());
        assertEquals(activity.getString(R.string.hs__agent_typing), text(list, 31));
        assertEquals("START_NEW_CONVERSATION", text(list, 32));
        view.hideAgentTypingIndicator();
        view.setHistoryLoadingState(HistoryLoadingState.NONE);
        // Dropping the typing and history rows leaves the 30 messages plus the footer, 31 rows in
        // all.
        assertEquals(31, list.getAdapter().getItemCount());
    }

    @Test
    public void replyFooter() {
        view.initializeReplyFooterListeners();
        EditText reply = find(R.id.hs__messageText);
        TextView skip = find(R.id.skipBubbleTextView);
        // With the fourth argument false and a skip label given, the skip bubble shows. Type 2
        // selects an e-mail keyboard, and the non-empty first argument appears as the field label.
        view.updateReplyFooter(true, new TextInput("E-mail", "you@example.com", 2, false, "Skip"));
        assertEquals(View.VISIBLE, find(R.id.replyBoxLabelLayout).getVisibility());
        assertEquals("E-mail", ((TextView) find(R.id.replyFieldLabel)).getText().toString());
        assertEquals("you@example.com", reply.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE, reply.getInputType());
        assertEquals(View.VISIBLE, find(R.id.skipOuterBubble).getVisibility());
        skip.performClick();
        assertEquals(Collections.singletonList("onSkipClick"), presenter.calls);
        // With the fourth argument true, the skip bubble hides, and an empty first argument hides
        // the label row; type 0 gives capitalised sentences.
        view.updateReplyFooter(true, new TextInput("", "Name", 0, true, "Skip"));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE, reply.getInputType());
        assertEquals("Name", reply.getHint().toString());
        assertEquals(View.GONE, find(R.id.replyBoxLabelLayout).getVisibility());
        assertEquals(View.GONE, find(R.id.skipOuterBubble).getVisibility());
        view.updateReplyFooter(true, new TextInput("", "", 3, true, null));
        // Type 3 gives decimal number input, and every type keeps the multi-line flag.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE, reply.getInputType());

        // Type 4 clears the input type and touch focus, so a tap opens a date picker instead of
        // the keyboard.
        view.updateReplyFooter(true, new TextInput("", "", 4, true, null));
        assertEquals(0, reply.getInputType());
        assertFalse(reply.isFocusableInTouchMode());
        reply.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the picker writes the chosen date into the reply as formatted text.
        assertEquals("Monday, January 15, 2024", view.getReply());
        // A new picker opens on the date picked last.
        DatePickerDialog reopened = view.createDatePicker();
        assertEquals(15, reopened.getDatePicker().getDayOfMonth());
        assertEquals(2024, reopened.getDatePicker().getYear());

        // A null input restores the default hint and touch focus and hides the label row.
        view.updateReplyFooter(true, null);
        assertEquals(View.GONE, find(R.id.replyBoxLabelLayout).getVisibility());
        assertTrue(reply.isFocusableInTouchMode());
        assertEquals(activity.getString(R.string.hs__chat_hint), reply.getHint().toString());
        assertTrue(view.isReplyFooterVisible());
        view.updateReplyFooter(false, null);
        assertFalse(view.isReplyFooterVisible());

        ImageButton send = find(R.id.hs__sendMessageBtn);
        view.setSendButtonEnabled(false);
        assertFalse(send.isEnabled());
        // When disabled, the send icon is drawn at alpha 102 of 255, which is 40 percent; when
        // enabled it returns to the full 255.
        assertEquals(102, send.getImageAlpha());
        view.setSendButtonEnabled(true);
        assertTrue(send.isEnabled());
        assertEquals(255, send.getImageAlpha());

        view.setReply("draft");
        assertEquals("draft", view.getReply());
        // setReply puts the cursor at the end, index 5 for "draft".
        assertEquals(5, reply.getSelectionStart());
        presenter.calls.clear();
        reply.setText("hi");
        send.performClick();
        reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
        find(R.id.hs__addAttachmentBtn).performClick();
        view.handleAction();
        // setText replaces the 5 characters of "draft" at index 0 with 2 new ones, which gives the
        // onTextChanged arguments hi 0 5 2. The button and the IME send action both produce
        // onSendButtonClick.
        assertEquals(Arrays.asList("onTextChanged hi 0 5 2", "onSendButtonClick", "onSendButtonClick",
                "onAddAttachmentButtonClick", "handleAction"), presenter.calls);

        view.showAttachmentPickerOptions(Arrays.asList(1, 2));
        // Hiding the attachment button closes the open option popup and reports
        // SCREENSHOT_ATTACHMENT false through the menu callback; the reply field then has a left
        // padding of 16.
        view.setAttachmentButtonVisible(false);
        assertEquals(View.GONE, find(R.id.hs__addAttachmentBtn).getVisibility());
        assertFalse(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
        assertEquals(Collections.singletonList("SCREENSHOT_ATTACHMENT false"), menu);
        assertEquals(16, reply.getPaddingLeft());
        view.setAttachmentButtonVisible(true);
        assertEquals(Arrays.asList("SCREENSHOT_ATTACHMENT false", "SCREENSHOT_ATTACHMENT true"), menu);
    }

    @Test
    public void validationErrors() {
        TextView error = find(R.id.errorReplyTextView);
        int[] messages = {R.string.hs__conversation_detail_error, R.string.hs__email_input_validation_error,
                R.string.hs__number_input_validation_error, R.string.hs__date_input_validation_error};
        // Types 1 to 4 map in order onto the four messages in the array, hence messages[type - 1].
        for (int type = 1; type <= 4; type++) {
            view.showReplyValidationError(type);
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(activity.getString(messages[type - 1]), error.getText().toString());
        }
        view.hideReplyValidationError();
        assertEquals(View.GONE, error.getVisibility());

        // In landscape, the same error is shown as an alert dialog with its own text, and the
        // inline error view stays hidden.
        RuntimeEnvironment.setQualifiers("+land");
        view.showReplyValidationError(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.hs__landscape_number_input_validation_error),
                shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void optionPicker() {
        view.showPicker(Arrays.asList(new OptionUIModel("Yes"), new OptionUIModel("No")), "Pick one", false, "Skip");
        // The bottomSheet field is read directly to check that a second showPicker reuses the open
        // sheet.
        BottomSheet sheet = view.bottomSheet;
        // While a sheet is open, the second call keeps the first call's options and header, as the
        // checks on "No" and "Pick one" show, but takes the new skip label.
        view.showPicker(Collections.emptyList(), "Other", false, "Skip it");
        assertSame(sheet, view.bottomSheet);
        idle();
        View content = sheet.getContentView();
        RecyclerView options = content.findViewById(R.id.hs__optionsList);
        assertEquals("No", text(options, 1));
        // Selecting "No" reports it with false; the skip bubble below reports a null option with
        // true.
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Pick one", ((TextView) content.findViewById(R.id.hs__collapsed_picker_header_text)).getText().toString());
        assertEquals("Skip it", ((TextView) find(R.id.skipBubbleTextView)).getText().toString());
        find(R.id.skipBubbleTextView).performClick();
        // While the picker is shown, the list gets one item decoration, the reply box is hidden
        // and the root gets 128 px of bottom padding, which hidePicker later returns to 0.
        assertEquals(1, list.getItemDecorationCount());
        assertEquals(View.GONE, find(R.id.replyBoxLayout).getVisibility());
        assertEquals(128, root.getPaddingBottom());

        EditText search = content.findViewById(R.id.hs__picker_header_search);
        content.findViewById(R.id.hs__picker_action_search).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.hs__picker_action_back).getVisibility());
        // Typing and clearing each report the query, and leaving search with back reports an empty
        // query once more, which gives the three onSearchQueryChanged entries.
        search.setText("ye");
        view.updatePickerOptions(Collections.singletonList(new OptionUIModel("Yes")));
        view.showPickerClearButton();
        content.findViewById(R.id.hs__picker_action_clear).performClick();
        assertEquals(View.GONE, content.findViewById(R.id.hs__picker_action_clear).getVisibility());
        view.showEmptyPickerView();
        assertEquals(View.GONE, options.getVisibility());
        content.findViewById(R.id.hs__picker_action_back).performClick();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(Arrays.asList("onOptionSelected No false", "onOptionSelected null true",
                "onSearchQueryChanged ye", "onSearchQueryChanged ", "onSearchQueryChanged "), presenter.calls);

        content.findViewById(R.id.hs__picker_collapsed_header).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getBehavior().getState());
        assertEquals(View.VISIBLE, content.findViewById(R.id.hs__picker_expanded_header).getVisibility());
        // While expanded, the sheet hides the rest of the screen from accessibility services;
        // collapsing it through back sets this back to auto.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, root.getImportantForAccessibility());
        content.findViewById(R.id.hs__picker_action_collapse).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getBehavior().getState());
        content.findViewById(R.id.hs__picker_collapsed_header).performClick();
        idle();
        // Back collapses an expanded sheet and returns true; with the sheet already collapsed, it
        // returns false.
        assertTrue(view.onBackPressed());
        idle();
        assertEquals(View.VISIBLE, content.findViewById(R.id.hs__picker_collapsed_header).getVisibility());
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, root.getImportantForAccessibility());
        assertFalse(view.onBackPressed());

        // With true, the sheet is removed only after the looper runs, so bottomSheet is still set
        // right after the call; with false, it is cleared at once.
        view.hidePicker(true);
        assertSame(sheet, view.bottomSheet);
        idle();
        assertNull(view.bottomSheet);
        // Once the hide has run, the sheet's container is no longer attached to a parent.
        assertNull(content.getParent().getParent());
        assertEquals(0, root.getPaddingBottom());
        view.showPicker(Collections.emptyList(), "Again", true, null);
        view.hidePicker(false);
        assertNull(view.bottomSheet);
        assertEquals(View.GONE, find(R.id.skipOuterBubble).getVisibility());
    }

    @Test
    public void attachmentsAndLinks() throws Exception {
        File file = File.createTempFile("attachment", ".txt");
        // A content uri is launched as it is, with the given MIME type, while a plain path is
        // turned into a file uri.
        view.launchAttachment("content://files/1", "image/png");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("content://files/1"), intent.getData());
        assertEquals("image/png", intent.getType());
        view.launchAttachment(file.getPath(), "text/plain");
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
        view.launchFile(file.getPath(), "text/plain");
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
        view.openUrl("https://example.com");
        assertEquals(Uri.parse("https://example.com"), shadowOf(activity).getNextStartedActivity().getData());
        view.openUrlWithOrigin("https://example.com/a");
        // openUrlWithOrigin adds an "origin" extra with the value "helpshift".
        assertEquals("helpshift", shadowOf(activity).getNextStartedActivity().getStringExtra("origin"));

        // A missing file ends in a file-not-found toast instead of a launch.
        view.launchFile(file.getPath() + ".gone", "text/plain");
        assertEquals(activity.getString(R.string.hs__file_not_found_error), ShadowToast.getTextOfLatestToast());
        // checkActivities(true) makes Robolectric fail startActivity when no activity resolves the
        // intent, so the next openUrl shows the could-not-open toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        view.openUrl("https://example.com");
        assertEquals(activity.getString(R.string.hs__could_not_open_attachment_msg), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // With a delegate that implements both interfaces, a file path reaches it as a File and a
        // content uri as a Uri, and no toast is shown.
        ServiceLocator.getInstance().getDelegateHandler().setDelegate(new Delegate());
        view.launchAttachment(file.getPath(), "text/plain");
        view.launchAttachment("content://files/2", "image/png");
        assertEquals(Arrays.asList(file, Uri.parse("content://files/2")), delegated);
        assertEquals(0, ShadowToast.shownToastCount());
        // With a delegate given only as delegated::add, the content uri ends in exactly one toast
        // after the reset above.
        ServiceLocator.getInstance().getDelegateHandler().setDelegate(delegated::add);
        view.launchAttachment("content://files/3", "image/png");
        assertEquals(1, ShadowToast.shownToastCount());

        view.showAttachmentPickerOptions(Arrays.asList(1, 2));
        // The menu item id equals the option value, so performing item 2 selects option 2.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
        assertEquals(Collections.singletonList("onAttachmentOptionSelected 2"), presenter.calls);
    }

    /**
     * Implements both interfaces so that launchAttachment can hand it both files and uris; each
     * call appends to delegated.
     */
    private class Delegate implements SupportDelegate, SupportApi.AttachmentDelegate {
        public void displayAttachmentFile(File file) {
            delegated.add(file);
        }

        public void displayAttachment(Uri uri) {
            delegated.add(uri);
        }
    }

    @Test
    public void status() {
        // Type 1 shows the icon with the no-internet text; type 2 swaps the icon for a progress
        // bar.
        view.showNetworkErrorFooter(1);
        assertEquals(View.VISIBLE, find(R.id.networkErrorFooter).getVisibility());
        assertEquals(activity.getString(R.string.hs__no_internet_error),
                ((TextView) find(R.id.networkErrorFooterText)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.networkErrorIcon).getVisibility());
        view.showNetworkErrorFooter(2);
        assertEquals(View.GONE, find(R.id.networkErrorIcon).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.networkErrorProgressBar).getVisibility());
        view.hideNetworkErrorFooter();
        assertEquals(View.GONE, find(R.id.networkErrorFooter).getVisibility());

        view.showCsatSubmittedToast();
        assertEquals(activity.getString(R.string.hs__csat_submit_toast), ShadowToast.getTextOfLatestToast());
        view.setLoadingViewVisible(true);
        assertEquals(View.VISIBLE, find(R.id.hs__conversation_loading_view).getVisibility());
        view.setLoadingViewVisible(false);
        assertEquals(View.GONE, find(R.id.hs__conversation_loading_view).getVisibility());

        // The first flag shows the jump container, and the second adds the new-message indicator
        // and its voice-over description; false for the first flag hides the whole container.
        view.setScrollJumpButtonVisible(true, true);
        assertEquals(View.VISIBLE, find(R.id.hs__new_message_indicator).getVisibility());
        assertEquals(activity.getString(R.string.hs__jump_button_with_new_message_voice_over),
                find(R.id.scroll_jump_button).getContentDescription());
        view.setScrollJumpButtonVisible(true, false);
        assertEquals(View.GONE, find(R.id.hs__new_message_indicator).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.hs__scroll_jump_container).getVisibility());
        view.setScrollJumpButtonVisible(false, true);
        assertEquals(View.GONE, find(R.id.hs__scroll_jump_container).getVisibility());

        SmartIntentData data = new SmartIntentData();
        view.showSmartIntentView(data);
        assertSame(data, smartIntent.data);
        // EXPANDED hides the rest of the screen from accessibility and reports
        // updateAccessibilityMode with 4, the value of
        // IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS. COLLAPSED and hideSmartIntentView each
        // report resetAccessibilityMode.
        view.updateSmartIntentView(SmartIntentType.EXPANDED);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, root.getImportantForAccessibility());
        view.updateSmartIntentView(SmartIntentType.COLLAPSED);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, root.getImportantForAccessibility());
        smartIntentInput.setText("refund");
        // getSmartIntentUserInput reads the text of the EditText that was handed to
        // SmartIntentController.
        assertEquals("refund", view.getSmartIntentUserInput());
        view.hideSmartIntentView();
        assertNull(smartIntent.data);
        assertEquals(Arrays.asList("updateAccessibilityMode 4", "resetAccessibilityMode", "resetAccessibilityMode"),
                presenter.calls);

        view.initializeMessages(Collections.singletonList(new MessageDM("m", true)));
        view.showPicker(Collections.emptyList(), "Pick", false, "Skip");
        idle();
        // destroy() also clears the open picker's bottomSheet once the looper runs.
        view.destroy();
        idle();
        assertNull(view.bottomSheet);
        presenter.calls.clear();
        // Even after the footer listeners are attached again following destroy(), the send click
        // must add nothing to presenter.calls.
        view.initializeReplyFooterListeners();
        find(R.id.hs__sendMessageBtn).performClick();
        // Row taps and both skip bubble handlers reach no presenter either.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        find(R.id.skipBubbleTextView).performClick();
        // This second click goes through a skip bubble set up by updateReplyFooter, the same path
        // that reached the presenter in replyFooter.
        view.updateReplyFooter(true, new TextInput("", "", 1, false, "Skip"));
        find(R.id.skipBubbleTextView).performClick();
        assertTrue(presenter.calls.isEmpty());
    }
}
