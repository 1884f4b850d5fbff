// Stand-in for the Helpshift SDK (not served): the conversation screen's menu items.
package com.helpshift.support.fragments;

public enum HSMenuItemType {
    SCREENSHOT_ATTACHMENT
}
