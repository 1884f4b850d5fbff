// Example of the Helpshift SDK's part (the SDK is not served): an activity with the stand-in theme
// inflates the conversation layout, builds a ConversationView with a presenter, and shows messages
// and the option picker. ConversationExample runs it.
package com.helpshift.support.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.helpshift.R;
import com.helpshift.conversation.activeconversation.SmartIntentController;
import com.helpshift.conversation.activeconversation.message.MessageDM;
import com.helpshift.support.fragments.HSMenuItemType;
import com.helpshift.support.fragments.MenuItemStateHandler;
import com.helpshift.ui.picker.OptionUIModel;

import java.util.Arrays;

public class ConversationExampleActivity extends Activity {
    final ConversationPresenter presenter = new ConversationPresenter();
    View root;
    ConversationView conversationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Helpshift_Theme_Conversation);
        super.onCreate(savedInstanceState);
        root = getLayoutInflater().inflate(R.layout.hs__conversation_layout, null);
        setContentView(root);
        MenuItemStateHandler menu = new MenuItemStateHandler() {
            @Override
            public void updateMenuItemVisibility(HSMenuItemType item, boolean visible) {
            }
        };
        // The SDK builds the view from its own package, as this example does.
        conversationView = new ConversationView(this, getWindow(), root.findViewById(R.id.hs__messagesList), root,
                root.findViewById(R.id.hs__conversation_loading_view), false, true,
                root.findViewById(R.id.hs__scroll_jump_container), root.findViewById(R.id.hs__new_message_indicator),
                menu, new SmartIntentController(new EditText(this)), presenter);
        conversationView.initializeReplyFooterListeners();
        conversationView.initializeMessages(Arrays.asList(new MessageDM("Hi! How can we help?", true),
                new MessageDM("My purchase did not arrive.", false),
                new MessageDM("Sorry about that. What did you buy?", true)));
        conversationView.showAgentTypingIndicator();
        conversationView.showPicker(Arrays.asList(new OptionUIModel("Coins"), new OptionUIModel("Gems"),
                new OptionUIModel("Remove ads")), "Choose the purchase", false, "Something else");
    }
}
