/*
 * Supplies a BaseAdapter-driven view with menu item cells, each showing an icon, a name and a
 * notification badge. getView inflates a cell only when no recycled view is offered, and stores
 * the cell's ViewHolder in the view tag. On reuse it takes that holder back and rebinds it to the
 * new position. The holder remembers the bound item, so a click on the cell layout passes that
 * item to MainMenu.openSandboxMenuItem. Each click is bracketed by enter and exit calls to
 * NBSEventTraceEngine.
 */
package com.tordabex.sandbox.modules.menus.main.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.menus.main.MainMenu;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenuItem;
import com.tordabex.sandbox.modules.menus.main.utils.MenuIconUtils;
import com.tordabex.sandbox.utils.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * drawer footer
 */
public class MainMenuIconsAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, which is used as given.
     */
    private List<SandboxMenuItem> items = new ArrayList<>();
    protected Context context;
    private MainMenu mainMenu;

    /**
     * Constructor
     * @param context
     * @param items
     */
    public MainMenuIconsAdapter(Context context, List<SandboxMenuItem> items, MainMenu mainMenu) {
        this.items = items;
        this.context = context;
        this.mainMenu = mainMenu;
    }

    /**
     * View holder
     */
    class ViewHolder implements View.OnClickListener {

        /**
         * Set on each bind and read by onClick, so a recycled cell opens the item it currently
         * shows.
         */
        SandboxMenuItem item;
        View ll_drawer_footer_item_layout;
        ImageView iv_icon;
        AppCompatTextView tv_name;
        TextView tv_notification;

        public ViewHolder(View rootView) {
            ll_drawer_footer_item_layout = rootView.findViewById(R.id.ll_drawer_footer_item_layout);
            iv_icon = (ImageView)rootView.findViewById(R.id.iv_icon);
            tv_name = (AppCompatTextView)rootView.findViewById(R.id.tv_name);
            tv_notification = (TextView)rootView.findViewById(R.id.tv_notification);
            // The listener is attached once, when the holder is created. Rebinding changes only
            // item, not the listener.
            ll_drawer_footer_item_layout.setOnClickListener(this);
        }

        public void updateView(int position) {
            // The position must be valid. getItem returns null otherwise, and the item is
            // dereferenced right after.
            item = getItem(position);
            tv_name.setText(item.getName());
            int notificationCount = item.getNotificationCount();
            // For the badge, a positive count shows the number (3 shows "3"), and -1 shows the
            // badge with empty text. Any other value hides it.
            if (notificationCount > 0) {
                ViewController.showView(tv_notification);
                tv_notification.setText(String.valueOf(notificationCount));
            } else {
                if(notificationCount == -1) {
                    ViewController.showView(tv_notification);
                    tv_notification.setText("");
                } else {
                    ViewController.hideView(tv_notification);
                }
            }
            MenuIconUtils.setMenuIcon(iv_icon, item.getKey(), item.getIcon_url());
        }

        //click listener
        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the handling so the tracing library records this
            // click. The exit call runs after the switch.
            NBSEventTraceEngine.onClickEventEnter(v, this);

            switch (v.getId()) {
                case R.id.ll_drawer_footer_item_layout:
                    mainMenu.openSandboxMenuItem(item);

                    break;
            }

            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public SandboxMenuItem getItem(int pos) {
        return !CollectionUtils.validPosition(items, pos) ? null : items.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if(convertView == null) {
            // The parent is passed for layout params, but the view is not attached. The adapter
            // view attaches the returned view itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_menu_icons_item, parent, false);
            viewHolder = makeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view carries the holder that was put in its tag when it was first
            // inflated above.
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.updateView(position);

        return convertView;
    }

    /**
     * make view holder
     * @param rootView
     * @return
     */
    protected ViewHolder makeViewHolder(View rootView) {
        // Overriding this changes the holder for newly inflated cells only. Recycled cells keep
        // their tagged holder.
        return new ViewHolder(rootView);
    }

}
