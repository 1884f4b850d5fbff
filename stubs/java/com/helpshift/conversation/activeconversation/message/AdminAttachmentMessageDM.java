// Stand-in for the Helpshift SDK (not served): a message type the conversation adapter names.
package com.helpshift.conversation.activeconversation.message;

public class AdminAttachmentMessageDM extends MessageDM {
    public AdminAttachmentMessageDM(String body) {
        super(body, true);
    }
}
