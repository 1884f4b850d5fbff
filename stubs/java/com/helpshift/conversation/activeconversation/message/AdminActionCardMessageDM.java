// Stand-in for the Helpshift SDK (not served): a message type the conversation adapter names.
package com.helpshift.conversation.activeconversation.message;

public class AdminActionCardMessageDM extends MessageDM {
    public AdminActionCardMessageDM(String body) {
        super(body, true);
    }
}
