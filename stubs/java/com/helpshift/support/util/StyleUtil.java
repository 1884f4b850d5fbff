// Stand-in for the Helpshift SDK (not served): theme and style helpers.
package com.helpshift.support.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;

import com.helpshift.util.ViewUtil;

public class StyleUtil {
    public static int getResourceIdFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    public static int getIntFromAttr(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        int result = values.getInt(0, 0);
        values.recycle();
        return result;
    }

    /** A tablet is a screen at least 600 dp wide on its shorter side. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void setImageAlpha(ImageView imageView, int alpha) {
        imageView.setImageAlpha(alpha);
    }

    /** The send icon takes the theme's accent colour when enabled, its secondary text colour when not. */
    public static void tintSendButtonIcon(Context context, Drawable icon, boolean enabled) {
        ViewUtil.tintDrawableWithAttr(context, icon,
                enabled ? android.R.attr.colorAccent : android.R.attr.textColorSecondary);
    }
}
