/*
 * Lays a support conversation out as RecyclerView rows: an optional history loading row at
 * position 0, one row per message, then an optional agent typing row and an optional footer row.
 * Every position lookup, view-type choice and change notification shifts by the history row count,
 * and getItemCount adds the rows after the messages. Holders are made and bound through the
 * objects viewFactory returns. The adapter registers itself with those objects, so view events
 * come back to it and are passed on to messageListener until unregisterMessageListener clears it.
 * The message list is owned by the caller and read live, so each change to it needs a matching
 * notify call.
 */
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

/**
 * Implements l.a, j.b and k.b because onCreateViewHolder passes this adapter to the objects it
 * gets from viewFactory, and the overridden methods below receive their calls.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements l.a, j.b, k.b {
    private List<MessageDM> messages;
    /**
     * Never null, because setConversationFooterState maps null to NONE, and NONE means there is no
     * footer row.
     */
    private ConversationFooterState footerState = ConversationFooterState.NONE;
    /**
     * Only setAgentTypingIndicatorVisible changes this, so the typing row count and the insert or
     * remove notifications stay matched.
     */
    private boolean agentTyping = false;
    /**
     * Set to null by unregisterMessageListener, and every forwarding method checks it first.
     */
    private n messageListener;
    /**
     * Built once from the context and used both in onCreateViewHolder and onBindViewHolder.
     */
    private m viewFactory;
    /**
     * Fixed at construction and passed only to the agent typing row when it is bound.
     */
    private boolean showAgentAvatar;
    /**
     * NONE means there is no history row at position 0, and any other state puts one there.
     */
    private HistoryLoadingState historyLoadingState = HistoryLoadingState.NONE;

    public ConversationAdapter(Context context, List<MessageDM> messages,
               boolean showAgentAvatar,
               n messageListener) {
        this.viewFactory = new m(context);
        // The list is kept as given, not copied, so getMessageCount and getMessage read its
        // current contents. Each change to it must be followed by onItemsChanged, onItemsInserted
        // or onItemsRemoved so the counts stay in step.
        this.messages = messages;
        this.showAgentAvatar = showAgentAvatar;
        this.messageListener = messageListener;
    }

    /**
     * Counts the rows after the messages, from 0 to 2: one for agent typing when agentTyping is
     * set, and one for the footer when footerState is not NONE.
     */
    private int getFooterRowCount() {
        int agentTypingCount = 0;
        if (agentTyping) {
            agentTypingCount = 1;
        }
        int footerCount = 0;
        if (footerState != ConversationFooterState.NONE) {
            footerCount = 1;
        }
        // Example: typing shown and a footer state other than NONE give 1 + 1 = 2, and neither
        // gives 0.
        return agentTypingCount + footerCount;
    }

    // Footer rows follow the messages: the agent typing row first, then the conversation footer.
    private int getFooterViewType(int position) {
        // Example: with the history row shown and 5 messages, position 6 gives index 0, the first
        // row after the messages. A position past the last footer row returns -1.
        int index = position - (getHistoryRowCount() + getMessageCount());
        boolean hasFooterView = (footerState != ConversationFooterState.NONE);

        // Index 0 is the typing row when typing is shown, else the footer. Index 1 is counted by
        // getItemCount only when both rows are shown, and then it is the footer.
        switch (index) {
            case 0:
                if (agentTyping) {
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
    private int getHistoryRowCount() {
        return historyLoadingState == HistoryLoadingState.NONE ? 0 : 1;
    }

    private int getHistoryLoadingViewType() {
        return MessageViewType.HISTORY_LOADING_VIEW.key;
    }

    /**
     * Turns an adapter position into a list index. For example, with the history row shown,
     * position 1 reads messages.get(0). Only valid for message rows, or the list access fails.
     */
    private MessageDM getMessage(int position) {
        int index = position - getHistoryRowCount();
        return messages.get(index);
    }

    /**
     * Called with an adapter position, and getMessage removes the history row offset before the
     * message goes to messageListener.Z, so the position must point at a message row.
     */
    @Override
    public void A(int position) {
        if (messageListener != null) {
            MessageDM messageDM = getMessage(position);
            messageListener.Z(messageDM);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        // Dispatches on the holder's view type rather than recomputing it, and only message rows
        // index into the list.
        int type = viewHolder.getItemViewType();

        if (type == MessageViewType.HISTORY_LOADING_VIEW.key) {
            // The history row and the footer are bound from the adapter's current state, not from
            // the message list.
            viewFactory.c().c((k.c) viewHolder, historyLoadingState);
        } else if (type == MessageViewType.CONVERSATION_FOOTER.key) {
            viewFactory.b().b((j.c) viewHolder, footerState);
        } else if (type == MessageViewType.AGENT_TYPING_FOOTER.key) {
            // The typing row is bound with showAgentAvatar alone.
            viewFactory.a().a((com.helpshift.support.conversations.messages.g_2.a) viewHolder, showAgentAvatar);
        } else {
            MessageDM messageDM = getMessage(position);
            // Message rows ask viewFactory.e for the object matching the holder's type, the same
            // call onCreateViewHolder made for that type, and that object binds the message.
            l messageView = viewFactory.e(type);
            messageView.b(viewHolder, messageDM);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MessageViewType.HISTORY_LOADING_VIEW.key) {
            k historyLoadingViewFactory = viewFactory.c();
            // Each branch registers this adapter with the object before the holder is created, so
            // later view events reach the methods below.
            historyLoadingViewFactory.e(this);
            return historyLoadingViewFactory.d(parent);
        } else if (viewType == MessageViewType.CONVERSATION_FOOTER.key) {
            j footerViewFactory = viewFactory.b();
            footerViewFactory.d(this);
            return footerViewFactory.c(parent);
        } else if (viewType == MessageViewType.AGENT_TYPING_FOOTER.key) {
            // The typing row registers no listener here.
            return viewFactory.a().b(parent);
        } else {
            l messageView = viewFactory.e(viewType);
            messageView.m(this);
            return messageView.c(parent);
        }
    }

    /**
     * Counts messages only, and getItemCount adds the history, typing and footer rows.
     */
    public int getMessageCount() {
        return messages.size();
    }

    /**
     * This and the other overridden one-letter methods pass their arguments straight to
     * messageListener when it is set, and otherwise do nothing.
     */
    @Override
    public void b() {
        if (messageListener != null) {
            messageListener.b();
        }
    }

    @Override
    public void c() {
        if (messageListener != null) {
            messageListener.c();
        }
    }

    /**
     * onItemsChanged, onItemsInserted and onItemsRemoved take list indices and add the history
     * row offset. For example, inserting 2 messages at index 3 with the history row shown
     * notifies positions 4 and 5.
     */
    public void onItemsChanged(int position, int messagesSize) {
        int index = position + getHistoryRowCount();
        notifyItemRangeChanged(index, messagesSize);
    }

    @Override
    public void d(String message, MessageDM messageDM) {
        if (messageListener != null) {
            messageListener.d(message, messageDM);
        }
    }

    public void onItemsInserted(int position, int messagesSize) {
        int index = position + getHistoryRowCount();
        notifyItemRangeInserted(index, messagesSize);
    }

    public void onItemsRemoved(int position, int messagesSize) {
        int index = position + getHistoryRowCount();
        notifyItemRangeRemoved(index, messagesSize);
    }

    @Override
    public void f(q messageDM, OptionInput.a option, boolean isSelected) {
        if (messageListener != null) {
            messageListener.f(messageDM, option, isSelected);
        }
    }

    public void setAgentTypingIndicatorVisible(boolean agentTyping) {
        // Repeated calls with the same value notify nothing. The field is set before notifying so
        // getItemCount already reflects the inserted or removed row.
        if (this.agentTyping != agentTyping) {
            this.agentTyping = agentTyping;
            // The typing row comes directly after the last message and before the footer.
            int agentTypingViewIndex = messages.size() + getHistoryRowCount();
            if (agentTyping) {
                notifyItemRangeInserted(agentTypingViewIndex, 1);
            } else {
                notifyItemRangeRemoved(agentTypingViewIndex, 1);
            }
        }
    }

    @Override
    public void g(int position, String redactionType) {
        if (messageListener != null) {
            messageListener.g(position, redactionType);
        }
    }

    public void setConversationFooterState(ConversationFooterState footerState) {
        // A null state is treated as NONE. The whole list is refreshed because the footer row may
        // appear, disappear or change.
        this.footerState = (footerState == null) ? ConversationFooterState.NONE : footerState;
        notifyDataSetChanged();
    }

    @Override
    public void h(MessageDM messageDM) {
        if (messageListener != null) {
            messageListener.h(messageDM);
        }
    }

    public void setHistoryLoadingState(HistoryLoadingState historyLoadingState) {
        // Null or an unchanged state is ignored. Otherwise the field is updated before notifying,
        // so the row at 0 is inserted, removed or changed to match the new count.
        if (historyLoadingState == null || this.historyLoadingState == historyLoadingState) {
            return;
        }
        // Example: going from NONE to another state raises the count from 0 to 1, so row 0 is
        // inserted. Going back to NONE removes it, and a change between two states other than NONE
        // only rebinds row 0.
        if (this.historyLoadingState == HistoryLoadingState.NONE) {
            this.historyLoadingState = historyLoadingState;
            notifyItemInserted(0);
        } else if (historyLoadingState == HistoryLoadingState.NONE) {
            this.historyLoadingState = historyLoadingState;
            notifyItemRemoved(0);
        } else {
            this.historyLoadingState = historyLoadingState;
            notifyItemChanged(0);
        }
    }

    /**
     * Example: a history row, 5 messages, typing shown and a footer give 1 + 5 + 1 + 1 = 8 rows.
     */
    @Override
    public int getItemCount() {
        // The order is the history row, then the messages, then the typing row, then the footer.
        return getHistoryRowCount() + getMessageCount() + getFooterRowCount();
    }

    public void unregisterMessageListener() {
        // After this, every forwarding callback below does nothing, because each one checks
        // messageListener for null.
        this.messageListener = null;
    }

    /**
     * Rebinds every row. Use it after changes that no ranged notify call describes.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void k(AdminImageAttachmentMessageDM adminImageAttachmentMessageDM) {
        if (messageListener != null) {
            messageListener.k(adminImageAttachmentMessageDM);
        }
    }

    @Override
    public void l(u message) {
        if (messageListener != null) {
            messageListener.l(message);
        }
    }

    @Override
    public void m(r message) {
        if (messageListener != null) {
            messageListener.m(message);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the history row only when it is shown. With no history row the check is
        // position < 0, which never matches.
        if (position < getHistoryRowCount()) {
            return getHistoryLoadingViewType();
        }
        if (position < getHistoryRowCount() + getMessageCount()) {
            // A message row's view type is whatever viewFactory.d returns for that message, so
            // different messages can use different holders.
            return viewFactory.d(getMessage(position));
        }
        // Positions past the messages go to the footer lookup.
        return getFooterViewType(position);
    }

    @Override
    public void p(com.helpshift.conversation.activeconversation.message.k messageDM, String type, String redactedBody) {
        if (messageListener != null) {
            messageListener.p(messageDM, type, redactedBody);
        }
    }

    @Override
    public void q(UserAttachmentMessageDM userAttachmentMessageDM) {
        if (messageListener != null) {
            messageListener.q(userAttachmentMessageDM);
        }
    }

    @Override
    public void s(AdminAttachmentMessageDM adminAttachmentMessageDM) {
        if (messageListener != null) {
            messageListener.s(adminAttachmentMessageDM);
        }
    }

    @Override
    public void t(t messageDM) {
        if (messageListener != null) {
            messageListener.t(messageDM);
        }
    }

    /**
     * Hands the context menu and the message body to messageListener unchanged.
     */
    @Override
    public void u(ContextMenu menu, String body) {
        if (messageListener != null) {
            messageListener.u(menu, body);
        }
    }

    @Override
    public void v() {
        if (messageListener != null) {
            messageListener.v();
        }
    }

    @Override
    public void x() {
        if (messageListener != null) {
            messageListener.x();
        }
    }

    @Override
    public void y() {
        if (messageListener != null) {
            messageListener.y();
        }
    }

    /**
     * Like the other forwarding methods, this does nothing after unregisterMessageListener.
     */
    @Override
    public void z(AdminActionCardMessageDM adminActionCardMessageDM) {
        if (messageListener != null) {
            messageListener.z(adminActionCardMessageDM);
        }
    }
}
