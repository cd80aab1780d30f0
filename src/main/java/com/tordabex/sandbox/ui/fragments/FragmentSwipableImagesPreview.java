/*
 * Pages through a list of picture URLs with a ViewPager, one full-screen ImageView per page.
 * onCreate copies the URLs out of the arguments into urls, which the inner adapter reads for its
 * count and for each page. findViews then installs the adapter and jumps to the requested page,
 * clamped into range. The title shows the current position and the total; it is set on resume and
 * refreshed on each page change through the listener registered in setListeners.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures shown full screen one at a time, swiped left and right: the URLs (ArrayList of
 * String) under "fragment_object", the first one shown under "position". The title counts them.
 */
public class FragmentSwipableImagesPreview extends BaseFragment implements ViewPager.OnPageChangeListener {

    private static final String ARG_URLS = "fragment_object";
    private static final String ARG_POSITION = "position";

    private ViewPager vp_images;
    /**
     * Filled in onCreate and only read afterwards; the adapter's count comes straight from its
     * size.
     */
    private final List<String> urls = new ArrayList<>();

    public static Bundle makeArguments(ArrayList<String> urls, int position) {
        Bundle args = new Bundle();
        // Stored as a Serializable, which is why the parameter is an ArrayList rather than any
        // List.
        args.putSerializable(ARG_URLS, urls);
        args.putInt(ARG_POSITION, position);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Anything other than a List under the key leaves urls empty. Each element goes through
        // String.valueOf, so a null entry becomes the text "null".
        if (args != null && args.getSerializable(ARG_URLS) instanceof List) {
            for (Object url : (List<?>) args.getSerializable(ARG_URLS)) {
                urls.add(String.valueOf(url));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_swipable_images;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        vp_images = (ViewPager) view.findViewById(R.id.vp_images);
        vp_images.setAdapter(new ImagesAdapter());
        int position = getArguments() == null ? 0 : getArguments().getInt(ARG_POSITION);
        // Clamps the start page: with 3 URLs, position 7 becomes 2 and -1 becomes 0. With no URLs,
        // min gives -1 and max lifts it to 0.
        vp_images.setCurrentItem(Math.max(0, Math.min(position, urls.size() - 1)));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        vp_images.addOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showCount(vp_images.getCurrentItem());
    }

    private void showCount(int position) {
        if (!urls.isEmpty()) {
            // Shown one-based: page index 0 of 3 passes 1 and 3 to the format string.
            setTitle(getString(R.string.str_image_count, position + 1, urls.size()));
        }
    }

    @Override
    public void onPageSelected(int position) {
        showCount(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void handleMessage(Message msg) {
    }

    private class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView that is both added to the container and returned as
            // the page key. That is what lets isViewFromObject compare by identity and destroyItem
            // remove the page by casting the key.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageController.getImageLoader(context).load(urls.get(position))
                    .placeholder(R.drawable.ic_default_picture).into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
