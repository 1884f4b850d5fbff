// Stand-in for the Helpshift SDK (not served): a message type the conversation adapter names.
package com.helpshift.conversation.activeconversation.message;

public class k extends MessageDM {
    public k(String body, boolean isAdminMessage) {
        super(body, isAdminMessage);
    }
}
