/*
 * Tests the USSD code screen. It is opened from the home screen's tile once the code list has
 * loaded, shows one set of codes per operator chosen in a spinner, shares a code through a chooser
 * and dials one by starting UssdService plus a call intent. A second test passes a hand-built list
 * in the "ussd_list" extra. It checks that a code consisting of just "#" starts the service but no
 * call, and that an empty list closes the screen with the error toast. open builds the activity
 * and drains the main looper so that posted work has run.
 */
package com.eldabex.networkmaster;

import static com.eldabex.StubApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldabex.Beans.Ussds;
import com.eldabex.Services.UssdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UssdInfoActivityTest {

    /**
     * Reads the TextView's current text as a String so it can be compared.
     */
    private static String text(UssdInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static UssdInfoActivity open(Intent intent) {
        UssdInfoActivity screen = Robolectric.buildActivity(UssdInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void ussdTileOpensTheCodesOfEachOperatorToShareOrDial() {
        HomeActivityTest.giveSims("airtel");
        final HomeActivity home = HomeActivityTest.openDashboard(false);
        home.findViewById(R.id.ussd_layout).performClick();
        // The first tap comes before the list has loaded, so it only shows this toast and starts
        // nothing.
        assertEquals("Loading Ussd list. Please try again in a moment.", ShadowToast.getTextOfLatestToast());
        // Polls the home screen's isUssdLoaded flag before tapping a second time.
        waitFor(() -> home.isUssdLoaded);
        home.findViewById(R.id.ussd_layout).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UssdInfoActivity.class.getName(), intent.getComponent().getClassName());

        UssdInfoActivity screen = open(intent);
        Spinner operators = screen.findViewById(R.id.operator_spinner);
        // Four operators are listed, and the first one's balance code shows as soon as the screen
        // opens.
        assertEquals(4, operators.getCount());
        assertEquals("Airtel", operators.getItemAtPosition(0));
        assertEquals("*123#", text(screen, R.id.balance_text));
        operators.setSelection(1);
        // The spinner's selection listener runs through the main looper, so it must be idled
        // before the texts change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("*111*2#", text(screen, R.id.balance_text));
        assertEquals("*111*6*2#", text(screen, R.id.data_text));
        assertEquals("*199#", text(screen, R.id.number_text));
        assertEquals("*131#", text(screen, R.id.transfer_text));
        assertEquals("*130*1#", text(screen, R.id.loan_text));
        assertEquals("*121*1#", text(screen, R.id.offer_text));

        screen.findViewById(R.id.data_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT holds a
        // sentence built around the data code.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("You can check Data Balance on your Vodafone number by using USSD CODE: *111*6*2# "));

        screen.findViewById(R.id.loan_dial).performClick();
        // Dialing starts UssdService and then a call activity; each getNext call returns the next
        // one recorded.
        assertEquals(UssdService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The "#" in the code appears as %23 in the tel: URI, because a bare "#" would start a URI
        // fragment.
        assertEquals("tel:*130*1%23", call.getDataString());
    }

    @Test
    public void aCodeTooShortToRewriteDialsNothingAndAnEmptyListClosesTheScreen() {
        // Call permission is granted first, so a missing call cannot come from a missing
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ArrayList<Ussds> list = new ArrayList<>();
        // Only the balance code is the bare "#", and that is the one dialed below.
        list.add(new Ussds("Test", "Test", "#", "*1#", "*2#", "*3#", "*4#", "*5#"));
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("ussd_list", list);
        UssdInfoActivity screen = open(new Intent().putExtras(extras));
        screen.findViewById(R.id.balance_dial).performClick();
        assertEquals(UssdService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        // The service still starts, but no call intent follows for this code.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The same bundle is reused, with an empty list now stored under the same key.
        extras.putParcelableArrayList("ussd_list", new ArrayList<Ussds>());
        UssdInfoActivity empty = open(new Intent().putExtras(extras));
        // An empty list makes the screen finish during setup and show the error message as a
        // toast.
        assertTrue(empty.isFinishing());
        assertEquals(empty.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());
    }
}
