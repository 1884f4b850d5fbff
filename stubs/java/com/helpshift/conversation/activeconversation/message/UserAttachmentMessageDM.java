// Stand-in for the Helpshift SDK (not served): a message type the conversation adapter names.
package com.helpshift.conversation.activeconversation.message;

public class UserAttachmentMessageDM extends MessageDM {
    public UserAttachmentMessageDM(String body) {
        super(body, false);
    }
}
