/*
 * Shows one page's slice of the chat action list in a grid, each cell an icon and a name. The page
 * index fixes the slice: the cells map to the whole list from offset on, at most
 * InputBar.PAGE_COUNT of them. Recycled cells keep their views in a ChatActionViewHolder tag, and
 * each bind stores the current action in it.
 */
package com.tordabex.sandbox.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.views.ChatActionModel;
import com.tordabex.sandbox.ui.views.InputBar;

import java.util.List;

/**
 * The actions of one page of the chat action grid. Each cell's tag is its ChatActionViewHolder,
 * which InputBar reads on a click.
 */
public class ChatActionGridAdapter extends BaseAdapter {

    private final List<ChatActionModel> actions;
    // index of the page's first action in the whole list
    private final int offset;

    public ChatActionGridAdapter(List<ChatActionModel> actions, int pageIndex) {
        this.actions = actions;
        // For a page size of 8, page 2 starts at index 16 of the whole list.
        this.offset = pageIndex * InputBar.PAGE_COUNT;
    }

    @Override
    public int getCount() {
        // The last page may be short and a page past the end is empty: with a page size of 8 and
        // 19 actions, page 2 shows min(8, 3) = 3 cells, and page 3 would give -5, clamped to 0.
        return Math.max(0, Math.min(InputBar.PAGE_COUNT, actions.size() - offset));
    }

    @Override
    public ChatActionModel getItem(int position) {
        return actions.get(offset + position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the whole list, so they stay distinct across pages.
        return offset + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatActionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_action, parent, false);
            holder = new ChatActionViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_action_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_action_name);
            convertView.setTag(holder);
        } else {
            holder = (ChatActionViewHolder) convertView.getTag();
        }
        ChatActionModel model = getItem(position);
        // The holder is refreshed on every bind; otherwise a recycled cell would report the action
        // it showed before.
        holder.chatActionModel = model;
        holder.iv_icon.setImageResource(model.getActionIcon());
        holder.tv_name.setText(model.getActionName());
        return convertView;
    }

    public static class ChatActionViewHolder {
        public ChatActionModel chatActionModel;
        ImageView iv_icon;
        TextView tv_name;
    }
}
