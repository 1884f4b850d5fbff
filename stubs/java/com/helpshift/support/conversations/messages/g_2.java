// Stand-in for the Helpshift SDK (not served): the agent-typing row, with the agent's avatar when
// avatars are shown.
package com.helpshift.support.conversations.messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.R;

public class g_2 {
    public a b(ViewGroup parent) {
        TextView text = m.row(parent);
        text.setText(R.string.hs__agent_typing);
        return new a(text);
    }

    public void a(a holder, boolean showAvatar) {
        ((TextView) holder.itemView).setCompoundDrawablesWithIntrinsicBounds(
                showAvatar ? R.drawable.hs__avatar : 0, 0, 0, 0);
    }

    public static class a extends RecyclerView.ViewHolder {
        a(View itemView) {
            super(itemView);
        }
    }
}
