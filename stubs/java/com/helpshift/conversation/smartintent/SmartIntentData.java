// Stand-in for the Helpshift SDK (not served): the smart intents offered to the user, handed to the
// smart-intent controller as they are.
package com.helpshift.conversation.smartintent;

public class SmartIntentData {
}
