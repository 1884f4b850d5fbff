// Stand-in for the Helpshift SDK (not served): a message of the conversation, with its text and
// whether the agent (admin) or the user wrote it.
package com.helpshift.conversation.activeconversation.message;

public class MessageDM {
    public final String body;
    public final boolean isAdminMessage;

    public MessageDM(String body, boolean isAdminMessage) {
        this.body = body;
        this.isAdminMessage = isAdminMessage;
    }
}
