// Stand-in for the Helpshift SDK (not served): an input the agent asks the user for.
package com.helpshift.conversation.activeconversation.message.input;

public abstract class Input {
}
