// Stand-in for the Helpshift SDK (not served): an input answered by picking one of its options (a).
package com.helpshift.conversation.activeconversation.message.input;

public class OptionInput extends Input {
    public static class a {
    }
}
