/*
 * Tests the search screen that the plans screen opens. The setup saves a circle through the
 * picker, opens the plans screen and follows the intent started by its search item. Each test then
 * types into the search box and triggers the keyboard's search action. Results fill a
 * RecyclerView; text that matches no offer, or empty text, shows a toast and sets no adapter.
 */
package com.eldabex.networkmaster;

import static com.eldabex.StubApi.texts;
import static com.eldabex.StubApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.eldabex.Helpers.AppPreferences;
import com.eldabex.StubApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity screen;

    /** Operator and circle saved through the picker, then the plans screen's search item. */
    @Before
    public void openSearchFromThePlansScreen() {
        HomeActivity home = HomeActivityTest.openDashboard();
        home.findViewById(R.id.recharge_layout).performClick();
        // Operator 0 keeps the same three circles, so the same names are passed twice; circle
        // position 1 is the second.
        RechargePlansTest.pick(RechargePlansTest.pickerWithCircles("Delhi NCR", "Mumbai", "Karnataka"),
                0, 1, "Delhi NCR", "Mumbai", "Karnataka");
        BaseActivity plans = RechargePlansTest.openPlans(shadowOf(home).getNextStartedActivity());
        plans.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent intent = shadowOf(plans).getNextStartedActivity();
        // Checks that the search item targets this screen before building it from that intent.
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private void search(String text) {
        EditText searchBox = screen.findViewById(R.id.search_et);
        searchBox.setText(text);
        // onEditorAction with IME_ACTION_SEARCH stands for pressing search on the keyboard, the
        // only trigger these tests use.
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until progress is no longer VISIBLE, which covers both GONE and INVISIBLE.
        waitFor(() -> screen.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void searchListsTheSavedLocationsOffersContainingTheText() {
        // The query is upper case while the offers read "GB/day", so matching is expected to
        // ignore case, and only the saved circle's offers appear.
        search("GB/DAY");
        assertEquals(Arrays.asList("₹ 300", "Talktime: ₹ 0", "Validity: 28 days", "Unlimited calls, 1.5GB/day and 100 SMS/day", "Recharge now",
                "₹ 720", "Talktime: ₹ 0", "Validity: 84 days", "Unlimited calls, 2GB/day, 100 SMS/day and a music subscription", "Recharge now"),
                texts(screen.findViewById(R.id.search_rv)));
    }

    @Test
    public void textThatNoOfferHoldsSaysSoAndEmptyTextAsksForSome() {
        search("roaming");
        assertEquals("No results found for: roaming", ShadowToast.getTextOfLatestToast());
        RecyclerView results = screen.findViewById(R.id.search_rv);
        // Nothing matched, so no adapter is set, rather than an empty one.
        assertNull(results.getAdapter());

        search("");
        assertEquals("Please enter a search text.", ShadowToast.getTextOfLatestToast());
        // Empty text is turned away before the progress view is ever shown, so it stays INVISIBLE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress).getVisibility());
        assertNull(results.getAdapter());
    }
}
