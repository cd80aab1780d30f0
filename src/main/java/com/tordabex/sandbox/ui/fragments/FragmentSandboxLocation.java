/*
 * Shows buildings fetched from the server both as numbered markers on an AMap 2D map and as
 * swipeable cards in a ViewPager, keeping the two in step by index. onCreate starts the buildings
 * request. When the JSON array arrives, onSuccess fills buildings and refreshUI builds one card
 * per building, then addInfosOverlay adds one marker per building and fills markers and
 * coordinates at the same indexes. Selecting a page recenters the map and moves the red active
 * marker, tapping a card opens a detail web page, and tapping a marker's info window hands the
 * position to an external map app through a geo URI. The first location update from the AMap
 * location manager centers the map and drops a my-location marker, then updates stop, and the
 * search box selects the first building whose name contains the query.
 */
package com.tordabex.sandbox.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.caltevan.models.BuildingModel;
import com.caltevan.network.parsers.LocationsParser;
import com.caltevan.utils.ImageController;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.controllers.NavigationController;
import com.tordabex.sandbox.network.serverRequests.LocationsRequests;
import com.tordabex.sandbox.network.serverRequests.ServerRequest;
import com.tordabex.sandbox.utils.CollectionUtils;
import com.tordabex.sandbox.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加覆盖物，操作Map
 *
 */
public class FragmentSandboxLocation extends BaseFragment implements LocationSource, AMapLocationListener, View.OnClickListener, ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener {

    private static final String TAG = FragmentSandboxLocation.class.getSimpleName();
    private AMap aMap;
    private MapView aMapView;
    private Bundle savedInstanceState;
    /**
     * Zoom used by every camera move in this class: map setup, recentering on buildings and search
     * results, marker taps and the location update.
     */
    private float currentZoomLevel = 16;
    /**
     * Last received latitude and longitude, narrowed to float; both stay -1 until the first
     * location update arrives.
     */
    protected float location_lat = -1;
    protected float location_long = -1;
    // ViewPage related fields
    private ViewPager pager;
    /**
     * Wraps listViews itself rather than a new list, so what refreshUI clears and refills is
     * exactly what the pager shows.
     */
    private MyViewPagerAdapter mViewPagerAdapter;
    private List<View> listViews = new ArrayList<View>();
    /**
     * Final list that onSuccess clears and refills in place; index i here matches card i in
     * listViews, marker i and coordinate i.
     */
    private final List<BuildingModel> buildings = new ArrayList<>();

    /**
     * Formatted with the building id, e.g. id 42 gives the mobile root followed by
     * /building?ptype=detail&id=42.
     */
    private static String URL_BUILDING_DETAIL = ServerRequest.ROOT_MOBILE + "/building?ptype=detail&id=%s";

    /**
     * 定位服务类
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Stays null until the first location update; once set, gdLocation never adds another
     * my-location marker.
     */
    private MarkerOptions myLocationMarker;

    /**
     * markers and coordinates are filled in building order by addInfosOverlay, so a position in
     * either list is also a building and page position.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private List<LatLng> coordinates = new ArrayList<>();
    /**
     * Maps building id to marker index; with duplicate ids the later index wins, so both markers
     * would be drawn with that number.
     */
    private HashMap<Integer, Integer> markersMaps = new HashMap<>();

