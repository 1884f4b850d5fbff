/*
 * Renders an active conversation on Android views and sends the user's actions back to a
 * ConversationPresenter. Calls from the conversation logic (the ConversationRenderer methods)
 * drive these parts: the message list through a ConversationAdapter, the reply footer with its
 * text field, send and attachment buttons, a skip bubble, a network error footer, an option picker
 * in a bottom sheet, and a smart intent view whose work is passed to a SmartIntentController.
 * Listeners bound here forward taps, typing and search text to the presenter, and the picker's
 * sheet callbacks switch its header look and accessibility mode. Shared state decides what works
 * when: messageAdapter is null until initializeMessages, the picker views and bottomSheet exist
 * only after showPicker, and destroy sets the presenter to null.
 */
package com.helpshift.support.adapters;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.helpshift.R;
import com.helpshift.android.common.storage.UriUtil;
import com.helpshift.common.dates.DateFormatProvider;
import com.helpshift.common.exception.ExceptionType;
import com.helpshift.common.exception.PlatformException;
import com.helpshift.conversation.activeconversation.ConversationRenderer;
import com.helpshift.conversation.activeconversation.SmartIntentController;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.HistoryLoadingState;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.conversation.activeconversation.message.input.Input;
import com.helpshift.conversation.activeconversation.message.input.OptionInput;
import com.helpshift.conversation.activeconversation.message.input.TextInput;
import com.helpshift.conversation.smartintent.SmartIntentData;
import com.helpshift.conversation.smartintent.SmartIntentType;
import com.helpshift.delegate.SupportDelegate;
import com.helpshift.support.SupportApi;
import com.helpshift.support.conversations.picker.PickerOptionsAdapter;
import com.helpshift.support.fragments.HSMenuItemType;
import com.helpshift.support.fragments.MenuItemStateHandler;
import com.helpshift.support.util.SnackbarUtil;
import com.helpshift.support.util.StyleUtil;
import com.helpshift.support.widget.AttachmentPickerPopup;
import com.helpshift.ui.picker.OptionUIModel;
import com.helpshift.util.FileUtil;
import com.helpshift.util.IntentUtil;
import com.helpshift.util.KeyboardUtil;
import com.helpshift.util.ServiceLocator;
import com.helpshift.util.StringUtil;
import com.helpshift.util.ViewUtil;
import com.helpshift.views.bottomsheet.BottomSheet;

import java.io.File;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Views looked up at construction live under rootView. The picker views are found later in the
 * sheet's own layout and stay null until the first showPicker.
 */
public class ConversationView implements ConversationRenderer {
    Context context;
    View rootView;
    Window window;
    RecyclerView messageList;
    View replyBoxLayout;
    EditText messageText;
    ImageButton sendButton;
    /**
     * Receives the user actions forwarded from the listeners in this class; destroy sets it to
     * null, which is why most listeners check it first.
     */
    ConversationPresenter presenter;
    MenuItemStateHandler supportFragment;
    /**
     * Owns the smart intent view; the smart intent methods here call it and add keyboard and
     * accessibility handling around it.
     */
    SmartIntentController conversationHandler;
    PickerOptionsAdapter optionsAdapter;
    /**
     * Null until initializeMessages, so the list update methods return early before then.
     */
    ConversationAdapter messageAdapter;
    View newMessageIndicator;
    View jumpContainer;
    View loadingView;
    boolean isTablet;
    boolean showAvatar;
    /**
     * Created once by ensureScrollDecoration, and attached to messageList only while the skip
     * bubble is visible.
     */
    RecyclerView.ItemDecoration scrollItemDecoration;
    ImageButton addAttachmentButton;
    /**
     * Null until options are first shown; dismissAttachmentPicker skips it while null.
     */
    AttachmentPickerPopup attachmentPickerPopup;

    TextView skipBubbleText;
    LinearLayout skipBubble;
    /**
     * Non-null from the build in showPicker until dismissPicker removes the sheet; showPicker,
     * hidePicker and onBackPressed branch on it.
     */
    BottomSheet bottomSheet;
    BottomSheetBehavior bottomSheetBehavior;
    EditText pickerSearchInput;
    View scrollJumpButton;
    TextView errorReplyText;
    TextView expandedHeaderText;
    View collapsedShadow;
    View expandedShadow;
    RecyclerView optionsList;
    ImageView searchButton;
    ImageView clearButton;
    ImageView collapseButton;
    ImageView backButton;
    TextView collapsedHeaderText;
    LinearLayout networkErrorFooter;
    View collapsedHeader;
    View expandedHeader;
    ImageView expandButton;
    View emptyPickerView;
    /**
     * Peek height of the collapsed picker in dp, and the base for the root view's bottom padding
     * while the picker is up.
     */
    private static final int PICKER_HEIGHT_DP = 142;

