// Stand-in for the Helpshift SDK (not served): the states of the smart-intent view.
package com.helpshift.conversation.smartintent;

public enum SmartIntentType {
    COLLAPSED,
    EXPANDED
}
