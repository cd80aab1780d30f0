/*
 * Binds the main menu's profile header to a MainMenuHeaderModel and routes taps to MainMenu.
 * findViews caches the widgets, and setListeners attaches this holder as the click listener on the
 * avatar, QR icon and login button. updateView then picks one of two states: a guest state with a
 * login button and default avatar, or a signed-in state filled from the model. onClick forwards
 * each of the three taps to a matching MainMenu action.
 */
package com.tordabex.sandbox.modules.menus.main.viewHolders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.menus.main.MainMenu;
import com.tordabex.sandbox.modules.menus.main.models.MainMenuHeaderModel;
import com.tordabex.sandbox.ui.viewHolders.BaseViewHolder;
import com.tordabex.sandbox.utils.SessionUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class MainMenuHeaderViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Receives the header's click actions. It is set once, in the constructor.
     */
    private MainMenu mainMenu;

    public MainMenuHeaderViewHolder(View view, Activity activity, MainMenu mainMenu) {
        super(view, activity);
        this.mainMenu = mainMenu;
    }

    /**
     * Hidden for guests and shown for signed-in users, together with the QR icon.
     */
    protected View rl_main;
    protected ImageView civ_profile_pic_left, iv_qr_icon;
    protected TextView tv_profile_name_left, tv_profile_desc, tv_left_drawer_compnay;
    /**
     * A TextView whose verification state is shown by a left compound drawable.
     */
    protected TextView iv_v;
    protected TextView bt_login;


    @Override
    protected void findViews(View view) {
        super.findViews(view);
        rl_main = view.findViewById(R.id.rl_main);
        civ_profile_pic_left = (ImageView)view.findViewById(R.id.civ_profile_pic);
        tv_profile_name_left = (TextView)view.findViewById(R.id.tv_profile_name);
        tv_profile_desc = (TextView)view.findViewById(R.id.tv_profile_desc);
        tv_left_drawer_compnay = (TextView)view.findViewById(R.id.tv_left_drawer_company);
        iv_qr_icon = (ImageView) view.findViewById(R.id.iv_qr_icon);
        iv_v = (TextView)view.findViewById(R.id.iv_v);
        bt_login = (TextView) view.findViewById(R.id.bt_login);
    }
    @Override
    protected void setListeners(){
        super.setListeners();
        // Uses the views cached by findViews, which must already have run, or the listeners would
        // be attached to null views.
        ViewController.setListener(civ_profile_pic_left, this);
        ViewController.setListener(iv_qr_icon, this);
        ViewController.setListener(bt_login, this);
    }

    @Override
    public MainMenuHeaderModel getModel() {
        // Casts the base model. A model of any other type would throw ClassCastException here.
        return (MainMenuHeaderModel) super.getModel();
    }

    @Override
    public void updateView() {
        super.updateView();

        // The guest check comes first and never reads the model, so a guest always sees the login
        // button and default avatar, even when header data is set.
        if( SessionUtils.isGuestUser(activity) ){
            ViewController.hideView(iv_qr_icon);
            ViewController.hideView(rl_main);
            ViewController.showView(civ_profile_pic_left);

            ViewController.showView(bt_login);
            ImageController.setImageThumbnail(activity, civ_profile_pic_left,
                    R.drawable.ic_default_avatar, R.drawable.ic_default_avatar );


        }else {
            ViewController.hideView(bt_login);
            ViewController.showView(iv_qr_icon);
            ViewController.showView(rl_main);

            MainMenuHeaderModel headerModel = getModel();
            // Handle HEADER
            if (headerModel == null) {
                tv_profile_name_left.setText(R.string.str_unknown);
                ViewController.setVisibility(tv_profile_desc, View.GONE);
                ViewController.setVisibility(tv_left_drawer_compnay, View.GONE);
            } else {
                // Avatar
                ImageController.setImageThumbnail(activity, civ_profile_pic_left,
                        headerModel.getAvatarUrl(), R.drawable.ic_default_avatar);
                // Name
                tv_profile_name_left.setText(headerModel.getName());
                // Job Title
                String jobTitle = headerModel.getDescription();
                // TextUtils.isEmpty covers both null and empty, so either one hides the
                // description line.
                if (TextUtils.isEmpty(jobTitle)) {
                    ViewController.setVisibility(tv_profile_desc, View.GONE);
                } else {
                    ViewController.setVisibility(tv_profile_desc, View.VISIBLE);
                    tv_profile_desc.setText(jobTitle);
                }
                // Verification
                if (headerModel.isAuth()) {
                    iv_v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_auth_on, 0, 0, 0);
                } else {
                    iv_v.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_auth_off, 0, 0, 0);
                }
                // Company
                String company = headerModel.getcompany();
                // Same rule as the description: a null or empty company hides the view. Otherwise
                // the text is set before the view is shown.
                if (TextUtils.isEmpty(company)) {
                    ViewController.hideView(tv_left_drawer_compnay);
                } else {
                    tv_left_drawer_compnay.setText(company);
                    ViewController.showView(tv_left_drawer_compnay);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit trace calls wrap the whole switch, so each enter is matched by an
        // exit on every path.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Dispatches on the view id. Ids other than the three listened-to views fall to default
        // and do nothing.
        switch (v.getId()){
            // Avatar
            case R.id.civ_profile_pic:
                mainMenu.openUserProfile();
                break;
            // Login
            case R.id.bt_login:
                mainMenu.openLogin();
                break;
            // QRCode
            case R.id.iv_qr_icon:
                mainMenu.openUserQRCode();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
