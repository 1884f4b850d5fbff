// Stand-in for the Helpshift SDK (not served): the footer row after the messages; a tap on it goes to
// the listener.
package com.helpshift.support.conversations.messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.conversation.activeconversation.message.ConversationFooterState;

public class j {
    private b listener;

    public void d(b listener) {
        this.listener = listener;
    }

    public c c(ViewGroup parent) {
        TextView text = m.row(parent);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.b();
            }
        });
        return new c(text);
    }

    public void b(c holder, ConversationFooterState state) {
        ((TextView) holder.itemView).setText(state.name());
    }

    public interface b {
        void b();
    }

    public static class c extends RecyclerView.ViewHolder {
        c(View itemView) {
            super(itemView);
        }
    }
}
