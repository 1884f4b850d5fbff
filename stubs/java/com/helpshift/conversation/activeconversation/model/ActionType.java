// Stand-in for the Helpshift SDK 7.x (not served): the type of an action in a conversation (the
// plug-in names it only in a callback it leaves empty).
package com.helpshift.conversation.activeconversation.model;

public enum ActionType {
}
