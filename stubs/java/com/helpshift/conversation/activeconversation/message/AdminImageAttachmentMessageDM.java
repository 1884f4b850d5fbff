// Stand-in for the Helpshift SDK (not served): a message type the conversation adapter names.
package com.helpshift.conversation.activeconversation.message;

public class AdminImageAttachmentMessageDM extends MessageDM {
    public AdminImageAttachmentMessageDM(String body) {
        super(body, true);
    }
}
