// Stand-in for the Helpshift SDK (not served): shows short messages over the screen, as a Toast.
package com.helpshift.support.util;

import android.view.View;
import android.widget.Toast;

import com.helpshift.common.exception.ExceptionType;

public class SnackbarUtil {
    public static void showSnackbar(View view, String text, int duration) {
        Toast.makeText(view.getContext(), text, duration).show();
    }

    public static void showErrorSnackbar(ExceptionType exception, View view) {
        showSnackbar(view, view.getContext().getString(exception.getMessage()), Toast.LENGTH_LONG);
    }
}
