/*
 * Shows a shop order alert in a dialog with a title, a message, up to two URL buttons and a
 * product list in a RecyclerView. The Activity passed to the public constructors is stored. It
 * serves as the context for the layout manager, the adapter, image loading, string lookup and the
 * web-view activity opened by onClick. setSandboxAlert applies actions, message and title, and
 * setProductList hands products to the ShopProductsAdapter created in findViews. Each string
 * setter hides its view for null or empty input and shows it otherwise.
 */
package com.tordabex.sandbox.modules.alerts.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.alerts.SandboxShopAlertViewer;
import com.tordabex.sandbox.modules.alerts.adapters.ShopProductsAdapter;
import com.tordabex.sandbox.modules.alerts.models.SandboxAlert;
import com.tordabex.sandbox.modules.alerts.models.SandboxAlertAction;
import com.tordabex.sandbox.modules.shop.models.ShopProduct;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.fragments.FragmentWebView;
import com.tordabex.sandbox.utils.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class SandboxShopOrderAlertDialog extends AppCompatDialog implements SandboxShopAlertViewer, View.OnClickListener {

    /**
     * Stored by the public constructors; the protected constructor leaves it null.
     */
    private Activity activity;

    private TextView tv_message;
    private ImageView civ_preview;
    private TextView tv_title;

    private View btn_acknowledge;
    private View btn_detail;
    private View btn_renew;

    /**
     * Written by setDetail and setRenew, and read by onClick when the matching button is tapped.
     */
    private String detailUrl;
    private String renewUrl;
    private RecyclerView rv_items;
    private ShopProductsAdapter shopProductsAdapter;

    public SandboxShopOrderAlertDialog(Activity context) {
        this(context, R.style.ShopOrderDialog);
    }

    /**
     * requestWindowFeature must run before setContentView, because Android rejects window features
     * once content is set. After that, findViews and then setListeners rely on the inflated
     * layout.
     */
    public SandboxShopOrderAlertDialog(Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_shop_notifications);
        findViews();
        setListeners();
    }

    @Override
    public void show() {
        super.show();
    }

    private void findViews(){
        civ_preview = findViewById(R.id.civ_preview);
        tv_message = findViewById(R.id.tv_message);
        tv_title = findViewById(R.id.tv_title);
        rv_items = findViewById(R.id.rv_items);
        // A LinearLayoutManager built with the activity stacks the product rows vertically by
        // default.
        rv_items.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter starts with a null item list; setProductList supplies the products later.
        shopProductsAdapter = new ShopProductsAdapter(activity, null);
        rv_items.setAdapter(shopProductsAdapter);
        btn_acknowledge = findViewById(R.id.btn_acknowledge);
        btn_detail = findViewById(R.id.btn_detail);
        btn_renew = findViewById(R.id.btn_renew);
    }

    private void setListeners(){
        btn_acknowledge.setOnClickListener(this);
        btn_detail.setOnClickListener(this);
        btn_renew.setOnClickListener(this);
    }

    /**
     * Only forwards the cancel settings. It sets no layout, views, listeners or activity, so the
     * view fields and the adapter stay unassigned.
     */
    protected SandboxShopOrderAlertDialog(Context context, boolean cancelable,
                                          @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setSandboxAlert(SandboxAlert sandboxAlert) {
        if(sandboxAlert == null)
            return;

        // Only actions, message and title are applied here. The icon and the product list each
        // need their own call, setIcon and setProductList.
        setActions(sandboxAlert.getSandboxAlertActionList());
        setMessage(sandboxAlert.getBody());
        setTitle(sandboxAlert.getTitle());
    }

    @Override
    public void setContent(String iconUrl, String body) {

    }

    @Override
    public void setTitle(String title) {
        if(TextUtils.isEmpty(title)){
            tv_title.setVisibility(View.GONE);
        }else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Resolves the string through the stored activity, then shows or hides the title via
        // setTitle(String), so an empty resource string hides it.
        setTitle(activity.getString(resId));
    }

    @Override
    public void setIcon(String url) {
        if(TextUtils.isEmpty(url)){
            civ_preview.setVisibility(View.GONE);
        }else {
            civ_preview.setVisibility(View.VISIBLE);
            // ImageController receives the activity as context and the launcher mipmap as its
            // default resource.
            ImageController.setImageThumbnail(activity, civ_preview, url, R.mipmap.ic_launcher);
        }
    }

    @Override
    public void setMessage(String body) {
        if(TextUtils.isEmpty(body)){
            tv_message.setVisibility(View.GONE);
        }else {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(body);
        }
    }

    @Override
    public void setDetail(String url) {
        // The URL is stored before the visibility check, so any earlier URL is overwritten even
        // when the new one is empty and the button is hidden.
        detailUrl = url;
        if(TextUtils.isEmpty(url)){
            btn_detail.setVisibility(View.GONE);
        }else {
            btn_detail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setRenew(String url) {
        renewUrl = url;
        if(TextUtils.isEmpty(url)){
            btn_renew.setVisibility(View.GONE);
        }else {
            btn_renew.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setActions(List<SandboxAlertAction> sandboxAlertActionList) {
        // An action of type detail or renew sets its button, and any other type falls through the
        // switch. If two detail actions arrive, the later URL wins. A kind with no action leaves
        // its button's visibility unchanged.
        for(int i = 0; i < CollectionUtils.size(sandboxAlertActionList); i++){
            SandboxAlertAction sandboxAlertAction = sandboxAlertActionList.get(i);
            switch (sandboxAlertAction.getType()){
                case detail:
                    setDetail(sandboxAlertAction.getUrl());
                    break;
                case renew:
                    setRenew(sandboxAlertAction.getUrl());
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The NBSEventTraceEngine enter and exit calls wrap all of the click handling below.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()){
            case R.id.btn_acknowledge:
                dismiss();
                break;
            case R.id.btn_detail:
                // Dismisses first, then starts DetailActivityNoCollapsing from the stored
                // activity, showing detailUrl in a FragmentWebView.
                dismiss();
                DetailActivityNoCollapsing.openWithFragment(
                        activity,
                        FragmentWebView.class.getName(),
                        FragmentWebView.makeArguments(
                                detailUrl, null, false, null),
                        true
                );
                break;
            case R.id.btn_renew:
                // Same flow as the detail button, but it opens renewUrl instead.
                dismiss();
                DetailActivityNoCollapsing.openWithFragment(
                        activity,
                        FragmentWebView.class.getName(),
                        FragmentWebView.makeArguments(
                                renewUrl, null, false, null),
                        true
                );
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void setProductList(List<ShopProduct> products) {
        // Hands the products to the adapter that findViews attached to rv_items.
        shopProductsAdapter.setItems(products);
    }
}
