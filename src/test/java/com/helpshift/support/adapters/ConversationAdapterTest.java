/*
 * Binds ConversationAdapter into a RecyclerView and checks the row order it builds around the
 * messages. An optional history-loading row comes first, then the messages, then the agent typing
 * row and the conversation footer. Each row shows text that the assertions compare. Row taps and
 * direct calls on the adapter are recorded in presenter.calls until unregisterMessageListener() is
 * called.
 */
package com.helpshift.support.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.R;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.HistoryLoadingState;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.support.conversations.messages.MessageViewType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConversationAdapterTest {
    @Test
    public void rowsBindAndForwardActionsToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        ConversationPresenter presenter = new ConversationPresenter();
        ConversationAdapter adapter = new ConversationAdapter(activity,
                Arrays.asList(new MessageDM("hi", false), new MessageDM("hello", true)), true, presenter);
        adapter.setHistoryLoadingState(HistoryLoadingState.ERROR);
        adapter.setAgentTypingIndicatorVisible(true);
        adapter.setConversationFooterState(ConversationFooterState.CONVERSATION_ENDED_MESSAGE);
        list.setAdapter(adapter);
        // Lets the RecyclerView lay out and bind its rows before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        MessageViewType[] types = {MessageViewType.HISTORY_LOADING_VIEW, MessageViewType.USER_MESSAGE,
                MessageViewType.ADMIN_MESSAGE, MessageViewType.AGENT_TYPING_FOOTER, MessageViewType.CONVERSATION_FOOTER};
        // The history and footer rows show the enum constant's name, so HistoryLoadingState.ERROR
        // reads "ERROR".
        String[] texts = {"ERROR", "hi", "hello", activity.getString(R.string.hs__agent_typing), "CONVERSATION_ENDED_MESSAGE"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i].key, adapter.getItemViewType(i));
            assertEquals(texts[i], row(list, i).getText().toString());
        }
        // The typing row carries a drawable on its left side, index 0 of getCompoundDrawables().
        assertNotNull(row(list, 3).getCompoundDrawables()[0]);

        act(adapter, list);
        act(adapter, list);
        // The three row taps come first, in tap order, followed by one entry per direct adapter
        // call. Each pass of act adds 19 entries, so two passes give 38.
        assertEquals(Arrays.asList("Z hello", "y", "b", "c", "d copy null", "f null null true", "g 3 redacted", "h null",
                "k null", "l null", "m null", "p null type body", "q null", "s null", "t null", "u null body", "v", "x",
                "z null"), presenter.calls.subList(0, 19));
        assertEquals(38, presenter.calls.size());
        adapter.unregisterMessageListener();
        // After unregisterMessageListener(), a third pass records nothing, so the count stays at
        // 38.
        act(adapter, list);
        assertEquals(38, presenter.calls.size());

        adapter.setAgentTypingIndicatorVisible(false);
        // Hiding the typing row moves the footer up from position 4 to 3 and drops the count from
        // 5 to 4.
        assertEquals(MessageViewType.CONVERSATION_FOOTER.key, adapter.getItemViewType(3));
        assertEquals(4, adapter.getItemCount());
    }

    private static TextView row(RecyclerView list, int position) {
        // Assumes the row is bound and its itemView is itself a TextView;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the message, history and footer rows, then makes every other action the message rows make. */
    private static void act(ConversationAdapter adapter, RecyclerView list) {
        row(list, 2).performClick();
        row(list, 0).performClick();
        row(list, 4).performClick();
        adapter.c();
        adapter.d("copy", null);
        adapter.f(null, null, true);
        adapter.g(3, "redacted");
        adapter.h(null);
        adapter.k(null);
        adapter.l(null);
        adapter.m(null);
        adapter.p(null, "type", "body");
        adapter.q(null);
        adapter.s(null);
        adapter.t(null);
        adapter.u(null, "body");
        adapter.v();
        adapter.x();
        adapter.z(null);
    }
}
