/*
 * Turns each banner of the caller's list into a centre-cropped ImageView page inside a ViewPager,
 * loading the picture from its content address with a wide placeholder. Only banners that carry a
 * URL get a click handler, which opens that URL in the in-app web view under the banner's title.
 * The pager creates and removes pages on demand, and getItemPosition makes it rebuild all of them
 * after notifyDataSetChanged.
 */
package com.tordabex.sandbox.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltevan.models.BannerModel;
import com.caltevan.utils.ImageController;
import com.caltevan.utils.SandboxPreferences;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.NavigationController;

import java.util.List;

/**
 * Pages of the community home banner: each shows the banner image and opens its link, if it has
 * one. The list is the caller's, padded for looping (see FragmentCommunity).
 */
public class BannersViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<BannerModel> banners;

    public BannersViewPagerAdapter(Context context, List<BannerModel> banners,
            SandboxPreferences sandboxPreferences) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerModel banner = banners.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageController.setImageThumbnail(context, imageView, banner.getContent(),
                R.drawable.ic_photo_placeholder_wide);
        // The title doubles as the accessibility description of the picture.
        imageView.setContentDescription(banner.getTitle());
        // A banner without a link stays a plain picture: no listener is set, so taps on it do
        // nothing.
        if (!TextUtils.isEmpty(banner.getUrl())) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationController.goToWebView(context, banner.getTitle(), banner.getUrl());
                }
            });
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Called when the pager drops a page out of its range; the view is discarded, and a new
        // one is built if that page comes back.
        container.removeView((View) object);
    }

    /**
     * Redraws every page when the banners change, as the pages are plain views.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
