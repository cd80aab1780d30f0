/*
 * Backs a RecyclerView that lists menu items in a single left-drawer item layout, with no
 * switching between view types. Items arrive through setItems rather than the constructor.
 * onBindViewHolder gives each holder the item at its position as the model and asks it to redraw.
 */
package com.tordabex.sandbox.modules.menus.main.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.menus.main.MainMenu;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenuItem;
import com.tordabex.sandbox.modules.menus.main.viewHolders.MainMenuListItemViewHolder;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;
import com.tordabex.sandbox.utils.CollectionUtils;

import java.util.List;

public class MainMenuListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Stays null until setItems is called. The list is kept as given.
     */
    private List<SandboxMenuItem> items;
    private Activity activity;
    private MainMenu mainMenu;
    private LayoutInflater inflater;

    public MainMenuListAdapter(Activity activity, MainMenu mainMenu) {
        this.activity = activity;
        this.mainMenu = mainMenu;

        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * on create view holder
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MainMenuListItemViewHolder(inflater.inflate(R.layout.left_drawer_list_item, parent, false), activity, mainMenu);
    }

    /**
     * on bind view
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setModel(getItem(position));
        holder.updateView();
    }

    /**
     * 获取数据项
     * @param index
     * @return
     */
    protected SandboxMenuItem getItem(int index) {
        return !CollectionUtils.validPosition(items, index) ? null : items.get(index);
    }

    /**
     * 获取数据项个数
     * @return
     */
    @Override
    public int getItemCount() {
        return CollectionUtils.size(items);
    }

    /**
     * 获取指定位置数据项id
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // Position-based ids are not stable when the item list changes.
        return position;
    }

    public void setItems(List<SandboxMenuItem> items) {
        // No change notification is sent here. The caller must refresh the RecyclerView, for
        // example with notifyDataSetChanged, before new items show.
        this.items = items;
    }

}
