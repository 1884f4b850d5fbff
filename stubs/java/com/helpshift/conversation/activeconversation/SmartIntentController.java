// Stand-in for the Helpshift SDK (not served): the smart-intent view's controller. It keeps what it is
// told (the shown intents, heading, focus, buttons, the current type) and reads the user's input from
// the input field it is given.
package com.helpshift.conversation.activeconversation;

import android.widget.EditText;

import com.helpshift.conversation.smartintent.SmartIntentData;
import com.helpshift.conversation.smartintent.SmartIntentType;

public class SmartIntentController {
    private final EditText input;
    public SmartIntentData data;
    public SmartIntentType type;
    public String heading;
    public boolean autoFocus;
    public boolean replyViewShown;
    public boolean backButton;
    public boolean dismissButton;

    public SmartIntentController(EditText input) {
        this.input = input;
    }

    public void show(SmartIntentData data) {
        this.data = data;
        this.type = SmartIntentType.COLLAPSED;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void update(SmartIntentType type) {
        this.type = type;
    }

    public boolean isExpanded() {
        return type == SmartIntentType.EXPANDED;
    }

    public void showReplyView() {
        replyViewShown = true;
    }

    public void hide(boolean animate) {
        data = null;
        type = null;
        replyViewShown = false;
    }

    public void reset() {
        input.setText("");
        type = SmartIntentType.COLLAPSED;
        replyViewShown = false;
    }

    public void updateButtons(boolean back, boolean dismiss) {
        backButton = back;
        dismissButton = dismiss;
    }

    public String getUserInput() {
        return input.getText().toString();
    }
}
