/*
 * Wraps common view and text calls in null checks, so callers can pass a view that may be absent
 * without testing it first. The visibility helpers all go through setVisibility, so that check
 * lives in one place. hideKeyboard takes its window token from the focused view, or from the
 * window's decor view when none is given.
 */
package com.caltevan.akario.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Null-safe view helpers: each does nothing for a null view.
 */
public class ViewController {

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void showView(View view) {
        setVisibility(view, View.VISIBLE);
    }

    /**
     * GONE: the view gives up its space.
     */
    public static void hideView(View view) {
        setVisibility(view, View.GONE);
    }

    /**
     * VISIBLE when visible, else GONE.
     */
    public static void setVisible(boolean visible, View view) {
        setVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setMaxLines(TextView view, int maxLines) {
        if (view != null) {
            view.setMaxLines(maxLines);
        }
    }

    public static void setListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Hides the soft keyboard of the activity's window; focused may be null.
     */
    public static void hideKeyboard(Activity activity, View focused) {
        if (activity == null) {
            return;
        }
        // Any view attached to the window carries the same window token, so the decor view stands
        // in when nothing has focus.
        View view = focused != null ? focused : activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so it is checked before use.
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
