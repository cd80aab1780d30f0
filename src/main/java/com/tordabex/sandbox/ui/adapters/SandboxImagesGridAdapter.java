/*
 * Supplies one grid cell per image model. Each cell's image view gets the model's content loaded
 * as a thumbnail, with ic_default_picture passed along as the default picture.
 */
package com.tordabex.sandbox.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caltevan.models.SandboxImageModel;
import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;

import java.util.List;

/**
 * The stock pictures of SandboxImagesFragment's grid, each loaded from its url.
 */
public class SandboxImagesGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<SandboxImageModel> images;

    public SandboxImagesGridAdapter(Context context, List<SandboxImageModel> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public SandboxImageModel getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and only its image is replaced; otherwise a new cell
        // is inflated without being attached to the grid.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_sandbox_image, parent, false);
        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
        ImageController.setImageThumbnail(context, iv_image, getItem(position).getContent(), R.drawable.ic_default_picture);
        return view;
    }
}