    /**
     * Index of the marker currently drawn red; -1 means none, which makes setMakerUnActive do
     * nothing.
     */
    private int lastActiveMarkerIndex = -1;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_locations;
    }
    @Override
    public void handleMessage(Message msg) {
        // No message types are handled; every message falls to the empty default.
        switch (msg.what) {
            default:
                break;
        }
    }
    /**
     * Renders the numbered marker icon (red when active, blue otherwise) as a bitmap.
     */
    private Bitmap generateMarker(int index, boolean active) {
        View marker = LayoutInflater.from(context).inflate(R.layout.item_marker, null);
        TextView numTxt = (TextView) marker.findViewById(R.id.num_txt);
        ImageView iv_marker = (ImageView) marker.findViewById(R.id.iv_marker);
        // Labels are one-based: index 0 shows 1, index 4 shows 5.
        numTxt.setText(String.valueOf(index + 1));
        int icon = active ? R.drawable.ic_mark_red : R.drawable.ic_mark_blue;
        iv_marker.setBackgroundResource(icon);
        return MapUtils.createDrawableFromView(activity, marker);
    }
    @Override
   	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because the MapView is only looked up later in findViews, where it needs this
        // bundle for its own onCreate.
        this.savedInstanceState = savedInstanceState;
        mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
        mViewPagerAdapter = new MyViewPagerAdapter(listViews);
        // The reply comes back through this fragment's onSuccess overloads, which build the cards
        // and markers.
        LocationsRequests.getBuildings(activity, this);
   	}
    @Override
	protected void findViews(View rootView) {
    	super.findViews(rootView);
    	// Only refreshUI, reached from the buildings reply, hides this dialog.
    	showWaitDialog(R.string.str_fetching_locations);
        aMapView = (MapView) rootView.findViewById(R.id.gd_map);
    	pager = (ViewPager) rootView.findViewById(R.id.map_viewpager);
        // The MapView must receive onCreate before setUpMapIfNeeded asks it for the map.
        aMapView.onCreate(savedInstanceState);
        SearchView sv_search = (SearchView) rootView.findViewById(R.id.sv_search);
        sv_search.setOnQueryTextListener(this);
        setUpMapIfNeeded();
        // Requests updates directly, besides the activate call the map makes for its location
        // source; both register this fragment as the listener.
        enableMyLocation();
    }
    /**
     * Rebuilds one pager card per building, then the markers; with no buildings it only hides the
     * dialog, leaving listViews empty and the map untouched.
     */
    private void refreshUI() {
        showWaitDialog(R.string.str_populating_map);
        listViews.clear();
        if (CollectionUtils.isEmpty(buildings)) {
            hideWaitDialog();
        } else {
            for (int i = 0; i < buildings.size(); i++) {
                final BuildingModel buildingModel = buildings.get(i);
                // Inflated with the pager as parent for its layout params but not attached; the
                // adapter adds it when the page is instantiated.
                View v = activity.getLayoutInflater().inflate(R.layout.item_building_detail,
                        pager,
                        false);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("fragment_object", buildingModel);
                        if (null != buildingModel) {
                            // An untitled building falls back to the generic detail string as the
                            // web view title; e.g. building 7 named A opens the URL ending id=7
                            // titled A.
                            String title = buildingModel.getName();
                            if (TextUtils.isEmpty(title)) {
                                title = getString(R.string.str_detail);
                            }
                            String url = String.format(Locale.ENGLISH, URL_BUILDING_DETAIL, buildingModel.getId());
                            NavigationController.goToWebView(context, title, url);
                        }
                    }
                });
                ImageView ic_locations_icon = (ImageView) v.findViewById(R.id.ic_locations_icon);
                TextView tv_building_map_address = (TextView) v.findViewById(R.id.tv_building_map_address);
                TextView tv_building_map_title = (TextView) v.findViewById(R.id.tv_building_map_title);
                ImageView icon_mark = (ImageView) v.findViewById(R.id.icon_mark);
                // The card's badge always uses the red icon with the card's one-based number.
                icon_mark.setImageBitmap(generateMarker(i, true));
                ImageController.setImageThumbnail(getActivity(), ic_locations_icon, buildingModel.getAvatar(), R.drawable.ic_default_company_avatar);
                tv_building_map_title.setText(buildingModel.getName());
                tv_building_map_address.setText(buildingModel.getAddress());
                listViews.add(v);
            }
            // Sets a marker click listener; addInfosOverlay, called next, sets another one inside
            // its loop, so both places matter when changing marker taps.
            initMarkerClickEvent();
            addInfosOverlay(buildings);
            hideWaitDialog();
        }
    }

    private LatLng createLatLngFromBuildingModel(BuildingModel locationModel) {
        return new LatLng(locationModel.getLat(), locationModel.getLng());
    }

    /**
     * 往地图上添加标记
     */
    public void addInfosOverlay(List<BuildingModel> buildings) {
        // Removes every overlay from the map, including any my-location marker added earlier,
        // before the parallel lists are rebuilt from scratch.
        aMap.clear();
        markers.clear();
        coordinates.clear();
        for (int i = 0; i < buildings.size(); i++) {
            Marker marker;
            BuildingModel locationModel = buildings.get(i);
            LatLng latlng = createLatLngFromBuildingModel(locationModel);
            // The first building starts red, matching lastActiveMarkerIndex = 0 set after the
            // loop; all others start blue.
            if (i == 0) {
                marker = aMap.addMarker(new MarkerOptions().position(latlng)
                        .icon(BitmapDescriptorFactory.fromBitmap(generateMarker(i, true)))
                        .draggable(true));
            } else {
                marker = aMap.addMarker(new MarkerOptions().position(latlng)
                        .icon(BitmapDescriptorFactory.fromBitmap(generateMarker(i, false)))
                        .draggable(true));
            }
            markersMaps.put(locationModel.getId(), i);
            latlng = createLatLngFromBuildingModel(locationModel);
            setMakerUnActive(i);
            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // indexOf gives the marker's position in markers, which is also its page, so
                    // the pager follows the tapped marker; returning false leaves the map's
                    // default tap handling in place.
                    int pos = markers.indexOf(marker);
                    pager.setCurrentItem(pos);
                    marker.showInfoWindow();
                    return false;
                }
            });
            aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Closes any other open info window before leaving the app for the tapped one.
                    for (Marker m : markers) {
                        if (!m.equals(marker) && m.isInfoWindowShown()) {
                            m.hideInfoWindow();
                        }
                    }
                    LatLng pos = marker.getPosition();
                    // getObject holds the building name set just below, used as the place label in
                    // the geo URI.
                    openThirdPartyMaps(pos.longitude, pos.latitude, (String)marker.getObject());
                }
            });
            marker.setObject(locationModel.getName());
            marker.setSnippet(" Go \n ");
            markers.add(marker);
            coordinates.add(latlng);

        }
        // Adapter and listener are attached after the lists are filled, so onPageSelected finds a
        // coordinate for every page.
        pager.setAdapter(mViewPagerAdapter);
        pager.setOnPageChangeListener(this);
        // With no buildings, lastActiveMarkerIndex keeps its old value and the camera does not
        // move.
        if (coordinates.size() != 0) {
            lastActiveMarkerIndex = 0;
            setMapCenter(coordinates.get(0));
        }
    }

    /**
     * A null position is ignored; otherwise the camera jumps to it, without animation, at the
     * current zoom.
     */
    private void setMapCenter(LatLng latLng) {
        if (null != latLng) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, currentZoomLevel));
        }
    }

    /**
     * 初始化事件
     */
    private void initMarkerClickEvent() {
        /*
         * 可以直接获取Marker对象
		 * 对大头针进行设置排他标志
		 */
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Draws the tapped marker red and the others blue, selects its page and recenters
                // on it; returning true tells the map the tap was consumed.
                LatLng ll = marker.getPosition();
                if (null != markers) {
                    for (int i = 0; i < markers.size(); i++) {
                        Marker markerIcon = markers.get(i);
                        if (markerIcon.getPosition() == ll) {
                            markerIcon.setIcon(BitmapDescriptorFactory.fromBitmap(generateMarker(i + 1, true)));
                            pager.setCurrentItem(i);
                        } else {
                            markerIcon.setIcon(BitmapDescriptorFactory.fromBitmap(generateMarker(i + 1, false)));
                        }

                    }
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, currentZoomLevel));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMapIfNeeded() {
        // Every later map call uses this aMap, so findViews must have run before the buildings
        // reply reaches addInfosOverlay.
        aMap = aMapView.getMap();
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        // 设置定位的监听
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(true); // 是否显示默认的定位按钮
        // Sets the zoom only; the center is moved later by a location update or by the first
        // building.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(currentZoomLevel)); // init the zoom value
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Stores the coordinates, recenters and marks the spot, then removes this listener, so
        // only the first update is used until updates are requested again.
        if (aLocation != null) {
            location_lat = (float) aLocation.getLatitude();
            location_long = (float) aLocation.getLongitude();
            LatLng gdLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
            gdLocation(gdLng);
            disableMyLocation();
        }
    }

    protected void gdLocation(LatLng gdLatLng) {
        if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gdLatLng, currentZoomLevel));

            if (myLocationMarker == null) {
                myLocationMarker = new MarkerOptions().position(gdLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location));
                aMap.addMarker(myLocationMarker);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // deactivate and onDestroy destroy and null the manager, so it is rebuilt here when the
        // map activates again.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
        }
        // Provider lbs with a minimum time of 5000 ms and a minimum distance of 10 m, in the
        // argument order of the Android LocationManager form.
        mAMapLocationManager.requestLocationUpdates(
                "lbs", 5000, 10,
                this);
    }

    @Override
    public void deactivate() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            // The destroyed instance is dropped by nulling the field; activate builds a new one.
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;

    }

    /**
     * Plain Android Location callbacks are ignored; only the AMapLocation overload acts.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * 打开位置服务
     */
    public void enableMyLocation() {
        // Needs the manager set in onCreate; once deactivate or onDestroy has nulled it, this call
        // throws a NullPointerException.
        mAMapLocationManager.requestLocationUpdates(
                "lbs", 5000, 10,
                this);
    }

    /**
     * 关闭定位
     */
    public void disableMyLocation() {
        // Only removes this listener and keeps the manager, unlike deactivate, so enableMyLocation
        // or activate can reuse it.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void onDestroy() {
        // The map view is null if the view was never created.
        if (aMapView != null)
            aMapView.onDestroy();
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the host's resume and pause forwarded to it.
        aMapView.onResume();
        setTitle(R.string.str_sandbox_locations);
    }

    @Override
    public void onPause() {
        super.onPause();
        aMapView.onPause();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        // Pages without a coordinate, such as before any markers exist, are ignored.
        if (coordinates.size() <= i) {
            return;
        }
        setMapCenter(coordinates.get(i));
        setMarkerActive(i);
    }
    private void setMarkerActive(int position) {
        // Turns the previous red marker blue first; e.g. moving from page 0 to page 2 makes marker
        // 0 blue with label 1, marker 2 red with label 3, and sets lastActiveMarkerIndex to 2.
        setMakerUnActive(lastActiveMarkerIndex);
        if (CollectionUtils.validPosition(buildings, position)) {
            int activeBuildingId = buildings.get(position).getId();
            Marker marker = markers.get(position);
            if (null != marker) {
                // The label comes from markersMaps through the building id, which equals position
                // unless ids repeat.
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(generateMarker(markersMaps.get(activeBuildingId), true)));
                lastActiveMarkerIndex = position;
            }
        }
    }
    private void setMakerUnActive(int position) {
        // Nothing happens when no marker has been active yet or the index lies outside either
        // list.
        if (lastActiveMarkerIndex != -1 && CollectionUtils.validPosition(buildings, position) && CollectionUtils.validPosition(markers, position)) {
            int upBuildingId = buildings.get(position).getId();
            Marker marker = markers.get(position);
            if (null != marker) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(generateMarker(markersMaps.get(upBuildingId), false)));
            }
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSuccess(String tag, Object statusCodeObj, JSONArray response) {
        // Other tags are ignored; the building list is replaced, not appended to.
        if (LocationsRequests.TAG_BUILDINGS.equals(tag)) {
            buildings.clear();
            buildings.addAll(LocationsParser.parseBuilding(response));
            refreshUI();
        }
    }

    @Override
    public void onSuccess(String tag, Object statusCodeObj, JSONObject response) {

    }

    @Override
    public void onSuccess(String tag, Object statusCodeObj, String response) {

    }

    /**
     * Scans from the first building; a match selects its page and recenters on its coordinate, and
     * true is returned only on a match.
     */
    private boolean findBuildingByName(String query) {
        boolean ret = false;
        int size = CollectionUtils.size(buildings);
        for (int i = 0; i < size; i++) {
            BuildingModel model = buildings.get(i);
            String name = model.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // The name and the query are lower-cased, with the English locale. The first match wins.
            // An empty query matches the first building that has a name.
            if (name.toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH))) {
                ret = true;
                pager.setCurrentItem(i);
                // coordinates shares building indexes, so index i is present once the markers have
                // been built.
                setMapCenter(coordinates.get(i));
                break;
            }
        }
        return ret;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Searching runs both on submit and on every text change, so the pager jumps while the
        // user types; the result tells SearchView whether the query was handled.
        return findBuildingByName(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return findBuildingByName(newText);
    }
    /**
     * Pages through the prebuilt card views by position without creating any itself.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions past the end of the shared list are skipped.
            if (position >= getCount()) {
                return;
            }
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position >= getCount()) {
                return null;
            }
            container.addView(mListViews.get(position), 0);
            // The view itself is the page key, which isViewFromObject compares by identity.
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews == null ? 0 : mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Takes longitude first, but the URI gets latitude first and longitude second. For example,
     * position 31.2, 121.5 named "A" gives "geo:31.2,121.5?q=31.2,121.5(A)".
     */
    private void openThirdPartyMaps(double longitude, double latitude, String markerName) {
        Intent gd_Nav_Intent;
        String strAmapUri;

        String lng = String.valueOf(longitude);
        String lat = String.valueOf(latitude);

        if (TextUtils.isEmpty(lng) || TextUtils.isEmpty(lat)) {
            return;
        }

        String geoUriFormat = "geo:%s,%s?q=%s,%s(%s)";
        strAmapUri = String.format(Locale.ENGLISH, geoUriFormat, lat, lng, lat, lng, markerName);
        gd_Nav_Intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(strAmapUri));
        // If no installed app handles geo URIs, startActivity throws ActivityNotFoundException.
        startActivity(gd_Nav_Intent);
    }
}
