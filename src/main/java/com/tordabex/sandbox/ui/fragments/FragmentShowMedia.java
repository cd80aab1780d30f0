/*
 * Displays one picture full screen from the arguments built by createShowMediaFragmentBundle.
 * findViews picks the image source once, when the views are bound: an existing local file as a
 * file URI first, then the URL, then the preview. It hands that source to the shared image loader
 * with a default picture as placeholder. onResume sets the title from the filename argument or a
 * generic picture label. Arguments are read with null checks, so a fragment created without them
 * shows no image and the default title.
 */
package com.tordabex.sandbox.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;

import java.io.File;

/**
 * A shared picture full screen: the local copy when it is on this device, else the download,
 * else its preview. (MediaController sends videos to PlayVideoActivity instead.)
 */
public class FragmentShowMedia extends BaseFragment {

    private static final String ARG_URL = "url";
    private static final String ARG_STORE_PATH = "store_path";
    private static final String ARG_MEDIA_TYPE = "media_type";
    private static final String ARG_FILENAME = "filename";
    private static final String ARG_PREVIEW = "preview";

    private ImageView iv_media;

    /**
     * Keys are the ARG_ constants. Null strings are stored as given and fall through to the next
     * source in findViews.
     */
    public static Bundle createShowMediaFragmentBundle(String url, String storePath, int mediaType, String filename,
                                                       String preview) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_STORE_PATH, storePath);
        args.putInt(ARG_MEDIA_TYPE, mediaType);
        args.putString(ARG_FILENAME, filename);
        args.putString(ARG_PREVIEW, preview);
        return args;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_media;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);
        iv_media = (ImageView) view.findViewById(R.id.iv_media);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String storePath = args.getString(ARG_STORE_PATH);
        String source;
        // The path must be non-empty and the file must still exist on disk; for example, a stored
        // path whose file was deleted falls back to the URL.
        if (!TextUtils.isEmpty(storePath) && new File(storePath).exists()) {
            source = Uri.fromFile(new File(storePath)).toString();
        } else if (!TextUtils.isEmpty(args.getString(ARG_URL))) {
            source = args.getString(ARG_URL);
        } else {
            source = args.getString(ARG_PREVIEW);
        }
        // When all three sources are empty, nothing is loaded and the view keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(source)) {
            ImageController.getImageLoader(context).load(source).placeholder(R.drawable.ic_default_picture).into(iv_media);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String filename = getArguments() == null ? null : getArguments().getString(ARG_FILENAME);
        if (TextUtils.isEmpty(filename)) {
            setTitle(R.string.str_chat_picture);
        } else {
            setTitle(filename);
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
