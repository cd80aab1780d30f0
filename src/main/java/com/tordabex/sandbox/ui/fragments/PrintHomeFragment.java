/*
 * Print home screen built on FragmentMedia. findViews looks up the points row, the upload button,
 * three buy buttons and three price labels, whose text is rendered from HTML string resources.
 * onResume sets the title and shows the point count through populateUI. Clicks on the points row
 * open the PRINT_MANAGER screen, and the upload button opens the picture source picker from
 * FragmentMedia. The media, message and network hooks have empty bodies here.
 */
package com.tordabex.sandbox.ui.fragments;

import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.model.FileModel;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.FragmentType;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.ui.views.TextWithDescAccountProperty;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintHomeFragment extends FragmentMedia implements View.OnClickListener {

    //region views
    private TextWithDescAccountProperty twdap_prints;
    private Button bt_upload;
    private Button bt_buy_1000;
    private Button bt_buy_500;
    private Button bt_buy_200;
    private AppCompatTextView tv_1000;
    private AppCompatTextView tv_500;
    private AppCompatTextView tv_200;
    //endregion

    public PrintHomeFragment() {
    }

    //region overridden methods
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_print;
    }

    @Override
    protected void findViews(View v) {
        super.findViews(v);
        // Views are looked up on rootView rather than on the v passed in.
        twdap_prints = (TextWithDescAccountProperty) rootView.findViewById(R.id.twdap_prints);
        bt_upload = (Button) rootView.findViewById(R.id.bt_upload);
        bt_buy_1000 = (Button) rootView.findViewById(R.id.bt_buy_1000);
        bt_buy_500 = (Button) rootView.findViewById(R.id.bt_buy_500);
        bt_buy_200 = (Button) rootView.findViewById(R.id.bt_buy_200);
        bt_buy_200 = (Button) rootView.findViewById(R.id.bt_buy_200);
        tv_1000 = (AppCompatTextView) rootView.findViewById(R.id.tv_1000);
        tv_500 = (AppCompatTextView) rootView.findViewById(R.id.tv_500);
        tv_200 = (AppCompatTextView) rootView.findViewById(R.id.tv_200);
        // Html.fromHtml lets markup inside the string resources show as styled text.
        tv_1000.setText(Html.fromHtml(getString(R.string.str_1000_print_points)));
        tv_500.setText(Html.fromHtml(getString(R.string.str_500_print_points)));
        tv_200.setText(Html.fromHtml(getString(R.string.str_200_print_points)));
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // All five views share this fragment as listener, and onClick chooses by view id.
        ViewController.setListener(twdap_prints, this);
        ViewController.setListener(bt_upload, this);
        ViewController.setListener(bt_buy_1000, this);
        ViewController.setListener(bt_buy_500, this);
        ViewController.setListener(bt_buy_200, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.title_print);
        // The fixed value 382 is passed as the point count, so the row shows the remaining-points
        // string filled with 382.
        populateUI(382);
    }

    @Override
    public void onSuccess(String tag, Object extraData, JSONObject response) {

    }


    @Override
    protected void addNewFileAttachment(String path, String filePrefix) {

    }

    @Override
    protected void handleMediaUploadProgress(FileModel mediaModel) {

    }

    @Override
    protected void onUploadFinished(FileModel mediaModel) {

    }

    @Override
    protected void audioRecordTaskFinished() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onSuccess(String tag, Object extraData, JSONArray response) {

    }

    @Override
    public void onSuccess(String tag, Object extraData, String response) {

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only twdap_prints and bt_upload have cases; clicks on the buy buttons match none and do
        // nothing here.
        switch (v.getId()) {
            case R.id.twdap_prints:
                NavigationController.goToFragmentInDetailActivityWithNoCollapsing(context, FragmentType.PRINT_MANAGER, null);
                break;
            case R.id.bt_upload:
                // pictureSourcePickerDialog comes from FragmentMedia and is shown straight away.
                pictureSourcePickerDialog().show();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    //endregion

    //region private methods
    private void populateUI(int points) {
        // The row is null before findViews runs, so nothing is set then.
        if (twdap_prints != null) {
            // The number is turned into text and placed in the remaining-points string.
            String remaining_points = res.getString(R.string.str_remaining_print_points, String.valueOf(points));
            twdap_prints.setName(remaining_points);
        }
    }

    //endregion
}
