/*
 * Shows one shared location taken from the starting intent: onCreate puts a marker on the map,
 * centres the camera on it and shows the address, or the coordinates when there is no address. The
 * button builds a geo: URI and hands it to whichever app handles it. The MapView needs the
 * activity's lifecycle calls passed on to it. Each of those calls checks the location first,
 * because onCreate returns before the map view is created when the extra is missing.
 */
package com.tordabex.sandbox.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.caltevan.akario.model.contentdata.LocationContentData;
import com.caltevan.utils.ToastUtil;
import com.tordabex.sandbox.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Locale;

/**
 * A shared location (extra "location_result", a LocationContentData) on the map, with its
 * address; the button hands it to a map app.
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Camera zoom level used when the map first centres on the marker.
     */
    private static final float ZOOM = 16f;

    private MapView mv_location;
    private TextView tv_address;
    private View bt_navigate;
    private LocationContentData location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_location);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Without the extra there is nothing to show, so the screen closes before
        // mv_location.onCreate runs; the lifecycle methods below test location for the same
        // reason.
        location = (LocationContentData) getIntent().getSerializableExtra("location_result");
        if (location == null) {
            finish();
            return;
        }
        // The MapView must receive onCreate with the saved state before getMap is used.
        mv_location.onCreate(savedInstanceState);
        AMap map = mv_location.getMap();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        map.addMarker(new MarkerOptions().position(latLng));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
        tv_address.setText(TextUtils.isEmpty(location.getAddress()) ? getCoordinates() : location.getAddress());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    protected void findViews() {
        super.findViews();
        mv_location = (MapView) findViewById(R.id.mv_location);
        tv_address = (TextView) findViewById(R.id.tv_address);
        bt_navigate = findViewById(R.id.bt_navigate);
    }

    @Override
    protected void setupListeners() {
        bt_navigate.setOnClickListener(this);
    }

    /**
     * Six decimals with an English locale give a dot separator whatever the device locale, e.g.
     * 31.2304 and 121.4737 become "31.230400,121.473700".
     */
    private String getCoordinates() {
        return String.format(Locale.ENGLISH, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The address goes in parentheses as the label of the query point; with no address the
        // label is empty.
        String label = TextUtils.isEmpty(location.getAddress()) ? "" : "(" + location.getAddress() + ")";
        // For the address "Gate 2" this gives geo:31.230400,121.473700?q=31.230400,121.473700
        // followed by "(Gate 2)" percent-encoded.
        Uri uri = Uri.parse("geo:" + getCoordinates() + "?q=" + getCoordinates() + Uri.encode(label));
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastShort(this, R.string.str_no_map_app);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (location != null) {
            mv_location.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (location != null) {
            mv_location.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (location != null) {
            mv_location.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown.
        if (location != null) {
            mv_location.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
