// Stand-in for the Helpshift SDK (not served): the conversation screen's renderer, as ConversationView implements it.
package com.helpshift.conversation.activeconversation;

import com.helpshift.common.exception.ExceptionType;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.conversation.activeconversation.message.input.Input;
import com.helpshift.conversation.activeconversation.message.input.OptionInput;
import com.helpshift.conversation.smartintent.SmartIntentData;
import com.helpshift.conversation.smartintent.SmartIntentType;
import com.helpshift.ui.picker.OptionUIModel;

import java.util.List;
import java.util.Map;

public interface ConversationRenderer {
    void showReplyValidationError(int errorTypes);

    void onOptionInputChanged(OptionInput optionInput);

    void showSmartIntentView(SmartIntentData smartIntentData);

    void updatePickerOptions(List<OptionUIModel> options);

    void showPicker(List<OptionUIModel> options, String placeHolder, boolean showSkipButton, String skipButtonText);

    boolean onBackPressed();

    void showEmptyPickerView();

    void setSendButtonEnabled(boolean enabled);

    void hideReplyValidationError();

    void hidePickerClearButton();

    void showPickerClearButton();

    boolean isReplyFooterVisible();

    void notifyItemsChanged(int start, int itemCount);

    void notifyItemsRemoved(int start, int itemCount);

    void notifyItemsInserted(int start, int itemCount);

    void launchAttachment(String filePath, String mimeType);

    void launchFile(String filePath, String mimeType);

    void scrollToBottom();

    void showAgentTypingIndicator();

    void hideAgentTypingIndicator();

    void refreshMessageList();

    void hideKeyboard();

    void showKeyboard();

    void initializeMessages(List<MessageDM> messages);

    void openUrl(String url);

    void openUrlWithOrigin(String url);

    void enableSendButton();

    void disableSendButton();

    String getReply();

    void setReply(String draft);

    void handleAction();

    void updateSmartIntentView(SmartIntentType smartIntentType);

    void showSmartIntentReplyView();

    void hideSmartIntentView();

    void resetSmartIntentView();

    void hidePicker(boolean skipStartDownDismissPicker);

    void hideReplyFooter();

    void updateReplyFooter(boolean isReplyEnabled, Input input);

    void updateServerRequestStates(Map<String, Boolean> serverRequestMap);

    void initializeReplyFooterListeners();

    void setAttachmentButtonVisible(boolean enabled);

    void showAttachmentPickerOptions(List<Integer> items);

    void hideSkipButton();

    void showNetworkErrorFooter(int errorType);

    void hideNetworkErrorFooter();

    void showCsatSubmittedToast();

    void destroy();

    void showErrorView(ExceptionType exception);

    void showSkipButton();

    String getSmartIntentUserInput();

    void setLoadingViewVisible(boolean show);

    void onAutoFocusChanged(boolean autoFocus);

    void requestReplyFieldFocus();
}
