package com.tordabex.sandbox.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.DetailActivity;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The buildings map: the buildings from the backend as cards and markers, the search by name, and
 * the user's own location from a fix of the host.
 */
public class FragmentSandboxLocationTest extends AppTest {

    @Test
    public void showsBuildingsFindsOneAndMarksTheUser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DetailActivity activity = Robolectric.buildActivity(DetailActivityNoCollapsing.class,
                DetailActivityNoCollapsing.makeIntent(RuntimeEnvironment.getApplication(),
                        FragmentSandboxLocation.class.getName(), null, true)).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.map_viewpager);
        final MapView map = (MapView) activity.findViewById(R.id.gd_map);

        // one card per building, the map centred on the first and its marker
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("Sandbox Zhongguancun", title(pager, 0));
        assertCentre(map, 39.9836, 116.3152);
        assertMarkerAt(map, 39.9836, 116.3152);

        // the search, as the card spells the name, pages to the building and centres the map on it
        ((SearchView) activity.findViewById(R.id.sv_search)).setQuery("Guomao", true);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Sandbox Guomao", title(pager, 1));
        assertCentre(map, 39.9087, 116.4597);

        // a fix of the host centres the map on the user and marks them
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        waitUntil(() -> Math.abs(map.getMap().getCameraPosition().target.latitude - 31.2304) < 1e-4);
        assertCentre(map, 31.2304, 121.4737);
        assertMarkerAt(map, 31.2304, 121.4737);
    }

    /** The title on the card of this page. */
    private static String title(ViewPager pager, int page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            if (card.getLeft() == page * pager.getWidth()) {
                return ((TextView) card.findViewById(R.id.tv_building_map_title)).getText().toString();
            }
        }
        return null;
    }

    private static void assertCentre(MapView map, double lat, double lng) {
        assertNear(map.getMap().getCameraPosition().target, lat, lng);
    }

    /** The one marker on the screen (at this zoom the others are off it). */
    private static void assertMarkerAt(MapView map, double lat, double lng) {
        List<Marker> markers = map.getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertNear(markers.get(0).getPosition(), lat, lng);
    }

    private static void assertNear(LatLng at, double lat, double lng) {
        assertTrue(at.toString(), Math.abs(at.latitude - lat) < 1e-4 && Math.abs(at.longitude - lng) < 1e-4);
    }
}
