/*
 * Shows an order alert in a dialog: setSandboxAlert copies an alert's actions, body and title into
 * the views, and each string setter hides its view for null or empty input and shows it otherwise.
 * Action URLs are stored in detailUrl and renewUrl. onClick dismisses the dialog and then opens
 * the stored URL in a FragmentWebView inside DetailActivityNoCollapsing. The public constructors
 * set the content view before findViews and setListeners, because both need the views from that
 * layout.
 */
package com.tordabex.sandbox.modules.alerts.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.modules.alerts.SandboxOrderAlertViewer;
import com.tordabex.sandbox.modules.alerts.models.SandboxAlert;
import com.tordabex.sandbox.modules.alerts.models.SandboxAlertAction;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;
import com.tordabex.sandbox.ui.fragments.FragmentWebView;
import com.tordabex.sandbox.utils.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class SandboxOrderAlertDialog extends AppCompatDialog implements SandboxOrderAlertViewer, View.OnClickListener {

    /**
     * These initialisers run before the constructor body calls setContentView. findViews assigns
     * every one of these view fields again once the layout is in place.
     */
    private TextView tv_message = findViewById(R.id.tv_message);
    private ImageView civ_preview = findViewById(R.id.civ_preview);
    private TextView tv_title = findViewById(R.id.tv_title);
    private TextView tv_type = findViewById(R.id.tv_type);
    private TextView tv_time = findViewById(R.id.tv_time);

    private View rl_done = findViewById(R.id.rl_actions);
    private View btn_acknowledge = findViewById(R.id.btn_acknowledge);
    private View btn_detail = findViewById(R.id.btn_detail);
    private View btn_renew = findViewById(R.id.btn_renew);

    private SandboxAlert sandboxAlert;
    /**
     * Written by setDetail and setRenew, and read by onClick when the matching button is tapped.
     */
    private String detailUrl;
    private String renewUrl;

    /**
     * Order matters here: setContentView comes first so findViews can locate the views, and
     * setListeners needs the buttons that findViews assigned.
     */
    public SandboxOrderAlertDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_order_notifications);
        findViews();
        setListeners();
    }

    /**
     * Only forwards the cancel settings to the base dialog; this constructor sets no layout and
     * registers no listeners.
     */
    protected SandboxOrderAlertDialog(Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SandboxOrderAlertDialog(Context context) {
        // Delegates to the themed constructor with the OrderDialog style.
        this(context, R.style.OrderDialog);
    }

    private void findViews(){
        // Replaces the window background with a transparent drawable, so only what the layout
        // itself draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        civ_preview = findViewById(R.id.civ_preview);
        tv_message = findViewById(R.id.tv_message);
        tv_title = findViewById(R.id.tv_title);
        tv_type = findViewById(R.id.tv_type);
        // The left-side icon is set only when the layout contains these views.
        if(tv_type != null)
            tv_type.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert_order_area, 0, 0, 0);
        tv_time = findViewById(R.id.tv_time);
        if(tv_time != null)
            tv_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert_order_time, 0, 0, 0);

        rl_done = findViewById(R.id.rl_actions);
        btn_acknowledge = findViewById(R.id.btn_acknowledge);
        btn_detail = findViewById(R.id.btn_detail);
        btn_renew = findViewById(R.id.btn_renew);
    }

    private void setListeners(){
        btn_acknowledge.setOnClickListener(this);
        btn_detail.setOnClickListener(this);
        btn_renew.setOnClickListener(this);
    }

    @Override
    public void setSandboxAlert(SandboxAlert sandboxAlert) {
        // A null alert leaves the dialog exactly as it was.
        if(sandboxAlert == null)
            return;

        setActions(sandboxAlert.getSandboxAlertActionList());
        setMessage(sandboxAlert.getBody());
        setTitle(sandboxAlert.getTitle());
        // Passing null hides the type and time views, since TextUtils.isEmpty treats null as
        // empty. setIcon is not called here, so the preview keeps its current state.
        setType(null);
        setTime(null);
    }

    @Override
    public void setContent(String iconUrl, String body) {

    }

    @Override
    public void setTitle(String title) {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title; the other
        // string setters follow the same hide-or-show rule.
        if(TextUtils.isEmpty(title)){
            tv_title.setVisibility(View.GONE);
        }else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Resolves the resource and reuses the String overload, so an empty resource string also
        // hides the title.
        setTitle(getContext().getString(resId));
    }

    @Override
    public void setIcon(String url) {
        if(TextUtils.isEmpty(url)){
            civ_preview.setVisibility(View.GONE);
        }else {
            civ_preview.setVisibility(View.VISIBLE);
            // ImageController receives the launcher mipmap as its default resource alongside the
            // URL.
            ImageController.setImageThumbnail(getContext(), civ_preview, url, R.mipmap.ic_launcher);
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
    public void setType(String type) {
        if(TextUtils.isEmpty(type)){
            tv_type.setVisibility(View.GONE);
        }else {
            tv_type.setVisibility(View.VISIBLE);
            tv_type.setText(type);
        }
    }

    /**
     * Formats the sb_alert_order_room_size resource with roomSize as its argument (for example, 3
     * is passed as the format value) and shows the result through setType(String).
     */
    public void setType(int roomSize){
        Context context = getContext();
        setType(context.getString(R.string.sb_alert_order_room_size, roomSize));
    }

    @Override
    public void setTime(String time) {
        if(TextUtils.isEmpty(time)){
            tv_time.setVisibility(View.GONE);
        }else {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText(time);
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
        // switch unchanged. If two detail actions arrive, the later URL wins. A kind with no
        // action leaves its button at whatever visibility it already had.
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
                // The dialog is dismissed first. The dialog's own context then starts
                // DetailActivityNoCollapsing, showing detailUrl in a FragmentWebView; the other
                // makeArguments values are null, false and null.
                dismiss();
                Context context = getContext();
                DetailActivityNoCollapsing.openWithFragment(
                        context,
                        FragmentWebView.class.getName(),
                        FragmentWebView.makeArguments(
                                detailUrl, null, false, null),
                        true
                );
                break;
            case R.id.btn_renew:
                dismiss();
                // Same flow as the detail button, but it opens renewUrl instead.
                context = getContext();
                DetailActivityNoCollapsing.openWithFragment(
                        context,
                        FragmentWebView.class.getName(),
                        FragmentWebView.makeArguments(
                                renewUrl, null, false, null),
                        true
                );
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
