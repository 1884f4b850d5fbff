// Stand-in for the Helpshift SDK (not served): a message row, showing the message's text on its side;
// a tap on it goes to the listener with the row's position.
package com.helpshift.support.conversations.messages;

import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

public class l {
    private final int gravity;
    private a listener;

    l(int gravity) {
        this.gravity = gravity;
    }

    public void m(a listener) {
        this.listener = listener;
    }

    public RecyclerView.ViewHolder c(ViewGroup parent) {
        TextView text = m.row(parent);
        text.setGravity(gravity);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(text) {
        };
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.A(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    public void b(RecyclerView.ViewHolder holder, MessageDM messageDM) {
        ((TextView) holder.itemView).setText(messageDM.body);
    }

    public interface a {
        void A(int position);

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

        void z(AdminActionCardMessageDM messageDM);
    }
}
