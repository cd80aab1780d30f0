/*
 * Checks keyboard state after every layout pass and calls the listener only when that state flips.
 * Repeated layouts with the keyboard open therefore fire onSoftKeyboardShow once.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A root that tells when the soft keyboard opens or closes: the window's visible part shrinking
 * by more than a quarter of the screen means the keyboard shows.
 */
public class KeyboardLayout extends FrameLayout {
    private SoftKeyboardVisibilityChangeListener listener;
    /**
     * Starts false, so a first layout without a keyboard fires nothing.
     */
    private boolean keyboardShown;

    public interface SoftKeyboardVisibilityChangeListener {
        void onSoftKeyboardShow();

        void onSoftKeyboardHide();
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int screenHeight = getRootView().getHeight();
        // Compares the strip below the visible frame to a quarter of the root height. With height
        // 1920 and visible bottom 1100, 820 > 480 counts as shown. A zero height counts as hidden.
        boolean shown = screenHeight > 0 && screenHeight - visible.bottom > screenHeight / 4;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (listener != null) {
                if (shown) {
                    listener.onSoftKeyboardShow();
                } else {
                    listener.onSoftKeyboardHide();
                }
            }
        }
    }
}
