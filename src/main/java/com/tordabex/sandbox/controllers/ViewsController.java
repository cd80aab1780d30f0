/*
 * Static helpers that make common changes to Android views: visibility, checked and enabled state,
 * text, colors, images, hints, keyboard hiding and list dividers. Every method first checks its
 * view (and its context, where it takes one) for null and then does nothing, or returns 0 or
 * false. The size helpers measure a view without limits and copy that size into another view's
 * layout params. One method runs a one-minute countdown that swaps a button's text and background
 * for a while and then restores them.
 */
package com.tordabex.sandbox.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.adapters.ItemDecorations.DividerItemDecoration;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

/**
 * Utility class that handles UI Manipulation
 */
public class ViewsController {

    /**
     * Change UI state
     *
     * @param radio_button radio button to change check state
     */
    public static void setButtonUnChecked(RadioButton radio_button) {
        if (radio_button != null) {
            radio_button.setChecked(false);
        }
    }

    /**
     * Change UI state
     *
     * @param radio_button radio button to change check state
     */
    public static void setButtonChecked(RadioButton radio_button) {
        if (radio_button != null) {
            radio_button.setChecked(true);
        }
    }

    /**
     * set visibility to view
     *
     * @param view to set visibility
     **/
    public static void hideView(View view) {
        // GONE takes the view out of the layout, while setViewInvisible keeps its space. Both go
        // through setVisibility, so a null view is ignored.
        setVisibility(view, View.GONE);
    }

    /**
     * set visibility to view
     *
     * @param iview to set visibility
     **/
    public static void setViewInvisible(View iview) {
        setVisibility(iview, View.INVISIBLE);
    }

    /**
     * set visibility to view
     *
     * @param iview to set visibility
     **/
    public static void showView(View iview) {
        setVisibility(iview, View.VISIBLE);
    }

    public static int getWidth(View iview) {
        int width = 0;
        if (iview != null) {
            // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0, so the view reports the
            // width it wants without any limit from its parent. This can differ from the width it
            // was laid out with, and a null view gives 0.
            iview.measure(0, 0);
            width = iview.getMeasuredWidth();
        }
        return width;
    }

    public static int getHeight(View iview) {
        int height = 0;
        if (iview != null) {
            // Uses the same unconstrained measure as getWidth, but reads the height.
            iview.measure(0, 0);
            height = iview.getMeasuredHeight();
        }
        return height;
    }

