/*
 * Keeps a list of portfolio entries that the inner adapter reads directly, while the editor field
 * decides whether an add cell is appended and whether delete marks show. setList and
 * setPortfolioDeleteInterface each update that state and then notify the adapter so the grid
 * redraws. In onItemClick, a position past the last entry is the add cell and goes to the editor.
 * An image entry opens the media screen with its file name and preview, and any other entry goes
 * to MediaController's browser download. A delete tap passes the tapped entry to the editor.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.models.PortfolioModel;
import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.callbacks.PortfolioDeleteInterface;
import com.tordabex.sandbox.controllers.MediaController;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.fragments.FragmentShowMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * A profile section: its title (attribute propertyTitle) above a grid of portfolio files. A tap
 * shows a picture, or opens any other file in the browser. With a PortfolioDeleteInterface the
 * grid is editable: each file gets a delete mark and a last cell adds a new one.
 */
public class ImageGridProfilePropertyView extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * Shared by the adapter and the click handler, and changed only in place, so positions in both
     * always agree.
     */
    private final List<PortfolioModel> list = new ArrayList<>();
    /**
     * Null means read-only: no add cell and hidden delete marks.
     */
    private PortfolioDeleteInterface editor;
    private final PortfolioAdapter adapter = new PortfolioAdapter();

    public ImageGridProfilePropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_image_grid_profile_property, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProfileProperty);
        try {
            ((TextView) findViewById(R.id.tv_title)).setText(ta.getString(R.styleable.ProfileProperty_propertyTitle));
        } finally {
            ta.recycle();
        }
        ExpandableHeightGridView gv_items = (ExpandableHeightGridView) findViewById(R.id.gv_items);
        // Expanded to show every row inside the scrolling profile.
        gv_items.setExpanded(true);
        gv_items.setAdapter(adapter);
        gv_items.setOnItemClickListener(this);
    }

    public void setList(List<PortfolioModel> portfolios) {
        list.clear();
        if (portfolios != null) {
            list.addAll(portfolios);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Makes the grid editable; null makes it read-only again.
     */
    public void setPortfolioDeleteInterface(PortfolioDeleteInterface editor) {
        this.editor = editor;
        // The cell count and the delete marks both depend on the editor, so the grid must redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the add cell has a position at or past list.size(), and it exists only while editor
        // is non-null, so editor is set here. With 3 entries and an editor the count is 4, and
        // position 3 is the add cell.
        if (position >= list.size()) {
            editor.onAddNewPortfolio(true);
            return;
        }
        PortfolioModel model = list.get(position);
        if (MediaController.isMediaImage(model.getAttachment_type())) {
            DetailActivityNoCollapsing.openWithFragment(getContext(), FragmentShowMedia.class.getName(),
                    FragmentShowMedia.createShowMediaFragmentBundle(model.getContent(), null,
                            MediaController.MEDIA_TYPE_IMAGE, model.getFile_name(), model.getPreview()), true);
        } else {
            MediaController.downloadFromBrowser(getContext(), model.getContent());
        }
    }

    private class PortfolioAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for adding when editable; for example 3 files become 4 cells.
            return list.size() + (editor == null ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            // Null for the add cell, which has no entry.
            return position < list.size() ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is given. Each branch below resets the image and the
            // delete mark, so a reused cell shows nothing from its last use.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_portfolio, parent, false);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            View iv_delete = view.findViewById(R.id.iv_delete);
            if (position >= list.size()) {
                // the add cell
                iv_image.setImageResource(R.drawable.ic_add_portfolio);
                ViewController.hideView(iv_delete);
                return view;
            }
            final PortfolioModel model = list.get(position);
            if (MediaController.isMediaImage(model.getAttachment_type())) {
                ImageController.setImageThumbnail(getContext(), iv_image, model.getContent(), R.drawable.ic_photo_placeholder_wide);
            } else {
                iv_image.setImageResource(R.drawable.ic_portfolio_file);
            }
            // Recycled views keep their old visibility, so it is set on every bind.
            ViewController.setVisible(editor != null, iv_delete);
            // A new listener on each bind captures this position's entry. editor is checked at tap
            // time because it can be cleared after binding.
            iv_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editor != null) {
                        editor.onDeletePortfolio(model);
                    }
                }
            });
            return view;
        }
    }
}
