// Stand-in for the Helpshift SDK (not served): a text input with its label, hint, keyboard (0 default,
// 1 text, 2 e-mail, 3 number, 4 date), whether it is required and the copy of its skip bubble.
package com.helpshift.conversation.activeconversation.message.input;

public class TextInput extends Input {
    public final String label;
    public final String placeholder;
    public final int keyboard;
    public final boolean required;
    public final String skipLabel;

    public TextInput(String label, String placeholder, int keyboard, boolean required, String skipLabel) {
        this.label = label;
        this.placeholder = placeholder;
        this.keyboard = keyboard;
        this.required = required;
        this.skipLabel = skipLabel;
    }
}
