/*
 * Header card at the top of a feed's detail screen. It reuses FeedViewHolder's binding with
 * isDetail set, so attachments load at full size, and changes two clicks.
 */
package com.tordabex.sandbox.modules.feeds.viewHolders;

import android.view.View;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.feeds.adapters.UniversalFeedAdapter;
import com.tordabex.sandbox.ui.activities.BaseActivity;

/**
 * View holder that represents the feed detail header view
 */
public class FeedHeaderViewHolder extends FeedViewHolder {

    public FeedHeaderViewHolder(final View itemView,
            final BaseActivity activity,
            final UniversalFeedAdapter adapter) {

        super(itemView, activity, adapter);
        setDetail(true);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()){
            // Tapping the card does nothing here, since it would only open the detail screen
            // already shown.
            case R.id.cv_root:
                return;
            // The comments button asks keyboardInterface to show the keyboard, if one is set,
            // instead of taking the parent's path. Every other id goes to FeedViewHolder.
            case R.id.fiv_comments:
                if (getKeyboardInterface() != null) {
                    getKeyboardInterface().onShowKeyBoard();
                }
                return;
        }

        super.onClick(view);
    }
}
