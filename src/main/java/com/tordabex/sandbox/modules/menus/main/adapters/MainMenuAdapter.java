/*
 * Feeds a RecyclerView with a mixed list of header models and menus, choosing a row layout for
 * each item. getItemViewType maps a MainMenuHeaderModel to HEADER, and a SandboxMenu to LIST or
 * ICONS by its type name. onCreateViewHolder inflates the matching layout and builds a holder that
 * shares the activity and the MainMenu callback. onBindViewHolder hands the item at each position
 * to its holder as the model and asks the holder to redraw.
 */
package com.tordabex.sandbox.modules.menus.main.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.menus.main.MainMenu;
import com.tordabex.sandbox.modules.menus.main.models.MainMenuHeaderModel;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenu;
import com.tordabex.sandbox.modules.menus.main.viewHolders.MainMenuHeaderViewHolder;
import com.tordabex.sandbox.modules.menus.main.viewHolders.MainMenuIconsViewHolder;
import com.tordabex.sandbox.modules.menus.main.viewHolders.MainMenuListViewHolder;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;

import java.io.Serializable;
import java.util.List;

public class MainMenuAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. They
     * differ from each other and from 0, the base adapter's default type.
     */
    public static final int HEADER = 1;
    public static final int LIST = 2;
    public static final int ICONS = 3;

    /**
     * Kept as given, not copied. Items that are neither header models nor menus get the default
     * view type and a list holder.
     */
    private List<? extends Serializable> items;
    private Activity activity;
    private MainMenu mainMenu;
    private LayoutInflater inflater;

    public MainMenuAdapter(Activity activity, MainMenu mainMenu, List<? extends Serializable> items) {
        this.activity = activity;
        this.mainMenu = mainMenu;
        this.items = items;
        this.inflater = LayoutInflater.from(this.activity);
    }

    // get item view type
    @Override
    public int getItemViewType(int position) {
        Serializable object = null;

        object = getItem(position);

        // header
        if(object instanceof MainMenuHeaderModel) {
            return HEADER;
        } else if(object instanceof  SandboxMenu) {
            SandboxMenu sandboxMenu = (SandboxMenu)object;
            String menuType = sandboxMenu.getTypeName();
            // unknown menu types fall back to the default view type
            if (menuType != null) {
                switch (menuType) {
                    case SandboxMenu.TYPE_LIST:
                        return LIST;
                    case SandboxMenu.TYPE_ICONS:
                        return ICONS;
                }
            }
        }

        // Reached for null, for other item classes, and for a menu whose type is null or
        // unmatched. The base adapter returns 0 here, and onCreateViewHolder sends that to the
        // list layout.
        return super.getItemViewType(position);
    }

    // on create view holder
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder viewHolder = null;

        switch(viewType) {
            // header
            case HEADER:
                viewHolder = new MainMenuHeaderViewHolder(inflater.inflate(R.layout.item_main_menu_header, viewGroup, false), activity, mainMenu);
                break;

            // menu icons
            case ICONS:
                viewHolder = new MainMenuIconsViewHolder(inflater.inflate(R.layout.item_main_menu_icons, viewGroup, false), activity, mainMenu);
                break;

            // menu list
            case LIST:
            // Catching the fallback 0 here gives every row a holder.
            default:
                viewHolder = new MainMenuListViewHolder(inflater.inflate(R.layout.item_main_menu_list, viewGroup, false), activity, mainMenu);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        viewHolder.setModel(getItem(position));
        viewHolder.updateView();
    }

    protected Serializable getItem(int pos) {
        // Yields null for a null list or a position at or past the end, for example position 5 in
        // a 5-item list.
        return ((items != null) && (items.size() > pos)) ? items.get(pos) : null;
    }

    /**
     * get items count
     * @return
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * get item id
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
