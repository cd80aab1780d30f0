/*
 * Chooses a fallback drawable for a menu item from its key, then passes it with the item's icon
 * URL to ImageController, which loads the image into the given ImageView.
 */
package com.tordabex.sandbox.modules.menus.main.utils;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.menus.main.enums.SandboxMenuItemKey;

public class MenuIconUtils {
    /**
     * Both parameters must be non-null, because switching on a null enum value throws
     * NullPointerException.
     */
    public static void setMenuIcon(@NonNull ImageView iv_icon, @NonNull SandboxMenuItemKey type, String icon_url) {
        // Keys that no case below matches keep this red shape as their fallback. For example, food
        // maps to the coffee icon, while an unlisted key leaves this value in place.
        int defaultIconId = R.drawable.red_default_shape;
        switch (type) {
            case community:
                defaultIconId = R.drawable.ic_home;
                break;
            case order:
                defaultIconId = R.drawable.ic_booking;
                break;
            case feed:
                defaultIconId = R.drawable.ic_posts;
                break;
            case message:
                defaultIconId = R.drawable.ic_chat;
                break;
            case contact:
                defaultIconId = R.drawable.ic_contacts;
                break;
            case member:
                defaultIconId = R.drawable.ic_members;
                break;
            case company:
                defaultIconId = R.drawable.ic_companies;
                break;
            case my_company:
                defaultIconId = R.drawable.ic_my_companies;
                break;
            case event:
                defaultIconId = R.drawable.ic_events;
                break;
            case scan:
                defaultIconId = R.drawable.ic_scan;
                break;
            case location:
                defaultIconId = R.drawable.ic_locations;
                break;
            case food:
                defaultIconId = R.drawable.ic_coffee;
                break;
            default:
                break;
        }
        // The URL and the fallback id go to ImageController together. The view's own context is
        // used, so callers only need to supply the ImageView.
        ImageController.setImageThumbnail(iv_icon.getContext(), iv_icon, icon_url, defaultIconId);
    }
}
