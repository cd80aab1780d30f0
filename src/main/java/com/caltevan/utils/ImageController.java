package com.caltevan.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads images into views through Picasso.
 */
public class ImageController {

    public static Picasso getImageLoader(Context context) {
        return Picasso.with(context);
    }

    /**
     * Shows defaultRes while loading, on failure and for an empty url.
     */
    public static void setImageThumbnail(Context context, ImageView view, String url, int defaultRes) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defaultRes);
            return;
        }
        getImageLoader(context).load(url).placeholder(defaultRes).error(defaultRes).into(view);
    }

    public static void setImageThumbnail(Context context, ImageView view, int imageRes, int defaultRes) {
        if (view != null) {
            getImageLoader(context).load(imageRes).placeholder(defaultRes).error(defaultRes).into(view);
        }
    }

    /**
     * The full image at url, with no placeholder.
     */
    public static void setImageBitmap(Context context, ImageView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            getImageLoader(context).load(url).into(view);
        }
    }
}
