// Stand-in for the Helpshift SDK (not served): the history-loading row above the messages; a tap on it
// goes to the listener.
package com.helpshift.support.conversations.messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.conversation.activeconversation.message.HistoryLoadingState;

public class k {
    private b listener;

    public void e(b listener) {
        this.listener = listener;
    }

    public c d(ViewGroup parent) {
        TextView text = m.row(parent);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.y();
            }
        });
        return new c(text);
    }

    public void c(c holder, HistoryLoadingState state) {
        ((TextView) holder.itemView).setText(state.name());
    }

    public interface b {
        void y();
    }

    public static class c extends RecyclerView.ViewHolder {
        c(View itemView) {
            super(itemView);
        }
    }
}
