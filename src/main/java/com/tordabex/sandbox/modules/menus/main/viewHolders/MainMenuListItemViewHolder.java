/*
 * Binds one SandboxMenuItem as a menu row: a title, an icon from MenuIconUtils, and a notification
 * badge whose form depends on the item's count. findViews caches the views, remembers the badge's
 * layout size and registers the row container for clicks. updateView fills the row, and onClick
 * passes the current item to MainMenu.
 */
package com.tordabex.sandbox.modules.menus.main.viewHolders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.menus.main.MainMenu;
import com.tordabex.sandbox.modules.menus.main.models.SandboxMenuItem;
import com.tordabex.sandbox.modules.menus.main.utils.MenuIconUtils;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MainMenuListItemViewHolder extends BaseViewHolder implements View.OnClickListener {

    private MainMenu mainMenu;

    public MainMenuListItemViewHolder(View view, Activity activity, MainMenu mainMenu) {
        super(view, activity);
        this.mainMenu = mainMenu;
    }

    @Override
    public SandboxMenuItem getModel() {
        return (SandboxMenuItem) super.getModel();
    }

    private View rl_container, section_break;
    private TextView tv_item, tv_counter;
    private ImageView iv_icon;
    /**
     * The badge's layout size, captured in findViews so the numeric badge can get it back after
     * the dot form has shrunk it.
     */
    private int counterWidth, counterHeight;

    @Override
    protected void findViews(View view) {
        rl_container = view.findViewById(R.id.rl_container);
        tv_item = (TextView) view.findViewById(R.id.tv_item);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_counter = (TextView) view.findViewById(R.id.tv_counter);
        // Read before any update changes the params, so these hold the layout's original values.
        counterWidth = tv_counter.getLayoutParams().width;
        counterHeight = tv_counter.getLayoutParams().height;
        section_break = view.findViewById(R.id.section_break);
        // The badge and section break start hidden. updateView shows the badge only for a non-zero
        // count.
        ViewController.hideView(tv_counter);
        ViewController.hideView(section_break);
        ViewController.setListener(rl_container, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        SandboxMenuItem model = getModel();
        if (model != null) {

            ViewController.hideView(section_break);

            // Set Title
            tv_item.setText(model.getName());

            // Icon
            MenuIconUtils.setMenuIcon(iv_icon, model.getKey(), model.getIcon_url());

            // Counter
            int counterNotifications = model.getNotificationCount();
            // A count of 0 hides the badge, and -1 shows an empty 20 by 20 pixel dot. Any other
            // value, including other negatives such as -3, is shown as its number.
            if (counterNotifications == 0) {
                ViewController.hideView(tv_counter);
            } else if (counterNotifications == -1) {
                // Small badge without a number
                ViewController.showView(tv_counter);
                tv_counter.setText("");
                // The cast requires tv_counter's parent to be a RelativeLayout; otherwise it
                // throws ClassCastException.
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tv_counter.getLayoutParams();
                param.width = 20;
                param.height = 20;
                tv_counter.setLayoutParams(param);
            } else {
                // Numeric badge
                ViewController.showView(tv_counter);
                tv_counter.setText(String.valueOf(counterNotifications));
                // Restoring the saved size matters when this holder earlier drew a dot. Without
                // it, a count of 5 would render inside the 20 by 20 pixel box.
                ViewGroup.LayoutParams counterParam = tv_counter.getLayoutParams();
                counterParam.width = counterWidth;
                counterParam.height = counterHeight;
                tv_counter.setLayoutParams(counterParam);
            }

        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.rl_container:
                // Passes the model current at click time, so a rebound holder opens its latest
                // item.
                mainMenu.openSandboxMenuItem(getModel());
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
