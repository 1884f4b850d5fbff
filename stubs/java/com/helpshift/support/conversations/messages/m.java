// Stand-in for the Helpshift SDK (not served): the conversation list's view factories, one for each
// kind of row. Every row is a plain text view.
package com.helpshift.support.conversations.messages;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.conversation.activeconversation.message.MessageDM;

public class m {
    private final g_2 agentTypingView;
    private final j footerView;
    private final k historyLoadingView;
    private final l adminMessageView;
    private final l userMessageView;

    public m(Context context) {
        agentTypingView = new g_2();
        footerView = new j();
        historyLoadingView = new k();
        adminMessageView = new l(Gravity.START);
        userMessageView = new l(Gravity.END);
    }

    public g_2 a() {
        return agentTypingView;
    }

    public j b() {
        return footerView;
    }

    public k c() {
        return historyLoadingView;
    }

    /** The view type of a message: the agent's on one side, the user's on the other. */
    public int d(MessageDM messageDM) {
        return messageDM.isAdminMessage ? MessageViewType.ADMIN_MESSAGE.key : MessageViewType.USER_MESSAGE.key;
    }

    public l e(int viewType) {
        return viewType == MessageViewType.ADMIN_MESSAGE.key ? adminMessageView : userMessageView;
    }

    static TextView row(ViewGroup parent) {
        TextView text = new TextView(parent.getContext());
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }
}