    /**
     * Stores the given views and finds the reply box, skip bubble, error text and network footer
     * under rootView. The picker views are not looked up here because the sheet's layout is
     * inflated only in showPicker.
     */
    ConversationView(Context context, Window window, RecyclerView messageList, View rootView, View loadingView,
                     final boolean isTablet, final boolean showAvatar, View jumpContainer, View newMessageIndicator,
                     MenuItemStateHandler supportFragment, SmartIntentController conversationHandler,
                     ConversationPresenter conversationPresenter) {
        this.context = context;
        this.isTablet = isTablet;
        this.showAvatar = showAvatar;
        this.window = window;
        this.messageList = messageList;

        // Change animations are turned off so a changed message row is rebound in place without a
        // cross-fade; this applies only when the list's animator is a SimpleItemAnimator.
        RecyclerView.ItemAnimator itemAnimator = this.messageList.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        this.rootView = rootView;

        this.replyBoxLayout = rootView.findViewById(R.id.replyBoxLayout);
        this.messageText = replyBoxLayout.findViewById(R.id.hs__messageText);
        this.sendButton = replyBoxLayout.findViewById(R.id.hs__sendMessageBtn);
        this.addAttachmentButton = replyBoxLayout.findViewById(R.id.hs__addAttachmentBtn);
        // The send icon comes from a theme attribute. mutate gives the button its own drawable
        // state, so the alpha and tint changes in enableSendButton and disableSendButton do not
        // reach other users of the same drawable resource.
        int sendIcon = StyleUtil.getResourceIdFromAttr(context, R.attr.hs__messageSendIcon);
        this.sendButton.setImageDrawable(context.getResources().getDrawable(sendIcon).mutate());
        this.scrollJumpButton = rootView.findViewById(R.id.scroll_jump_button);

        this.loadingView = loadingView;
        this.presenter = conversationPresenter;
        this.supportFragment = supportFragment;
        this.conversationHandler = conversationHandler;
        this.jumpContainer = jumpContainer;
        this.newMessageIndicator = newMessageIndicator;

        this.skipBubbleText = rootView.findViewById(R.id.skipBubbleTextView);
        this.skipBubble = rootView.findViewById(R.id.skipOuterBubble);

        errorReplyText = rootView.findViewById(R.id.errorReplyTextView);
        networkErrorFooter = rootView.findViewById(R.id.networkErrorFooter);

        this.presenter = conversationPresenter;
    }

    /**
     * The new message dot and the spoken description change together, so a screen reader announces
     * a new message only when the dot is visible.
     */
    private void showJumpButton(boolean newMessageIndicatorNeeded) {
        jumpContainer.setVisibility(View.VISIBLE);
        String voiceOverString;
        if (newMessageIndicatorNeeded) {
            newMessageIndicator.setVisibility(View.VISIBLE);
            voiceOverString = context.getString(R.string.hs__jump_button_with_new_message_voice_over);
        } else {
            newMessageIndicator.setVisibility(View.GONE);
            voiceOverString = context.getString(R.string.hs__jump_button_voice_over);
        }
        scrollJumpButton.setContentDescription(voiceOverString);
    }

    private void hideJumpButton() {
        jumpContainer.setVisibility(View.GONE);
        newMessageIndicator.setVisibility(View.GONE);
    }

    /**
     * Called from showPicker right after each sheet is built: it reads the sheet's behavior, finds
     * the picker views in the sheet content, puts the placeholder in both header titles, and tints
     * the icons. The picker view fields used elsewhere are assigned only here.
     */
    private void setupPicker(String placeholder) {
        bottomSheetBehavior = bottomSheet.getBehavior();
        final View sheetView = bottomSheet.getContentView();
        collapsedShadow = sheetView.findViewById(R.id.hs__picker_collapsed_shadow);
        expandedShadow = sheetView.findViewById(R.id.hs__picker_expanded_shadow);
        optionsList = sheetView.findViewById(R.id.hs__optionsList);
        optionsList.setLayoutManager(new LinearLayoutManager(sheetView.getContext(), RecyclerView.VERTICAL, false));

        searchButton = sheetView.findViewById(R.id.hs__picker_action_search);
        clearButton = sheetView.findViewById(R.id.hs__picker_action_clear);
        collapseButton = sheetView.findViewById(R.id.hs__picker_action_collapse);
        backButton = sheetView.findViewById(R.id.hs__picker_action_back);
        pickerSearchInput = sheetView.findViewById(R.id.hs__picker_header_search);
        expandedHeaderText = sheetView.findViewById(R.id.hs__expanded_picker_header_text);
        expandedHeader = sheetView.findViewById(R.id.hs__picker_expanded_header);
        collapsedHeader = sheetView.findViewById(R.id.hs__picker_collapsed_header);
        collapsedHeaderText = sheetView.findViewById(R.id.hs__collapsed_picker_header_text);
        emptyPickerView = sheetView.findViewById(R.id.hs__empty_picker_view);
        expandButton = sheetView.findViewById(R.id.hs__picker_action_expand);

        expandedHeaderText.setText(placeholder);
        collapsedHeaderText.setText(placeholder);

        // The placeholder is the format argument of the voice over string; the same description
        // goes on the collapsed header and on its text, so either focus target reads it.
        String headerCopy = rootView.getResources().getString(R.string.hs__picker_options_expand_header_voice_over, placeholder);
        collapsedHeader.setContentDescription(headerCopy);
        this.collapsedHeaderText.setContentDescription(headerCopy);

        // Recolor the icons appropriately.
        ViewUtil.tintDrawableWithAttr(context, searchButton.getDrawable(), R.attr.hs__expandedPickerIconColor);
        ViewUtil.tintDrawableWithAttr(context, backButton.getDrawable(), R.attr.hs__expandedPickerIconColor);
        ViewUtil.tintDrawableWithAttr(context, collapseButton.getDrawable(), R.attr.hs__expandedPickerIconColor);
        ViewUtil.tintDrawableWithAttr(context, clearButton.getDrawable(), R.attr.hs__expandedPickerIconColor);
        // The expand icon takes the collapsed picker color, while the search, back, collapse and
        // clear icons take the expanded color.
        ViewUtil.tintDrawableWithAttr(context, expandButton.getDrawable(), R.attr.hs__collapsedPickerIconColor);
    }

