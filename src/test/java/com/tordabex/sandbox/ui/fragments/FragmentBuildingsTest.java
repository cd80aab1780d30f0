/*
 * Checks that the building picker sends the chosen building back to the company editor. The editor
 * is built in a no-collapsing detail screen; clicking its building row starts the picker for a
 * result, and the test builds the picker from that same intent. It clicks the second of three
 * rows, checks the picker's result code and the BuildingModel in the result, and hands both back
 * to the editor, which must then show the building's name.
 */
package com.tordabex.sandbox.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.caltevan.models.BuildingModel;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.activities.DetailActivity;
import com.tordabex.sandbox.ui.activities.DetailActivityNoCollapsing;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The building picker, opened by the company editor: the picked building goes back to the editor.
 */
public class FragmentBuildingsTest extends AppTest {

    @Test
    public void pickedBuildingGoesBackToTheCompanyEditor() {
        DetailActivity editor = Robolectric.buildActivity(DetailActivityNoCollapsing.class,
                DetailActivityNoCollapsing.makeIntent(RuntimeEnvironment.getApplication(),
                        FragmentEditCompany.class.getName(), null, false)).setup().get();
        editor.findViewById(R.id.ll_building).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The request names the picker's fragment in the same FRAGMENT_CLASS extra that opened the
        // editor.
        assertEquals(FragmentBuildings.class.getName(), request.getStringExtra(DetailActivity.FRAGMENT_CLASS));

        DetailActivity picker = Robolectric.buildActivity(DetailActivityNoCollapsing.class, request).setup().get();
        final RecyclerView rows = (RecyclerView) picker.findViewById(R.id.rv_items);
        // Both the adapter count and the laid-out children are awaited before child 1 is clicked.
        waitUntil(() -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() == 3);
        rows.getChildAt(1).performClick();

        ShadowActivity shadowPicker = shadowOf(picker);
        // The result code is asserted as it stands and then passed on to the editor unchanged.
        assertEquals(4, shadowPicker.getResultCode());
        Intent result = shadowPicker.getResultIntent();
        // The chosen building travels as a Serializable under "buildings".
        assertEquals("Sandbox Guomao", ((BuildingModel) result.getSerializableExtra("buildings")).getName());
        shadowOf(editor).receiveResult(request, shadowPicker.getResultCode(), result);
        assertEquals("Sandbox Guomao", ((TextView) editor.findViewById(R.id.tv_building)).getText().toString());
    }
}
