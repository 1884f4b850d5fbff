// Stand-in for the Helpshift SDK (not served): one row of the option picker, by its title.
package com.helpshift.ui.picker;

public class OptionUIModel {
    public final String title;

    public OptionUIModel(String title) {
        this.title = title;
    }
}
