// Stand-in for the Helpshift SDK (not served): the listener the conversation adapter hands every
// click and action of its rows to.
package com.helpshift.support.conversations.messages;

import android.view.ContextMenu;

import com.helpshift.conversation.activeconversation.message.AdminActionCardMessageDM;
import com.helpshift.conversation.activeconversation.message.AdminAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.AdminImageAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.conversation.activeconversation.message.UserAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.input.OptionInput;
import com.helpshift.conversation.activeconversation.message.q;
import com.helpshift.conversation.activeconversation.message.r;
import com.helpshift.conversation.activeconversation.message.t;
import com.helpshift.conversation.activeconversation.message.u;

public interface n {
    void Z(MessageDM messageDM);

    void b();

    void c();

    void d(String message, MessageDM messageDM);

    void f(q messageDM, OptionInput.a option, boolean isSelected);

    void g(int position, String redactionType);

    void h(MessageDM messageDM);

    void k(AdminImageAttachmentMessageDM messageDM);

    void l(u message);

    void m(r message);

    void p(com.helpshift.conversation.activeconversation.message.k messageDM, String type, String redactedBody);

    void q(UserAttachmentMessageDM messageDM);

    void s(AdminAttachmentMessageDM messageDM);

    void t(t messageDM);

    void u(ContextMenu menu, String body);

    void v();

    void x();

    void y();

    void z(AdminActionCardMessageDM messageDM);
}
