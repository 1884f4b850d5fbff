// Stand-in for the Helpshift SDK (not served): the popup that offers the attachment options at the
// attachment button; the chosen option goes to the listener.
package com.helpshift.support.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

public class AttachmentPickerPopup {
    private final Context context;
    private Listener listener;
    private PopupMenu popup;

    public AttachmentPickerPopup(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show(View anchor, List<Integer> options) {
        popup = new PopupMenu(context, anchor);
        for (int option : options) {
            popup.getMenu().add(Menu.NONE, option, Menu.NONE, String.valueOf(option));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener.onItemSelected(item.getItemId());
                return true;
            }
        });
        popup.show();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public interface Listener {
        void onItemSelected(int option);
    }
}
