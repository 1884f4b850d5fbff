// Stand-in for the Helpshift SDK (not served): the screen that owns the menu, told which items to show.
package com.helpshift.support.fragments;

public interface MenuItemStateHandler {
    void updateMenuItemVisibility(HSMenuItemType item, boolean visible);
}
