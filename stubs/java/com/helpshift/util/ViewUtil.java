// Stand-in for the Helpshift SDK (not served): view helpers (dp to px with the display density,
// tinting with a theme colour, gradient backgrounds).
package com.helpshift.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

public class ViewUtil {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Tints the drawable with the colour the theme gives the attribute. */
    public static void tintDrawableWithAttr(Context context, Drawable drawable, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        drawable.setTint(values.getColor(0, 0));
        values.recycle();
    }

    public static void setTintedImage(Context context, ImageView imageView, int drawableId, int attr) {
        Drawable drawable = context.getResources().getDrawable(drawableId, context.getTheme()).mutate();
        tintDrawableWithAttr(context, drawable, attr);
        imageView.setImageDrawable(drawable);
    }

    public static void setGradientBackground(View view, int startColor, int endColor, GradientDrawable.Orientation orientation) {
        view.setBackground(new GradientDrawable(orientation, new int[]{startColor, endColor}));
    }
}
