// Stand-in for the Helpshift SDK (not served): what the footer row after the messages shows.
package com.helpshift.conversation.activeconversation.message;

public enum ConversationFooterState {
    NONE,
    CONVERSATION_ENDED_MESSAGE,
    START_NEW_CONVERSATION
}
