/*
 * Drives the home screen into one operator's plan screen and checks its plan list, its search box
 * and its plan-type switch under Robolectric. The static helpers read the RecyclerView through its
 * adapter rather than its laid-out children, so rows outside the visible area still count.
 * assertShows polls with waitFor until the first text of each row matches, which gives the plans
 * time to load. The test reuses helpers from HomeActivityTest and RechargePlansTest to reach the
 * picker dialog. It then builds the activity from the intent that the home screen started.
 */
package com.eldabex.networkmaster;

import static com.eldabex.StubApi.texts;
import static com.eldabex.StubApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JioPlansActivityTest {

    /** The first view of the class under the view, depth first. */
    static <T extends View> T find(View view, Class<T> type) {
        // The root itself is tested first, so a matching view passed in is returned unchanged;
        // children are searched in pre-order, the first match wins and null means none was found.
        if (type.isInstance(view)) return type.cast(view);
        // The instanceof check in the loop condition stops at leaf views after they have been
        // tested themselves, so the cast never runs on a non-group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of each row of the list, as its adapter binds them, off screen ones too. */
    static List<List<String>> rows(RecyclerView list) {
        List<List<String>> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A null adapter yields an empty list rather than a failure, so callers can poll before
        // the screen has set its adapter.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder of the view type the adapter reports for it, so
            // binding does not depend on scrolling or layout; these holders are never attached to
            // the list.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(texts(row.itemView));
        }
        return rows;
    }

    /** Waits until the list shows just these amounts, in this order. */
    static void assertShows(final RecyclerView list, String... amounts) {
        final List<String> expected = Arrays.asList(amounts);
        // Final and cleared on each poll, it holds the last attempt's amounts for the failure
        // message below.
        final List<String> shown = new ArrayList<>();
        try {
            waitFor(() -> {
                shown.clear();
                // Only each row's first text, such as "₹ 149", is compared, and List.equals also
                // checks the order.
                for (List<String> row : rows(list)) shown.add(row.get(0));
                return shown.equals(expected);
            });
        } catch (AssertionError timedOut) {
            // If waiting ends in an AssertionError, the comparison is repeated on the last shown
            // amounts so the failure shows the expected and actual lists.
            assertEquals(expected, shown);
        }
    }

    @Test
    public void jioButtonShowsPrepaidPlansThenPostpaidAndTheSearchBoxFiltersThem() {
        HomeActivity home = HomeActivityTest.openDashboard();
        home.findViewById(R.id.recharge_layout).performClick();
        RechargePlansTest.pickerWithCircles("Delhi NCR", "Mumbai", "Karnataka").findViewById(R.id.jio_button).performClick();
        // The intent recorded on the home activity's shadow is used to build the screen, so
        // whatever it carries reaches the new activity.
        JioPlansActivity jio = Robolectric.buildActivity(JioPlansActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = jio.findViewById(R.id.jio_plans_list_view);

        assertShows(list, "₹ 149", "₹ 299", "₹ 2999");
        // A row's texts in order are the amount, the talktime, the validity and a description
        // whose parts are joined by " |\n".
        assertEquals(Arrays.asList("₹ 149", "Talktime: ₹ 0", "Validity: 20 days",
                "1GB/day 4G Data |\nNo (JioNet Hotspot) |\n100/day SMS |\n0 ISD Minutes"), rows(list).get(0));
        // getChildAt(0) is the first laid-out row, unlike rows(), and its recharge action text
        // must be GONE on this screen.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.recharge_now_text).getVisibility());

        // The search box is found by type anywhere under the window's decor view.
        SearchView search = find(jio.getWindow().getDecorView(), SearchView.class);
        // With submit false only the text changes, so the list is expected to filter as the query
        // text changes.
        search.setQuery("2GB", false);
        assertShows(list, "₹ 299");
        search.setQuery("365", false);
        assertShows(list, "₹ 2999");
        search.setQuery("UNLIMITED", false);
        assertShows(list, "₹ 2999");
        // An empty query brings back all three plans in their first order.
        search.setQuery("", false);
        assertShows(list, "₹ 149", "₹ 299", "₹ 2999");

        jio.onOptionsItemSelected(new RoboMenuItem(R.id.sim));
        AlertDialog simType = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick with a null view and position 1 fires the dialog's item listener
        // directly; that choice replaces the list with a different set of plans.
        simType.getListView().performItemClick(null, 1, 1);
        assertShows(list, "₹ 399", "₹ 699");
        // The search box keeps filtering after the switch, now over the new set.
        search.setQuery("100gb", false);
        assertShows(list, "₹ 699");
    }
}
