// Stand-in for the Helpshift SDK (not served): the state of the history row above the messages.
package com.helpshift.conversation.activeconversation.message;

public enum HistoryLoadingState {
    NONE,
    LOADING,
    ERROR
}