    /**
     * Builds the decoration only on the first call; later calls keep the same instance, so
     * hideSkipButton and showSkipButton remove exactly the object that was added.
     */
    private void ensureScrollDecoration() {
        if (scrollItemDecoration != null) {
            return;
        }
        scrollItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Rows being removed or not yet bound have no adapter position, and they get no
                // offset.
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                if (childAdapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter != null) {
                    // Visibility is read during each layout pass, so the offset follows the bubble
                    // without building the decoration again.
                    if (skipBubble.getVisibility() == View.VISIBLE) {
                        // Leave room below the last message for the skip bubble.
                        if (childAdapterPosition == adapter.getItemCount() - 1) {
                            // 80 dp is turned into pixels by the screen density; at density 2.0
                            // the last row gets a 160 px bottom offset. Only the bottom edge of
                            // the last row changes.
                            final float bottomOffsetDp = 80.0f;
                            outRect.set(outRect.left, outRect.top, outRect.right, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomOffsetDp, parent.getContext().getResources().getDisplayMetrics()));
                        }
                    }
                }
            }
        };
    }

    @Override
    public void showReplyValidationError(int errorTypes) {
        // Any orientation other than landscape, including an undefined one, takes the inline text
        // path.
        boolean isLandScape = rootView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int stringId = 0;
        Resources resources = context.getResources();
        String errorMessage = "";
        switch (errorTypes) {
            case 1:
                errorMessage = resources.getString(R.string.hs__conversation_detail_error);
                break;
            case 2:
                stringId = isLandScape ? R.string.hs__landscape_email_input_validation_error : R.string.hs__email_input_validation_error;
                errorMessage = stringId != 0 ? resources.getString(stringId) : "";
                break;
            case 3:
                stringId = isLandScape ? R.string.hs__landscape_number_input_validation_error : R.string.hs__number_input_validation_error;
                errorMessage = stringId != 0 ? resources.getString(stringId) : "";
                break;
            case 4:
                stringId = isLandScape ? R.string.hs__landscape_date_input_validation_error : R.string.hs__date_input_validation_error;
                errorMessage = stringId != 0 ? resources.getString(stringId) : "";
                break;
        }
        if (isLandScape) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(rootView.getContext());
            alertDialog.setTitle(resources.getString(R.string.hs__landscape_input_validation_dialog_title));
            alertDialog.setCancelable(true);
            alertDialog.setMessage(errorMessage);
            // OK only cancels the dialog; nothing is reported back to the presenter.
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialog.create().show();
        } else {
            errorReplyText.setText(errorMessage);
            errorReplyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onOptionInputChanged(OptionInput optionInput) {
        if (optionInput == null) {
            setDefaultTextInput();
            return;
        }

        hideReplyFooter();
        hideKeyboard();
        applyListPadding();
    }

    @Override
    public void showSmartIntentView(SmartIntentData smartIntentData) {
        hideKeyboard();
        conversationHandler.show(smartIntentData);
    }

    /**
     * Keeps the header look in step with the sheet. While it settles, the expanded look shows past
     * half travel and the collapsed look below it. When it comes to rest in the collapsed or
     * expanded state, the matching look is set; other states, such as dragging or hidden, change
     * nothing here.
     */
    private void addSheetCallback() {
        bottomSheet.addCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheetView, float slideOffset) {
                // slideOffset runs from 0 at peek height to 1 at full expansion; while settling,
                // 0.7 gives the expanded headers and 0.3 the collapsed ones. Offsets reported
                // during a user drag are ignored.
                if (slideOffset > 0.5 && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
                    showExpandedPicker();
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
                    showCollapsedPicker();
                }
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheetView, int newState) {
                if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    showCollapsedPicker();
                } else if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                    showExpandedPicker();
                }
            }
        });
    }

    /**
     * Resets the picker to its collapsed look: a shadow with a bottom-to-top gradient, the options
     * list shown, search closed and its text cleared, and the conversation made accessible again.
     * hidePickerSearch also closes the keyboard and turns dragging back on.
     */
    private void showCollapsedPicker() {
        collapsedShadow.setVisibility(View.VISIBLE);
        ViewUtil.setGradientBackground(collapsedShadow,
                ContextCompat.getColor(context, R.color.hs__color_40000000), 0,
                GradientDrawable.Orientation.BOTTOM_TOP);
        showOptionsList();
        hidePickerSearch();
        collapsedHeader.setVisibility(View.VISIBLE);
        expandedHeader.setVisibility(View.GONE);
        // The peeked part of the sheet then starts with the first option.
        optionsList.scrollToPosition(0);
        enableAccessibility();
    }

    public void setSmartIntentHeading(String heading) {
        conversationHandler.setHeading(heading);
    }

    /**
     * Ignored until initializeMessages has created the adapter.
     */
    public void setHistoryLoadingState(HistoryLoadingState historyLoadingState) {
        if (messageAdapter != null) {
            messageAdapter.setHistoryLoadingState(historyLoadingState);
        }
    }

    public void setScrollJumpButtonVisible(boolean show, boolean newMessageIndicatorNeeded) {
        if (show) {
            showJumpButton(newMessageIndicatorNeeded);
        } else {
            hideJumpButton();
        }
    }

    /**
     * Expanded look: the collapsed shadow goes, the expanded header shows with a top-to-bottom
     * gradient shadow, and the conversation root and its descendants are hidden from accessibility
     * services until showCollapsedPicker or a hide re-enables them.
     */
    private void showExpandedPicker() {
        collapsedShadow.setVisibility(View.GONE);
        ViewUtil.setGradientBackground(expandedShadow,
                ContextCompat.getColor(context, R.color.hs__color_40000000), 0,
                GradientDrawable.Orientation.TOP_BOTTOM);
        expandedHeader.setVisibility(View.VISIBLE);
        collapsedHeader.setVisibility(View.GONE);
        hideFromAccessibility();
    }

    @Override
    public void updatePickerOptions(List<OptionUIModel> options) {
        if (optionsAdapter != null) {
            showOptionsList();
            optionsAdapter.updateOptions(options);
        }
    }

    @Override
    public void showPicker(List<OptionUIModel> options, String placeHolder, boolean showSkipButton, String skipButtonText) {
        if (bottomSheet != null) {
            updateSkipBubble(showSkipButton, skipButtonText);
            return;
        }

        final boolean isTablet = StyleUtil.isTablet(rootView.getContext());
        // Tablets get a sheet at 80% of the width; phones get the full width.
        final float resizePercentage = isTablet ? .80f : 1f;

        bottomSheet = new BottomSheet.Builder(window)
                .setContentLayout(R.layout.hs__picker_layout)
                .setReferenceView(messageList)
                .enableDimAnimation(true)
                .setWidthRatio(resizePercentage)
                .build();

        setupPicker(placeHolder);
        // 142 dp as pixels, e.g. 284 px at density 2.0.
        bottomSheetBehavior.setPeekHeight((int) ViewUtil.dpToPx(context, PICKER_HEIGHT_DP));
        // The presenter is handed to the adapter; option taps are not handled in this class.
        optionsAdapter = new PickerOptionsAdapter(options, presenter);
        optionsList.setAdapter(optionsAdapter);
        ViewUtil.setGradientBackground(collapsedShadow,
                ContextCompat.getColor(context, R.color.hs__color_40000000), 0,
                GradientDrawable.Orientation.BOTTOM_TOP);
        hideReplyFooter();
        updateSkipBubble(showSkipButton, skipButtonText);
        hideKeyboard();
        // computeBottomPadding returns dp, and setBottomPadding converts them to pixels.
        int bottomPadding = computeBottomPadding(isTablet, PICKER_HEIGHT_DP);
        setBottomPadding(rootView, bottomPadding);
        // Listeners and the sheet callback are bound only for a newly built sheet, so each sheet
        // gets one set.
        bindPickerListeners();
        addSheetCallback();
        showOptionsList();
        bottomSheet.show();
    }

    @Override
    public boolean onBackPressed() {
        if (bottomSheet != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }

    /**
     * Skipped when no menu item handler was given to the constructor.
     */
    private void notifyMenuItem(HSMenuItemType item, boolean enabled) {
        if (supportFragment != null) {
            supportFragment.updateMenuItemVisibility(item, enabled);
        }
    }

    /**
     * Shows the options list and hides the empty view, the reverse of showEmptyPicker; the isShown
     * checks skip visibility changes that look unneeded.
     */
    private void showOptionsList() {
        if (emptyPickerView.isShown()) {
            emptyPickerView.setVisibility(View.GONE);
        }
        if (!optionsList.isShown()) {
            optionsList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEmptyPickerView() {
        showEmptyPicker();
    }

    /**
     * Stays until updatePickerOptions or showCollapsedPicker switches the body back to the list.
     */
    private void showEmptyPicker() {
        if (!emptyPickerView.isShown()) {
            emptyPickerView.setVisibility(View.VISIBLE);
        }
        if (optionsList.isShown()) {
            optionsList.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the reference makes the next showPicker build a new sheet and makes hidePicker and
     * onBackPressed do nothing. The picker view fields still point at the removed sheet's views
     * until the next setupPicker.
     */
    void dismissPicker() {
        this.bottomSheet.remove();
        this.bottomSheet = null;
    }

    /**
     * importantForAccessibility applies only from API 19, so older devices skip both steps. The
     * presenter is given the same mode value.
     */
    private void hideFromAccessibility() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (this.rootView != null) {
                this.rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                this.presenter.updateAccessibilityMode(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * Reverses hideFromAccessibility by setting the root to AUTO and resetting the presenter's
     * mode. It runs when the picker collapses or hides, when smart intent is hidden or not
     * expanded, and on destroy through hidePicker.
     */
    private void enableAccessibility() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (this.rootView != null) {
                this.rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                this.presenter.resetAccessibilityMode();
            }
        }
    }

    /**
     * Sets the skip bubble visibility, copy and click callback based on the state of the response.
     *
     * @param defaultSkipButton if set, the skip bubble is hidden
     * @param skipButtonText    the copy to display on the skip button
     */
    private void updateSkipBubble(boolean defaultSkipButton, String skipButtonText) {
        // An empty text also hides the bubble. Otherwise the picker's click handler replaces any
        // handler that setupTextInput had bound.
        if (defaultSkipButton || StringUtil.isEmpty(skipButtonText)) {
            hideSkipButton();
        } else {
            bindSkipBubbleRetry();
            skipBubbleText.setText(skipButtonText);
            showSkipButton();
        }
    }

    /**
     * Sets the reply input state.
     *
     * @param inputType Null when the default reply input is shown, else the input to render.
     */
    private void setReplyInput(Input inputType) {
        // A null input gives the plain reply box: no label, free text keyboard, chat hint and no
        // skip bubble. A TextInput sets the box up from its fields. Any other Input type leaves
        // the box as it was and only pads the list.
        if (inputType == null) {
            applyListPadding();
            replyBoxLayout.setVisibility(View.VISIBLE);
            LinearLayout replyBoxLabelLayout = rootView.findViewById(R.id.replyBoxLabelLayout);
            replyBoxLabelLayout.setVisibility(View.GONE);

            // Undoes a previous date input (keyboard 4), which made the field non-focusable by
            // touch and opened the date dialog on tap.
            messageText.setFocusableInTouchMode(true);
            messageText.setOnClickListener(null);
            setDefaultTextInput();
            hideSkipButton();
            return;
        }
        if (inputType instanceof TextInput) {
            setupTextInput((TextInput) inputType);
        }
        applyListPadding();
    }

    /**
     * Computes the bottom padding of the root view while the picker is shown.
     *
     * @param isTablet     whether the sheet is shown at reduced width
     * @param heightInDp   height of the sheet in dp
     * @return bottom padding for the root view
     */
    private int computeBottomPadding(boolean isTablet, int heightInDp) {
        // Phone, with both flags false: 142 - (4 * 2 + 6) = 128 dp. Tablet, with both true: 142 -
        // 0 = 142, then 142 - 4 = 138 dp.
        final int buffer = 4; // dp
        // The subtraction reads the isTablet field set in the constructor; the last step reads the
        // parameter.
        int bottomPadding = heightInDp - (this.isTablet ? 0 : buffer * 2 + 6);
        return isTablet ? bottomPadding - buffer : bottomPadding;
    }

    /**
     * setBottomPadding resets the bottom padding of the given view.
     */
    private void setBottomPadding(View view, int bottomPadding) {
        // Keeps left, top and right padding and changes only the bottom, given in dp; e.g. 128 dp
        // at density 2.0 becomes 256 px. hidePicker passes 0 to remove it.
        int oldPaddingStart = view.getPaddingLeft();
        int oldPaddingEnd = view.getPaddingRight();
        int oldPaddingTop = view.getPaddingTop();
        bottomPadding = (int) ViewUtil.dpToPx(context, bottomPadding);

        view.setPadding(oldPaddingStart, oldPaddingTop, oldPaddingEnd, bottomPadding);
    }

    /**
     * Hides the search input, gets rid of its content
     * and restores the picker headers as well as the action buttons
     */
    void hidePickerSearch() {
        pickerSearchInput.setVisibility(View.GONE);
        expandedHeaderText.setVisibility(View.VISIBLE);
        // Clearing the text fires the search watcher, so the presenter receives an empty query.
        pickerSearchInput.setText("");
        backButton.setVisibility(View.GONE);
        collapseButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        // Hide the keyboard if there's one shown.
        hideKeyboard();
        // Dragging was turned off when search opened, and it is turned back on here.
        this.bottomSheet.setDraggable(true);
    }

    private void bindPickerListeners() {
        // Each text change, including the empty text left by clearing, is sent to the presenter as
        // the search query.
        pickerSearchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    presenter.onSearchQueryChanged(s.toString());
                }
            }
        });
        pickerSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only closes the keyboard, because the query was already sent
                // while it was typed. Other actions are not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        // Opening search swaps the title for the input and the collapse button for back, shows the
        // keyboard, and makes the sheet non-draggable until hidePickerSearch.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerSearchInput.setVisibility(View.VISIBLE);
                expandedHeaderText.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                pickerSearchInput.requestFocus();
                bottomSheet.setDraggable(false);
                collapseButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                KeyboardUtil.showKeyboard(context, pickerSearchInput);
                bottomSheet.setDraggable(false);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePickerSearch();
            }
        });
        // Clearing sends an empty query through the watcher. The button hides itself, and the
        // presenter can show it again through showPickerClearButton.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerSearchInput.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing leads to the STATE_COLLAPSED callback, which restores the collapsed
                // look and closes search.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                hideKeyboard();
            }
        });
        collapsedHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding leads to the sheet callback, which switches to the expanded header.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    @Override
    public void setSendButtonEnabled(boolean enabled) {
        if (enabled) {
            enableSendButton();
        } else {
            disableSendButton();
        }
    }

    @Override
    public void hideReplyValidationError() {
        errorReplyText.setVisibility(View.GONE);
    }

    @Override
    public void hidePickerClearButton() {
        if (clearButton.isShown()) {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPickerClearButton() {
        if (!clearButton.isShown()) {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the reply box for one text input: touch focus, label row, hint, keyboard type and
     * skip bubble, then shows the box.
     */
    private void setupTextInput(TextInput textInput) {
        messageText.setFocusableInTouchMode(true);
        messageText.setOnClickListener(null);
        // Label row is shown only for a non-empty label, and hidden for an empty one, so an earlier
        // label does not stay.
        LinearLayout replyBoxLabelLayout = rootView.findViewById(R.id.replyBoxLabelLayout);
        if (!TextUtils.isEmpty(textInput.label)) {
            replyBoxLabelLayout.setVisibility(View.VISIBLE);
            ((TextView) replyBoxLayout.findViewById(R.id.replyFieldLabel)).setText(textInput.label);
        } else {
            replyBoxLabelLayout.setVisibility(View.GONE);
        }

        // A null or empty placeholder becomes an empty hint and replaces any earlier hint.
        String replyHint = TextUtils.isEmpty(textInput.placeholder) ? "" : textInput.placeholder;
        messageText.setHint(replyHint);

        // Keyboard types 0 and unknown values get the plain text keyboard of type 1, and keep the
        // input's placeholder.
        int inputType;
        switch (textInput.keyboard) {
            case 0:
            default:
            case 1:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;

            case 2:
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;

            case 3:
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                break;

            case 4:
                // Date input: inputType 0 blocks typing, the keyboard is closed, and a tap opens
                // the date dialog, whose choice is written into the field.
                inputType = 0;
                hideKeyboard();
                messageText.setFocusableInTouchMode(false);
                messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createDatePicker().show();
                    }
                });
                break;
        }
        messageText.setInputType(inputType);

        // Add the skip bubble if skipping is allowed.
        if (!textInput.required && !TextUtils.isEmpty(textInput.skipLabel)) {
            // Skipping needs both an optional input and a skip label; a tap on the bubble goes to
            // presenter.onSkipClick.
            bindSkipBubbleClick();
            skipBubbleText.setText(textInput.skipLabel);
            showSkipButton();
        } else {
            hideSkipButton();
        }

        replyBoxLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Writing and reading use the same pattern, so a date picked earlier reopens the dialog at
     * that day. An empty field, or text that does not parse, opens it at the current date.
     */
    DatePickerDialog createDatePicker() {
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months start at 0, as the dialog's monthOfYear does, so the value
                // passes through unchanged; the time of day stays the current one, which the
                // pattern leaves out.
                calendar.set(year, monthOfYear, dayOfMonth);
                String dateString = DateFormatProvider.getFormatter("EEEE, MMMM dd, yyyy",
                        ServiceLocator.getInstance().getLocaleProvider().getLocale()).format(calendar.getTime());
                messageText.setText(dateString);
            }
        };
        Calendar calendar = Calendar.getInstance();
        try {
            String previousDate = messageText.getText().toString();
            if (!StringUtil.isEmpty(previousDate)) {
                calendar.setTime(DateFormatProvider.getFormatter("EEEE, MMMM dd, yyyy",
                        ServiceLocator.getInstance().getLocaleProvider().getLocale()).parse(previousDate));
            }
        } catch (ParseException ignore) {
            // Fall back to today's date.
        }
        return new DatePickerDialog(rootView.getContext(), dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public boolean isReplyFooterVisible() {
        return replyBoxLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void notifyItemsChanged(int start, int itemCount) {
        if (messageAdapter == null) {
            return;
        }
        if (start == 0 && itemCount == messageAdapter.getMessageCount()) {
            messageAdapter.notifyDataSetChanged();
        } else {
            messageAdapter.onItemsChanged(start, itemCount);
        }
    }

    @Override
    public void notifyItemsRemoved(int start, int itemCount) {
        if (messageAdapter == null) {
            return;
        }
        messageAdapter.onItemsRemoved(start, itemCount);
    }

    @Override
    public void notifyItemsInserted(int start, int itemCount) {
        if (messageAdapter == null) {
            return;
        }
        messageAdapter.onItemsInserted(start, itemCount);
    }

    @Override
    public void launchAttachment(String filePath, final String mimeType) {
        if (UriUtil.isContentUri(filePath)) {
            final Uri uri = Uri.parse(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, mimeType);
            openUriAttachment(intent, uri);
        } else {
            File file = FileUtil.getFileFromPath(filePath);
            if (file != null) {
                Intent attachmentIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    attachmentIntent = IntentUtil.createFileViewIntent(context, file, mimeType);
                } else {
                    attachmentIntent = new Intent(Intent.ACTION_VIEW);
                    attachmentIntent.setDataAndType(Uri.fromFile(file), mimeType);
                }
                openFileAttachment(attachmentIntent, file);
            } else {
                showErrorView(PlatformException.FILE_NOT_FOUND);
            }
        }
    }

    @Override
    public void launchFile(String filePath, String mimeType) {
        final File file = FileUtil.getFileFromPath(filePath);
        if (file != null) {
            Intent attachmentIntent = IntentUtil.createFileViewIntent(context, file, mimeType);
            openFileAttachment(attachmentIntent, file);
        } else {
            showErrorView(PlatformException.FILE_NOT_FOUND);
        }
    }

    /**
     * Starting the viewer fails when no app handles the intent; then a registered delegate
     * receives the file, and without one an error snackbar is shown.
     */
    private void openFileAttachment(Intent attachmentIntent, final File file) {
        try {
            context.startActivity(attachmentIntent);
        } catch (Exception ex) {
            if (ServiceLocator.getInstance().getDelegateHandler().isDelegateRegistered()) {
                ServiceLocator.getInstance().getDelegateHandler().displayAttachmentFile(file);
            } else {
                showErrorView(PlatformException.NO_APPS_FOR_OPENING_ATTACHMENT);
            }
        }
    }

    /**
     * Same fallback for a content URI, except the registered delegate must also implement
     * SupportApi.AttachmentDelegate to receive the Uri.
     */
    private void openUriAttachment(Intent attachmentIntent, final Uri uri) {
        try {
            context.startActivity(attachmentIntent);
        } catch (Exception ex) {
            if (ServiceLocator.getInstance().getDelegateHandler().isDelegateRegistered()) {
                SupportDelegate delegate = ServiceLocator.getInstance().getDelegateHandler().getDelegate();
                if (delegate instanceof SupportApi.AttachmentDelegate) {
                    ((SupportApi.AttachmentDelegate) delegate).displayAttachment(uri);
                } else {
                    showErrorView(PlatformException.NO_APPS_FOR_OPENING_ATTACHMENT);
                }
            } else {
                showErrorView(PlatformException.NO_APPS_FOR_OPENING_ATTACHMENT);
            }
        }
    }

    @Override
    public void scrollToBottom() {
        if (messageAdapter == null) {
            return;
        }
        final int itemCount = messageAdapter.getItemCount();
        if (itemCount > 0) {
            messageList.scrollToPosition(itemCount - 1);
        }
    }

    @Override
    public void showAgentTypingIndicator() {
        if (messageAdapter != null) {
            messageAdapter.setAgentTypingIndicatorVisible(true);
        }
    }

    @Override
    public void hideAgentTypingIndicator() {
        if (messageAdapter != null) {
            messageAdapter.setAgentTypingIndicatorVisible(false);
        }
    }

    /**
     * A footer state other than NONE closes the keyboard before the adapter shows it; nothing
     * happens while there is no adapter.
     */
    public void setConversationFooterState(ConversationFooterState state) {
        if (messageAdapter != null) {
            if (state != ConversationFooterState.NONE) {
                hideKeyboard();
            }
            messageAdapter.setConversationFooterState(state);
        }
    }

    public void refreshConversationAdapter() {
        if (messageAdapter != null) {
            messageAdapter.refresh();
        }
    }

    @Override
    public void refreshMessageList() {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(context, messageText);
    }

    @Override
    public void showKeyboard() {
        KeyboardUtil.showKeyboard(context, messageText);
    }

    @Override
    public void initializeMessages(List<MessageDM> messages) {
        messageAdapter = new ConversationAdapter(context, messages, showAvatar, presenter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(messageAdapter);
    }

    @Override
    public void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri urlAction = Uri.parse(url);
        i.setData(urlAction);
        try {
            context.startActivity(i);
        } catch (Exception ex) {
            showErrorView(PlatformException.NO_APPS_FOR_OPENING_ATTACHMENT);
        }
    }

    @Override
    public void openUrlWithOrigin(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("origin", "helpshift");
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            showErrorView(PlatformException.NO_APPS_FOR_OPENING_ATTACHMENT);
        }
    }

    @Override
    public void enableSendButton() {
        sendButton.setEnabled(true);
        StyleUtil.setImageAlpha(sendButton, 255);
        StyleUtil.tintSendButtonIcon(context, sendButton.getDrawable(), true);
    }

    @Override
    public void disableSendButton() {
        sendButton.setEnabled(false);
        int alpha = StyleUtil.getIntFromAttr(context, R.attr.hs__reply_button_disabled_alpha);
        StyleUtil.setImageAlpha(sendButton, alpha);
        StyleUtil.tintSendButtonIcon(context, sendButton.getDrawable(), false);
    }

    @Override
    public String getReply() {
        return messageText.getText().toString();
    }

    public void setSmartIntentAutoFocus(boolean autoFocus) {
        conversationHandler.setAutoFocus(autoFocus);
    }

    @Override
    public void setReply(String draft) {
        messageText.setText(draft);
        messageText.setSelection(messageText.getText().length());
    }

    @Override
    public void handleAction() {
        if (presenter != null) {
            presenter.handleAction();
        }
    }

    @Override
    public void updateSmartIntentView(SmartIntentType smartIntentType) {
        conversationHandler.update(smartIntentType);
        if (conversationHandler.isExpanded()) {
            hideFromAccessibility();
        } else {
            enableAccessibility();
        }
    }

    @Override
    public void showSmartIntentReplyView() {
        conversationHandler.showReplyView();
    }

    @Override
    public void hideSmartIntentView() {
        hideKeyboard();
        conversationHandler.hide(true);
        enableAccessibility();
    }

    @Override
    public void resetSmartIntentView() {
        conversationHandler.reset();
    }

    @Override
    public void hidePicker(boolean animated) {
        // Does nothing without a built sheet. When animated, the sheet slides to hidden, and
        // removal waits for the STATE_HIDDEN callback, so bottomSheet stays non-null until then.
        // Otherwise it is removed at once.
        if (bottomSheetBehavior != null && bottomSheet != null) {
            if (animated) {
                bottomSheetBehavior.setHideable(true);
                this.bottomSheet.removeDimView();
                this.bottomSheet.addCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    }

                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismissPicker();
                        }
                    }
                });
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                dismissPicker();
            }
            enableAccessibility();
            hideKeyboard();
            setBottomPadding(rootView, 0);
            hideSkipButton();
        }
    }

    @Override
    public void hideReplyFooter() {
        messageList.setPadding(0, 0, 0, 0);
        replyBoxLayout.setVisibility(View.GONE);
        hideSkipButton();
        dismissAttachmentPicker();
    }

    private void dismissAttachmentPicker() {
        if (attachmentPickerPopup != null) {
            attachmentPickerPopup.dismiss();
        }
    }

    @Override
    public void updateReplyFooter(boolean isReplyEnabled, Input input) {
        if (isReplyEnabled) {
            setReplyInput(input);
        } else {
            hideReplyFooter();
        }
    }

    public void updateSmartIntentButtons(boolean back, boolean dismiss) {
        conversationHandler.updateButtons(back, dismiss);
    }


    @Override
    public void updateServerRequestStates(Map<String, Boolean> serverRequestMap) {
        presenter.updateServerRequestStates(serverRequestMap);
    }

    @Override
    public void initializeReplyFooterListeners() {
        messageText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (presenter != null) {
                    presenter.onTextChanged(s, start, before, count);
                }
            }
        });

        messageText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send key goes through the send button's click listener, so it reaches the
                // same presenter call. Returning false lets the default editor action handling
                // continue.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton.performClick();
                }
                return false;
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onSendButtonClick();
                }
            }
        });
        addAttachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onAddAttachmentButtonClick();
                }
            }
        });
    }

    @Override
    public void setAttachmentButtonVisible(boolean enabled) {
        if (enabled) {
            addAttachmentButton.setVisibility(View.VISIBLE);
            notifyMenuItem(HSMenuItemType.SCREENSHOT_ATTACHMENT, true);
        } else {
            // Hiding the button also closes any open attachment popup and disables the screenshot
            // menu item. Showing it enables that item again.
            addAttachmentButton.setVisibility(View.GONE);
            dismissAttachmentPicker();
            notifyMenuItem(HSMenuItemType.SCREENSHOT_ATTACHMENT, false);
        }
        // setInputPadding adds start padding to the field only when the button is hidden.
        setInputPadding(enabled);
    }

    @Override
    public void showAttachmentPickerOptions(List<Integer> items) {
        // Each call builds a new popup and keeps only the latest, which is the one
        // dismissAttachmentPicker closes.
        attachmentPickerPopup = new AttachmentPickerPopup(context);
        attachmentPickerPopup.setListener(new AttachmentPickerPopup.Listener() {
            @Override
            public void onItemSelected(int optionId) {
                presenter.onAttachmentOptionSelected(optionId);
            }
        });
        // The popup is anchored to the attachment button and lists the given option ids.
        attachmentPickerPopup.show(addAttachmentButton, items);
    }

    @Override
    public void hideSkipButton() {
        skipBubble.setVisibility(View.GONE);
        messageList.removeItemDecoration(scrollItemDecoration);
    }

    @Override
    public void showNetworkErrorFooter(int errorType) {
        networkErrorFooter.setVisibility(View.VISIBLE);
        TextView textView = networkErrorFooter.findViewById(R.id.networkErrorFooterText);
        ProgressBar progressBar = networkErrorFooter.findViewById(R.id.networkErrorProgressBar);
        ImageView iconView = networkErrorFooter.findViewById(R.id.networkErrorIcon);
        iconView.setVisibility(View.VISIBLE);
        ViewUtil.setTintedImage(context, iconView, R.drawable.hs__network_error, R.attr.hs__errorTextColor);
        progressBar.setVisibility(View.GONE);

        Resources resources = context.getResources();
        switch (errorType) {
            case 1:
                textView.setText(resources.getString(R.string.hs__no_internet_error));
                break;
            case 2:
                textView.setText(resources.getString(R.string.hs__network_reconnecting_error));
                iconView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void hideNetworkErrorFooter() {
        networkErrorFooter.setVisibility(View.GONE);
    }

    @Override
    public void showCsatSubmittedToast() {
        SnackbarUtil.showSnackbar(rootView, context.getResources().getString(R.string.hs__csat_submit_toast), 0);
    }

    @Override
    public void destroy() {
        // Removes the picker at once: the animated dismissal would run the sheet's callbacks, which
        // reach the presenter, after it is cleared. The message adapter stops forwarding, and the
        // presenter is cleared last; the reply listeners and skip bubble handlers check for null.
        hidePicker(false);
        conversationHandler.hide(false);
        dismissAttachmentPicker();
        if (messageAdapter != null) {
            messageAdapter.unregisterMessageListener();
        }
        this.presenter = null;
    }

    @Override
    public void showErrorView(ExceptionType exception) {
        SnackbarUtil.showErrorSnackbar(exception, rootView);
    }

    /**
     * Bound for text inputs; bindSkipBubbleRetry replaces it when the picker shows the bubble. The
     * presenter check covers taps after destroy.
     */
    private void bindSkipBubbleClick() {
        skipBubbleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onSkipClick();
                }
            }
        });
    }

    /**
     * A tap sends a null option with true to the presenter.
     */
    private void bindSkipBubbleRetry() {
        skipBubbleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onOptionSelected(null, true);
                }
            }
        });
    }

    @Override
    public void showSkipButton() {
        ViewUtil.tintDrawableWithAttr(
                rootView.getContext(), this.skipBubbleText.getBackground(),
                R.attr.hs__selectableOptionColor);
        ViewUtil.tintDrawableWithAttr(
                rootView.getContext(), this.skipBubble.getBackground(),
                android.R.attr.windowBackground);
        skipBubble.setVisibility(View.VISIBLE);
        this.messageList.removeItemDecoration(scrollItemDecoration);
        ensureScrollDecoration();
        this.messageList.addItemDecoration(scrollItemDecoration);
    }

    /**
     * Plain text keyboard with sentence caps and multiple lines, and the default chat hint.
     */
    private void setDefaultTextInput() {
        this.messageText.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        this.messageText.setHint(R.string.hs__chat_hint);
    }

    protected void applyListPadding() {
        // 12 dp at the bottom of the list, e.g. 24 px at density 2.0; hideReplyFooter sets it back
        // to 0.
        int listPaddingDp = 12;
        final int listPadding = (int) ViewUtil.dpToPx(context, listPaddingDp);
        messageList.setPadding(0, 0, 0, listPadding);
    }

    /**
     * Adds start padding to the reply field when the attachment button is hidden.
     *
     * @param shouldApply whether the attachment button is shown
     */
    private void setInputPadding(boolean shouldApply) {
        int padding = 0;
        if (!shouldApply) {
            padding = (int) context.getResources().
                    getDimension(R.dimen.activity_horizontal_margin_medium);
        }
        // Top, end and bottom padding are set to 0 in both cases.
        messageText.setPadding(padding, 0, 0, 0);
    }

    @Override
    public String getSmartIntentUserInput() {
        return conversationHandler.getUserInput();
    }

    @Override
    public void setLoadingViewVisible(boolean show) {
        if (show) {
            hideKeyboard();
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAutoFocusChanged(boolean autoFocus) {
        if (!autoFocus) {
            hidePicker(true);
            conversationHandler.hide(false);
        }
    }

    @Override
    public void requestReplyFieldFocus() {
        messageText.requestFocus();
    }

}
