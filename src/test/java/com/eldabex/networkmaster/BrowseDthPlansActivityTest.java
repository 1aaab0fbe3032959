/*
 * Tests the DTH tile from the dashboard through to the plans list. pickDthOperator clicks the
 * tile, waits for the picker dialog, and chooses an operator by its spinner position. It then
 * checks that the started intent carries that name and builds BrowseDthPlansActivity from the
 * intent, which requests that operator's plans. The test then types queries into the search box
 * and checks which plans are left. Plan data comes from the local API server that
 * HomeActivityTest.openDashboard starts through StubApi.
 */
package com.eldabex.networkmaster;

import static com.eldabex.StubApi.waitFor;
import static com.eldabex.networkmaster.JioPlansActivityTest.assertShows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowseDthPlansActivityTest {

    /**
     * position indexes the three names asserted below, so 0 is the first and 1 the second. The
     * returned activity has been through setup, so its onCreate has already sent the plans
     * request.
     */
    private static BrowseDthPlansActivity pickDthOperator(HomeActivity home, int position) {
        home.findViewById(R.id.dth_layout).performClick();
        // The dialog shows only after the main looper runs, so waitFor idles the looper until the
        // latest dialog is up.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        Spinner operators = picker.findViewById(R.id.dth_spinner);
        assertEquals(Arrays.asList("Tata Play", "Dish TV", "Airtel Digital TV"), RechargePlansTest.spinnerItems(operators));
        operators.setSelection(position);
        picker.findViewById(R.id.change_service).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The extra must equal the spinner's chosen item, since BrowseDthPlansActivity both titles
        // itself with it and sends it to the API.
        assertEquals(operators.getSelectedItem(), intent.getStringExtra("dth_operator"));
        return Robolectric.buildActivity(BrowseDthPlansActivity.class, intent).setup().get();
    }

    @Test
    public void dthTileShowsTheChosenOperatorsPlansAndTheSearchBoxFiltersThem() {
        HomeActivity home = HomeActivityTest.openDashboard();
        BrowseDthPlansActivity dish = pickDthOperator(home, 1);
        RecyclerView list = dish.findViewById(R.id.dth_plans_list_view);
        assertShows(list, "₹ 175", "₹ 425", "₹ 2200");

        SearchView search = dish.findViewById(R.id.dth_search);
        // setQuery with submit false still calls the activity's onQueryTextChange, so the
        // adapter's filter runs without hiding the keyboard.
        search.setQuery("titanium", false);
        assertShows(list, "₹ 425");
        search.setQuery("12 Months", false);
        assertShows(list, "₹ 2200");
        // Each of these queries leaves exactly one plan, so the filter matches part of a field's
        // text, not just whole values.
        search.setQuery("17", false);
        assertShows(list, "₹ 175");
        // An empty query brings back every plan, in the order first shown.
        search.setQuery("", false);
        assertShows(list, "₹ 175", "₹ 425", "₹ 2200");

        // A second pick from the same dashboard lists other plans, which shows that the request
        // follows the extra and is not cached from the first activity.
        BrowseDthPlansActivity tata = pickDthOperator(home, 0);
        assertShows((RecyclerView) tata.findViewById(R.id.dth_plans_list_view), "₹ 153", "₹ 399", "₹ 1499");
    }
}
