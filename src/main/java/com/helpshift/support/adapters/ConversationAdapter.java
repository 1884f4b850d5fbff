package com.helpshift.support.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ContextMenu;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.conversation.activeconversation.message.AdminActionCardMessageDM;
import com.helpshift.conversation.activeconversation.message.AdminAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.AdminImageAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.HistoryLoadingState;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.conversation.activeconversation.message.UserAttachmentMessageDM;
import com.helpshift.conversation.activeconversation.message.input.OptionInput;
import com.helpshift.conversation.activeconversation.message.q;
import com.helpshift.conversation.activeconversation.message.r;
import com.helpshift.conversation.activeconversation.message.t;
import com.helpshift.conversation.activeconversation.message.u;
import com.helpshift.support.conversations.messages.MessageViewType;
import com.helpshift.support.conversations.messages.j;
import com.helpshift.support.conversations.messages.k;
import com.helpshift.support.conversations.messages.l;
import com.helpshift.support.conversations.messages.m;
import com.helpshift.support.conversations.messages.n;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements l.a, j.b, k.b {
    private List<MessageDM> d;
    private ConversationFooterState f = ConversationFooterState.NONE;
    private boolean g = false;
    private n e;
    private m c;
    private boolean i;
    private HistoryLoadingState h = HistoryLoadingState.NONE;

    public ConversationAdapter(Context context, List<MessageDM> messages,
               boolean showAgentAvatar,
               n messageListener) {
        this.c = new m(context);
        // The list is kept as given, not copied, so getMessageCount and b0 read its current
        // contents. Each change to it must be followed by onItemsChanged, onItemsInserted or
        // onItemsRemoved so the counts stay in step.
        this.d = messages;
        this.i = showAgentAvatar;
        this.e = messageListener;
    }

    /**
     * Counts the rows after the messages, from 0 to 2: one for agent typing when g is set, and one
     * for the footer when f is not NONE.
     */
    private int W() {
        int agentTypingCount = 0;
        if (g) {
            agentTypingCount = 1;
        }
        int footerCount = 0;
        if (f != ConversationFooterState.NONE) {
            footerCount = 1;
        }
        return agentTypingCount + footerCount;
    }

    // Footer rows follow the messages: the agent typing row first, then the conversation footer.
    private int X(int position) {
        // Example: with the history row shown and 5 messages, position 6 gives index 0, the first
        // row after the messages. A position past the last footer row returns -1.
        int index = position - (Y() + getMessageCount());
        boolean hasFooterView = (f != ConversationFooterState.NONE);

        switch (index) {
            case 0:
                if (g) {
                    return MessageViewType.AGENT_TYPING_FOOTER.key;
                } else if (hasFooterView) {
                    return MessageViewType.CONVERSATION_FOOTER.key;
                }
                break;
            case 1:
                if (hasFooterView) {
                    return MessageViewType.CONVERSATION_FOOTER.key;
                }
                break;
        }
        return -1;
    }

    /**
     * The history loading row, when present, always sits at adapter position 0, so every message
     * position is shifted by this value.
     */
    private int Y() {
        return h == HistoryLoadingState.NONE ? 0 : 1;
    }

    private int Z() {
        return MessageViewType.HISTORY_LOADING_VIEW.key;
    }

    /**
     * Turns an adapter position into a list index. For example, with the history row shown,
     * position 1 reads d.get(0). Only valid for message rows, or the list access fails.
     */
    private MessageDM b0(int position) {
        int index = position - Y();
        return d.get(index);
    }

    @Override
    public void A(int position) {
        if (e != null) {
            MessageDM messageDM = b0(position);
            e.Z(messageDM);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        // Dispatches on the holder's view type rather than recomputing it, and only message rows
        // index into the list.
        int type = viewHolder.getItemViewType();

        if (type == MessageViewType.HISTORY_LOADING_VIEW.key) {
            c.c().c((k.c) viewHolder, h);
        } else if (type == MessageViewType.CONVERSATION_FOOTER.key) {
            c.b().b((j.c) viewHolder, f);
        } else if (type == MessageViewType.AGENT_TYPING_FOOTER.key) {
            c.a().a((com.helpshift.support.conversations.messages.g_2.a) viewHolder, i);
        } else {
            MessageDM messageDM = b0(position);
            l messageView = c.e(type);
            messageView.b(viewHolder, messageDM);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MessageViewType.HISTORY_LOADING_VIEW.key) {
            k historyLoadingViewFactory = c.c();
            historyLoadingViewFactory.e(this);
            return historyLoadingViewFactory.d(parent);
        } else if (viewType == MessageViewType.CONVERSATION_FOOTER.key) {
            j footerViewFactory = c.b();
            footerViewFactory.d(this);
            return footerViewFactory.c(parent);
        } else if (viewType == MessageViewType.AGENT_TYPING_FOOTER.key) {
            return c.a().b(parent);
        } else {
            l messageView = c.e(viewType);
            messageView.m(this);
            return messageView.c(parent);
        }
    }

    public int getMessageCount() {
        return d.size();
    }

    @Override
    public void b() {
        if (e != null) {
            e.b();
        }
    }

    @Override
    public void c() {
        if (e != null) {
            e.c();
        }
    }

    /**
     * onItemsChanged, onItemsInserted and onItemsRemoved take list indices and add the history
     * row offset. For example, inserting 2 messages at index 3 with the history row shown
     * notifies positions 4 and 5.
     */
    public void onItemsChanged(int position, int messagesSize) {
        int index = position + Y();
        notifyItemRangeChanged(index, messagesSize);
    }

    @Override
    public void d(String message, MessageDM messageDM) {
        if (e != null) {
            e.d(message, messageDM);
        }
    }

    public void onItemsInserted(int position, int messagesSize) {
        int index = position + Y();
        notifyItemRangeInserted(index, messagesSize);
    }

    public void onItemsRemoved(int position, int messagesSize) {
        int index = position + Y();
        notifyItemRangeRemoved(index, messagesSize);
    }

    @Override
    public void f(q messageDM, OptionInput.a option, boolean isSelected) {
        if (e != null) {
            e.f(messageDM, option, isSelected);
        }
    }

    public void setAgentTypingIndicatorVisible(boolean agentTyping) {
        // Repeated calls with the same value notify nothing. The field is set before notifying so
        // getItemCount already reflects the inserted or removed row.
        if (this.g != agentTyping) {
            this.g = agentTyping;
            // The typing row comes directly after the last message and before the footer.
            int agentTypingViewIndex = d.size() + Y();
            if (agentTyping) {
                notifyItemRangeInserted(agentTypingViewIndex, 1);
            } else {
                notifyItemRangeRemoved(agentTypingViewIndex, 1);
            }
        }
    }

    @Override
    public void g(int position, String redactionType) {
        if (e != null) {
            e.g(position, redactionType);
        }
    }

    public void setConversationFooterState(ConversationFooterState footerState) {
        // A null state is treated as NONE. The whole list is refreshed because the footer row may
        // appear, disappear or change.
        this.f = (footerState == null) ? ConversationFooterState.NONE : footerState;
        notifyDataSetChanged();
    }

    @Override
    public void h(MessageDM messageDM) {
        if (e != null) {
            e.h(messageDM);
        }
    }

    public void setHistoryLoadingState(HistoryLoadingState historyLoadingState) {
        // Null or an unchanged state is ignored. Otherwise the field is updated before notifying,
        // so the row at 0 is inserted, removed or changed to match the new count.
        if (historyLoadingState == null || this.h == historyLoadingState) {
            return;
        }
        if (this.h == HistoryLoadingState.NONE) {
            this.h = historyLoadingState;
            notifyItemInserted(0);
        } else if (historyLoadingState == HistoryLoadingState.NONE) {
            this.h = historyLoadingState;
            notifyItemRemoved(0);
        } else {
            this.h = historyLoadingState;
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        // The order is the history row, then the messages, then the typing row, then the footer.
        return Y() + getMessageCount() + W();
    }

    public void i0() {
        // After this, every forwarding callback below does nothing, because each one checks e for
        // null.
        this.e = null;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void k(AdminImageAttachmentMessageDM adminImageAttachmentMessageDM) {
        if (e != null) {
            e.k(adminImageAttachmentMessageDM);
        }
    }

    @Override
    public void l(u message) {
        if (e != null) {
            e.l(message);
        }
    }

    @Override
    public void m(r message) {
        if (e != null) {
            e.m(message);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < Y()) {
            return Z();
        }
        if (position < Y() + getMessageCount()) {
            return c.d(b0(position));
        }
        return X(position);
    }

    @Override
    public void p(com.helpshift.conversation.activeconversation.message.k messageDM, String type, String redactedBody) {
        if (e != null) {
            e.p(messageDM, type, redactedBody);
        }
    }

    @Override
    public void q(UserAttachmentMessageDM userAttachmentMessageDM) {
        if (e != null) {
            e.q(userAttachmentMessageDM);
        }
    }

    @Override
    public void s(AdminAttachmentMessageDM adminAttachmentMessageDM) {
        if (e != null) {
            e.s(adminAttachmentMessageDM);
        }
    }

    @Override
    public void t(t messageDM) {
        if (e != null) {
            e.t(messageDM);
        }
    }

    @Override
    public void u(ContextMenu menu, String body) {
        if (e != null) {
            e.u(menu, body);
        }
    }

    @Override
    public void v() {
        if (e != null) {
            e.v();
        }
    }

    @Override
    public void x() {
        if (e != null) {
            e.x();
        }
    }

    @Override
    public void y() {
        if (e != null) {
            e.y();
        }
    }

    @Override
    public void z(AdminActionCardMessageDM adminActionCardMessageDM) {
        if (e != null) {
            e.z(adminActionCardMessageDM);
        }
    }
}
