/*
 * Opens the print home in a non-collapsing detail activity under Robolectric and checks its
 * remaining-points row. It then clicks that row and confirms the container holds the prints
 * manager with its two list tabs. Finally it pauses and resumes the activity and checks that each
 * list still has exactly 11 rows.
 */
package com.tordabex.sandbox.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.DetailActivity;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The print home opens the prints manager: my documents and the print history.
 */
public class FragmentPrintsManagerTest extends AppTest {

    @Test
    public void printHomeOpensThePrintsManagerWithItsTwoLists() {
        // setup() takes the activity through create, start and resume, so the home fragment's
        // views exist before any lookup.
        ActivityController<DetailActivityNoCollapsing> controller = Robolectric.buildActivity(DetailActivityNoCollapsing.class,
                DetailActivityNoCollapsing.makeIntent(RuntimeEnvironment.getApplication(),
                        PrintHomeFragment.class.getName(), null, true)).setup();
        DetailActivity home = controller.get();
        View points = home.findViewById(R.id.twdap_prints);
        assertEquals("382 print points remaining", ((TextView) points.findViewById(R.id.tv_name)).getText().toString());
        // the detail screen shows the manager in the home's place
        points.performClick();
        // The click's fragment transaction is posted, so the main looper must run before
        // findFragmentById can see the manager.
        ShadowLooper.idleMainLooper();
        Fragment manager = home.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals(FragmentPrintsManager.class, manager.getClass());
        List<Fragment> tabs = manager.getChildFragmentManager().getFragments();
        assertEquals(2, tabs.size());
        assertEquals(MyDocumentsFragment.class, tabs.get(0).getClass());
        assertEquals(PrintHistoryFragment.class, tabs.get(1).getClass());
        // a return to the screen adds no rows
        controller.pause().resume();
        for (Fragment tab : tabs) {
            // Both tabs lay out their list under the same rv_prints_history id.
            RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.rv_prints_history);
            assertEquals(11, list.getAdapter().getItemCount());
        }
    }
}
