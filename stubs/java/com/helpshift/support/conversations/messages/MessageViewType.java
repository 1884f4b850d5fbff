// Stand-in for the Helpshift SDK (not served): the conversation list's view types, by key.
package com.helpshift.support.conversations.messages;

public enum MessageViewType {
    USER_MESSAGE(1),
    ADMIN_MESSAGE(2),
    AGENT_TYPING_FOOTER(3),
    CONVERSATION_FOOTER(4),
    HISTORY_LOADING_VIEW(5);

    public final int key;

    MessageViewType(int key) {
        this.key = key;
    }
}