    /**
     * Change UI Details, set the width of specified view as the width of other view
     *
     * @param viewToChange View to change width
     * @param viewToMatch  View to copy its width
     */
    public static void setWidth(View viewToChange, View viewToMatch) {
        if (viewToChange != null && viewToMatch != null) {
            ViewGroup.LayoutParams layoutParams = viewToChange.getLayoutParams();
            // A view that has no layout params, such as one not yet added to a parent, is left
            // unchanged.
            if (layoutParams != null) {
                // The value copied is viewToMatch's unconstrained measured width. For example, a
                // view that wants 120 px gives width 120 even if its parent stretched it wider.
                layoutParams.width = getWidth(viewToMatch);
                // Setting the params back asks for a new layout; changing the field alone would
                // not.
                viewToChange.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Change UI Details, set the height of specified view as the height of other view
     *
     * @param viewToChange View to change height
     * @param viewToMatch  View to copy its height
     */
    public static void setHeight(View viewToChange, View viewToMatch) {
        if (viewToChange != null && viewToMatch != null) {
            ViewGroup.LayoutParams layoutParams = viewToChange.getLayoutParams();
            if (layoutParams != null) {
                // Copies the unconstrained measured height, with the same limits as setWidth.
                layoutParams.height = getHeight(viewToMatch);
                viewToChange.setLayoutParams(layoutParams);
            }
        }
    }

    public static void populateImageViewFromBase64Data(ImageView view, String encodedImage, int defaultImageId) {
        if (view == null) {
            return;
        }
        // Null or empty data shows the fallback resource instead.
        if (TextUtils.isEmpty(encodedImage)) {
            view.setImageResource(defaultImageId);
        } else {
            // With the DEFAULT flag, standard Base64 is accepted. Malformed input makes
            // Base64.decode throw IllegalArgumentException, which is not caught here and reaches
            // the caller.
            byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
            // The whole decoded array, from offset 0, is turned into the bitmap that is shown.
            Bitmap decodedByte = NBSBitmapFactoryInstrumentation.decodeByteArray(decodedString, 0, decodedString.length);
            view.setImageBitmap(decodedByte);
        }
    }

    public static void setClickListener(View view, View.OnClickListener onClickListener) {
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setText(TextView textView, String text, int defaultResourceId) {
        if (textView != null) {
            // Null or empty text falls back to the given string resource id rather than blanking
            // the view.
            if (TextUtils.isEmpty(text)) {
                textView.setText(defaultResourceId);
            } else {
                textView.setText(text);
            }
        }
    }

    public static void setText(TextView textView, String text) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                // Null and empty input both clear the view to an empty string.
                textView.setText("");
            } else {
                textView.setText(text);
            }
        }
    }

    public static void setTextColor(TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public static void setImageResource(ImageView imageView, int resourceId) {
        if (imageView != null) {
            imageView.setImageResource(resourceId);
        }
    }

    public static void setEnable(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static void hideKeyboard(EditText editText) {
        if (editText != null) {
            // Asks the system input method service to hide the soft keyboard for this view's
            // window; flags 0 means no extra conditions.
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            // Works like the EditText overload, but accepts any view in the window.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setImageWithStringUrl(ImageView imageView, String url, int defaultImageResId) {
        if (imageView != null) {
            // An empty url shows the fallback. Otherwise the string is parsed as a Uri, and the
            // ImageView loads it itself.
            if (TextUtils.isEmpty(url)) {
                imageView.setImageResource(defaultImageResId);
            } else {
                imageView.setImageURI(Uri.parse(url));
            }
        }
    }

    public static void setImageWithUri(ImageView imageView, Uri uri, int defaultImageResId) {
        if (imageView != null) {
            if (uri == null) {
                imageView.setImageResource(defaultImageResId);
            } else {
                imageView.setImageURI(uri);
            }
        }
    }

    public static void showEmptyFieldWarning(Context context, TextInputLayout til, int hint) {
        if (context != null && til != null) {
            EditText editText = til.getEditText();
            if (editText != null) {
                // hint is a string resource id. Its text is placed into the empty-field warning
                // format, and the result is set as the hint on both the EditText and the layout.
                String strHint = context.getString(R.string.str_empty_field_warning, context.getString(hint));
                editText.setHint(strHint);
                til.setHint(strHint);
            }
        }
    }

    public static void disableView(View view) {
        if (view != null) {
            // Both flags are turned off together, and enableView turns both back on.
            view.setEnabled(false);
            view.setClickable(false);
        }
    }

    public static void enableView(View view) {
        if (view != null) {
            view.setEnabled(true);
            view.setClickable(true);
        }
    }

    public static void disbaleForOneMin(final Context context, final Button view) {
        if (view != null && context != null) {
            // The original background and text are saved before the gray background replaces them,
            // so onFinish can put them back.
            final Drawable backgground = view.getBackground();
            final CharSequence text = view.getText();
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_bgx));
            // Counts down 60000 ms in ticks of 1000 ms, which keeps the button out of use for
            // about one minute.
            new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Seconds left come from integer division, so 59400 ms left shows 59.
                    // Clickable is set to false again on each tick.
                    view.setText(context.getString(R.string.str_retry_in, String.valueOf(millisUntilFinished / 1000)));
                    view.setClickable(false);
                }

                @Override
                public void onFinish() {
                    // Restores the saved text and background and makes the button clickable again.
                    // The enabled flag is never changed by this method.
                    view.setText(text);
                    view.setBackground(backgground);
                    view.setClickable(true);
                }
            }.start();
        }
    }

    public static void disableSandboxRedButton(Context context, Button button) {
        if(context != null && button != null){
            Resources res = context.getResources();
            if(res != null){
                // The disabled look is a gray background with white text, with clickable and
                // enabled both off. enableSandboxRedButton is the exact reverse, with the red
                // background.
                button.setBackgroundDrawable(res.getDrawable(R.drawable.gray_bgx));
                button.setTextColor(res.getColor(android.R.color.white));
                button.setClickable(false);
                button.setEnabled(false);
            }
        }
    }

    public static void enableSandboxRedButton(Context context, Button button){
        if(context != null && button != null){
            Resources res = context.getResources();
            if(res != null) {
                button.setBackgroundDrawable(res.getDrawable(R.drawable.red_bgx));
                button.setTextColor(res.getColor(android.R.color.white));
                button.setClickable(true);
                button.setEnabled(true);
            }
        }
    }

    public static boolean isVisible(View value) {
        boolean visible = false;
        if (value != null) {
            // Only VISIBLE gives true. INVISIBLE, GONE, any other value and a null view all give
            // false. This reads the view's own flag, not whether its parents are shown.
            switch (value.getVisibility()) {
                case View.VISIBLE:
                    visible = true;
                    break;
                case View.INVISIBLE:
                case View.GONE:
                    visible = false;
                    break;
            }
        }
        return visible;
    }

    public static void setRecyclerDivider(Context context, RecyclerView rv){
        if(context != null && rv != null) {
            // API 21 and newer get the regular divider drawable, and older versions get the small
            // one. Each call adds one more decoration, so calling it twice on the same list adds
            // two dividers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rv.addItemDecoration(new DividerItemDecoration(context.getResources().getDrawable(R.drawable.recycler_decoration_divider)));
            } else {
                rv.addItemDecoration(new DividerItemDecoration(context.getResources().getDrawable(R.drawable.recycler_decoration_divider_small)));
            }
        }
    }
}
