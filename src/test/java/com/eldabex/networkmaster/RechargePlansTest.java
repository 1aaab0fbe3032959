/*
 * Tests the operator and circle picker and the plans screen it leads to. Picking an operator and
 * circle saves them to AppPreferences, and the plans screen takes its title from them and fills
 * one tab per offer type. The location menu item reopens the picker and rebuilds the tabs, and a
 * failed fetch hides the progress view, shows an error toast and adds no tabs. The static helpers
 * are shared with other tests: pickerWithCircles waits for the picker and its circles, pick drives
 * both spinners and confirms, tabs polls until every tab has its list, and openPlans builds
 * BaseActivity and drains the main looper. One test points ApiClient at a closed port through
 * reflection and restores it afterwards.
 */
package com.eldabex.networkmaster;

import static com.eldabex.StubApi.texts;
import static com.eldabex.StubApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import com.eldabex.Helpers.ApiClient;
import com.eldabex.Helpers.AppPreferences;
import com.eldabex.StubApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class RechargePlansTest {

    /** Waits for the picker dialog, with the circles of the chosen operator loaded. */
    static Dialog pickerWithCircles(final String... circles) {
        // The dialog must be showing as well as present; otherwise a dismissed dialog from an
        // earlier step would end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final Dialog picker = ShadowDialog.getLatestDialog();
        // Circles are loaded for each operator, so polling continues until the circle spinner
        // lists exactly these names in this order.
        waitFor(() -> spinnerItems(picker.findViewById(R.id.circle_spinner)).equals(Arrays.asList(circles)));
        return picker;
    }

    static List<Object> spinnerItems(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        // Copies the adapter's items in position order; an empty spinner gives an empty list.
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i));
        return items;
    }

    /** Picks the operator at the position, waits for its circles and picks the circle at the position. */
    static void pick(Dialog picker, int operator, int circle, String... circles) {
        ((Spinner) picker.findViewById(R.id.operator_spinner)).setSelection(operator);
        // A new operator reloads the circles, so selecting a circle before they arrive would pick
        // from the old list.
        pickerWithCircles(circles);
        ((Spinner) picker.findViewById(R.id.circle_spinner)).setSelection(circle);
        // Confirming is what saves the choice and closes the dialog, as the first test checks.
        picker.findViewById(R.id.change_location).performClick();
    }

    /** Offers shown on each tab, tab title first, once every tab has its list. */
    static List<List<String>> tabs(final BaseActivity plans) {
        final List<List<String>> tabs = new ArrayList<>();
        waitFor(() -> {
            // The result is rebuilt on every poll, so entries from an earlier partial attempt are
            // not kept.
            tabs.clear();
            List<Fragment> fragments = plans.getSupportFragmentManager().getFragments();
            TabLayout tabLayout = plans.findViewById(R.id.tabs);
            // Limited by both counts because the fragments can lag behind the tabs while the
            // screen builds them.
            for (int i = 0; i < tabLayout.getTabCount() && i < fragments.size(); i++) {
                RecyclerView list = fragments.get(i).getView().findViewById(R.id.plans_list_view);
                List<String> tab = new ArrayList<>();
                tab.add(tabLayout.getTabAt(i).getText().toString());
                tab.addAll(texts(list));
                tabs.add(tab);
                // A list without an adapter has no offers yet, so this poll fails early and is
                // retried.
                if (list.getAdapter() == null) return false;
            }
            // Ends only when three tabs have been read, each starting with its title, such as
            // "Full Talktime".
            return tabs.size() == 3;
        });
        return tabs;
    }

    static BaseActivity openPlans(Intent intent) {
        BaseActivity plans = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        // Idling the main looper runs posted work, such as fragment transactions, before the test
        // reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return plans;
    }

    @Test
    public void rechargeTilePicksOperatorAndCircleAndOpensOneTabPerOfferType() {
        HomeActivity home = HomeActivityTest.openDashboard();
        home.findViewById(R.id.recharge_layout).performClick();
        Dialog picker = pickerWithCircles("Delhi NCR", "Mumbai", "Karnataka");
        assertEquals(Arrays.asList("Airtel", "Vodafone Idea", "BSNL"), spinnerItems(picker.findViewById(R.id.operator_spinner)));
        // Operator 1 has only two circles, and circle position 1 is the second of them.
        pick(picker, 1, 1, "Delhi NCR", "Kerala");
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // The saved operator is a short code rather than the name the spinner shows.
        assertEquals("VI", prefs.getNetworkOperatorPref());
        assertEquals("Kerala", prefs.getNetworkCirclePref());
        assertTrue(!picker.isShowing());

        BaseActivity plans = openPlans(shadowOf(home).getNextStartedActivity());
        // The title is built from the saved operator code followed by " Plans".
        assertEquals("VI Plans", ((Toolbar) plans.findViewById(R.id.toolbar)).getTitle());
        List<List<String>> tabs = tabs(plans);
        // Each offer adds five texts after the tab title: amount, talktime, validity, description
        // and the recharge action.
        assertEquals(Arrays.asList("Full Talktime", "₹ 140", "Talktime: ₹ 114.8", "Validity: Unlimited",
                "Full talktime pack, no validity change", "Recharge now",
                "₹ 540", "Talktime: ₹ 540", "Validity: Unlimited", "Full talktime with bonus minutes", "Recharge now"), tabs.get(0));
        // With five texts per offer, indexes 1 and 6 hold the first two amounts of a tab.
        assertEquals(Arrays.asList("Data", "₹ 23", "₹ 305"), Arrays.asList(tabs.get(1).get(0), tabs.get(1).get(1), tabs.get(1).get(6)));
        assertEquals(Arrays.asList("Combo", "₹ 303", "₹ 723"), Arrays.asList(tabs.get(2).get(0), tabs.get(2).get(1), tabs.get(2).get(6)));
    }

    @Test
    public void locationItemPreselectsTheSavedChoiceAndANewOneRebuildsTheTabs() {
        StubApi.start();
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setNetworkOperatorPref("VI");
        prefs.setNetworkCirclePref("Kerala");
        // The empty intent carries nothing, so the screen can only use the preferences saved just
        // above.
        BaseActivity plans = openPlans(new Intent());
        assertEquals("₹ 23", tabs(plans).get(1).get(1));

        plans.onOptionsItemSelected(new RoboMenuItem(R.id.action_loaction));
        Dialog picker = pickerWithCircles("Delhi NCR", "Kerala");
        // The picker preselects the entries that match the saved operator code and circle.
        assertEquals("Vodafone Idea", ((Spinner) picker.findViewById(R.id.operator_spinner)).getSelectedItem());
        assertEquals("Kerala", ((Spinner) picker.findViewById(R.id.circle_spinner)).getSelectedItem());

        pick(picker, 2, 1, "Kerala", "Tamil Nadu");
        // The title changes on the same screen, without a new activity being started.
        assertEquals("BS Plans", ((Toolbar) plans.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Tamil Nadu", prefs.getNetworkCirclePref());
        final List<List<String>> tabs = new ArrayList<>();
        // The tabs are rebuilt in place, so the old lists can still be read for a moment; polling
        // until the data tab's first amount reads "₹ 26" waits for the new offers.
        waitFor(() -> {
            tabs.clear();
            tabs.addAll(tabs(plans));
            return tabs.get(1).get(1).equals("₹ 26");
        });
        // The same three offer types come back for the new operator.
        assertEquals(Arrays.asList("Full Talktime", "Data", "Combo"), Arrays.asList(tabs.get(0).get(0), tabs.get(1).get(0), tabs.get(2).get(0)));
        assertEquals("₹ 170", tabs.get(0).get(1));
    }

    @Test
    public void offerTypesThatCannotBeFetchedStopTheProgressAndSaySo() throws Exception {
        StubApi.start();
        // The working client is kept both to derive the failing one and to restore it.
        Retrofit reachable = ApiClient.getClient();
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket at once leaves a port where
        // nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The network fails: the app's client now calls a port where nothing listens.
        Field client = ApiClient.class.getDeclaredField("retrofit");
        // The client is a static field, so it is written through reflection with a null target.
        client.setAccessible(true);
        // newBuilder keeps the client's other settings and only swaps the base URL.
        client.set(null, reachable.newBuilder().baseUrl("http://127.0.0.1:" + closedPort + "/").build());
        try {
            final BaseActivity plans = openPlans(new Intent());
            // The progress view turning GONE marks that the fetching has ended.
            waitFor(() -> plans.findViewById(R.id.progress).getVisibility() == View.GONE);
            assertEquals(plans.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((TabLayout) plans.findViewById(R.id.tabs)).getTabCount());
        } finally {
            // Restoring in finally stops the broken static client from reaching later tests, even
            // when an assertion fails.
            client.set(null, reachable);
        }
    }
}
