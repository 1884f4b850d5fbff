// Stand-in for the Helpshift SDK (not served): a bottom sheet over the window. It inflates the content
// layout into a CoordinatorLayout laid over the window's decor view, where a BottomSheetBehavior drags
// it (while dragging is on); with the dim animation, a dim view behind it darkens as the sheet opens.
package com.helpshift.views.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheet {
    private final ViewGroup decorView;
    private final CoordinatorLayout container;
    private final View contentView;
    private final View dimView;
    private final BottomSheetBehavior<View> behavior;
    private boolean draggable = true;

    BottomSheet(Builder builder) {
        Context context = builder.window.getContext();
        decorView = (ViewGroup) builder.window.getDecorView();
        container = new CoordinatorLayout(context);
        dimView = new View(context);
        dimView.setBackgroundColor(Color.BLACK);
        dimView.setAlpha(0f);
        if (builder.dimAnimation) {
            container.addView(dimView, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        contentView = LayoutInflater.from(context).inflate(builder.contentLayout, container, false);
        int width = builder.widthRatio < 1f ? (int) (builder.referenceView.getWidth() * builder.widthRatio)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        behavior = new BottomSheetBehavior<View>() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent event) {
                return draggable && super.onInterceptTouchEvent(parent, child, event);
            }

            @Override
            public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent event) {
                return draggable && super.onTouchEvent(parent, child, event);
            }

            @Override
            public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child,
                                               @NonNull View directTarget, @NonNull View target, int axes, int type) {
                return draggable && super.onStartNestedScroll(parent, child, directTarget, target, axes, type);
            }
        };
        params.setBehavior(behavior);
        container.addView(contentView, params);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View sheet, float slideOffset) {
                dimView.setAlpha(Math.max(0f, slideOffset) / 2);
            }
        });
    }

    public BottomSheetBehavior getBehavior() {
        return behavior;
    }

    public View getContentView() {
        return contentView;
    }

    public void addCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        behavior.addBottomSheetCallback(callback);
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void show() {
        decorView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeDimView() {
        container.removeView(dimView);
    }

    public void remove() {
        decorView.removeView(container);
    }

    public static class Builder {
        private final Window window;
        private int contentLayout;
        private View referenceView;
        private boolean dimAnimation;
        private float widthRatio = 1f;

        public Builder(Window window) {
            this.window = window;
        }

        public Builder setContentLayout(int contentLayout) {
            this.contentLayout = contentLayout;
            return this;
        }

        public Builder setReferenceView(View referenceView) {
            this.referenceView = referenceView;
            return this;
        }

        public Builder enableDimAnimation(boolean dimAnimation) {
            this.dimAnimation = dimAnimation;
            return this;
        }

        public Builder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public BottomSheet build() {
            return new BottomSheet(this);
        }
    }
}
