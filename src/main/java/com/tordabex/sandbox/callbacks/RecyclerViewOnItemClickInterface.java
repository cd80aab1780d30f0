/*
 * List item callbacks: a click receives the view and position, a long press the position and an
 * item object.
 */
package com.tordabex.sandbox.callbacks;

import android.view.View;

public interface RecyclerViewOnItemClickInterface {
    void onRecyclerItemClick(View v, int position);

    void onRecyclerItemLongPress(int position, Object obj);
}
