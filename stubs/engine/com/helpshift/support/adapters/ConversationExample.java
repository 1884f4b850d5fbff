// Example of the Helpshift SDK's part (the SDK is not served): starts ConversationExampleActivity in
// Robolectric and prints what the conversation screen shows: the message rows, the picker's header
// and options, the skip bubble, and what a tap on an option hands to the presenter.
// Run it with `mvn -q test-compile surefire:test -Dtest=ConversationExample` (see README.md).
package com.helpshift.support.adapters;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helpshift.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConversationExample {
    @Test
    public void show() {
        ConversationExampleActivity activity = Robolectric.buildActivity(ConversationExampleActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Messages:");
        print((RecyclerView) activity.root.findViewById(R.id.hs__messagesList));
        View picker = activity.getWindow().getDecorView();
        System.out.println("Picker: " + ((TextView) picker.findViewById(R.id.hs__collapsed_picker_header_text)).getText());
        RecyclerView options = picker.findViewById(R.id.hs__optionsList);
        print(options);
        System.out.println("Skip bubble: " + ((TextView) activity.root.findViewById(R.id.skipBubbleTextView)).getText());
        options.getChildAt(1).performClick();
        System.out.println("Presenter: " + activity.presenter.calls);
    }

    private static void print(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }
    }
}
