/*
 * Tests HomeActivity, the dashboard, under Robolectric, with a fresh application and preferences
 * for each test. setUp gives the device two SIMs through giveSims, and openDashboard starts the
 * API server, clears the first-run flag and grants the phone and call permissions before building
 * the activity. The tests cover the first launch through SplashActivity, balances counted up from
 * saved preferences, the one-SIM layout and refusing a permission. Refresh tests enable
 * UssdService in the secure settings, click a refresh button, check the call intent it starts, and
 * feed a reply through phoneReplies as the phone app's dialog would. The dashboard and the saved
 * preferences must then change as expected.
 */
package com.eldabex.networkmaster;

import static com.eldabex.StubApi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.IAccessibilityServiceClient;
import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.eldabex.Helpers.AppPreferences;
import com.eldabex.Services.UssdService;
import com.eldabex.StubApi;
import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Both are set anew in setUp, and prefs reads the same store HomeActivity writes, so tests can
     * seed balances before opening it and check them afterwards.
     */
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AppPreferences(app);
        // Mixed-case names: the dashboard tests expect them shown exactly as given.
        giveSims("AIRTEL", "vodafone");
    }

    /** Gives the device one SIM per name, as the phone would report them: a subscription and a line to call on. */
    public static void giveSims(String... names) {
        List<SubscriptionInfo> sims = new ArrayList<>();
        TelecomManager telecom = RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class);
        // Earlier calls in the same test, such as setUp's two SIMs before a test calls giveSims
        // again, would otherwise leave their call lines registered.
        shadowOf(telecom).clearAccounts();
        for (int i = 0; i < names.length; i++) {
            // Subscription ids start at 1 and slots at 0, so SIM i has id i + 1 and slot i, the
            // same id that simLine(i) gives its call line.
            sims.add(SubscriptionInfoBuilder.newBuilder().setId(i + 1).setSimSlotIndex(i)
                    .setDisplayName(names[i]).buildSubscriptionInfo());
            // The line is marked as a call provider backed by a SIM subscription, and it is
            // enabled.
            telecom.registerPhoneAccount(PhoneAccount.builder(simLine(i), names[i]).setCapabilities(
                    PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION).setIsEnabled(true).build());
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfoList(sims);
    }

    /** The phone's call line of the SIM in the slot. */
    static PhoneAccountHandle simLine(int slot) {
        // Built the same way giveSims registers it, so the handle equals the one HomeActivity puts
        // in its call intent.
        return new PhoneAccountHandle(new ComponentName("com.android.phone",
                "com.android.services.telephony.TelephonyConnectionService"), String.valueOf(slot + 1));
    }

    /** A later launch with the phone and call permissions granted: the dashboard. */
    static HomeActivity openDashboard() {
        return openDashboard(true);
    }

    /** The dashboard, just created or also shown (which runs the main looper). */
    static HomeActivity openDashboard(boolean shown) {
        // This must come before ApiClient is first loaded, since its BASE_URL reads the
        // api.base_url property once, when the class initialises.
        StubApi.start();
        // With the first-run flag still set, HomeActivity opens SplashActivity and closes itself,
        // as firstLaunchShowsTheSplashThenTheDashboard shows.
        new AppPreferences(RuntimeEnvironment.getApplication()).setFirstRunPref(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        // With shown false only onCreate has run, so nothing posted to the main looper has
        // happened yet.
        return (shown ? controller.start().resume().visible() : controller).get();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Lets the count-ups that the dashboard starts end, in real time as their timers tick. */
    private static void letCountUpsEnd() {
        // The count-ups tick on real time, so this waits a full second while waitFor keeps idling
        // the main looper for their callbacks.
        final long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private void enableUssdService() {
        // The value is a flattened component name, package then class.
        // Utils.isAccessibilityEnabled splits it on colons and matches it against UssdService's
        // component name.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.eldabex.networkmaster/com.eldabex.Services.UssdService");
    }

    /** What the phone app's USSD reply dialog makes the accessibility framework hand the service. */
    private void phoneReplies(String reply) throws Exception {
        // The service is created here, but it reads no events until it has been bound and given a
        // connection below.
        UssdService service = Robolectric.setupService(UssdService.class);
        // The system's part: it binds the enabled service and hands it a connection, which keeps
        // the service info that the service sets.
        final AccessibilityServiceInfo[] info = new AccessibilityServiceInfo[1];
        // The proxy records setServiceInfo and returns it from getServiceInfo, and asBinder gives
        // a fresh Binder. Any other boolean method answers false and anything else null.
        IAccessibilityServiceConnection connection = (IAccessibilityServiceConnection) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IAccessibilityServiceConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setServiceInfo")) info[0] = (AccessibilityServiceInfo) args[0];
                    if (method.getName().equals("getServiceInfo")) return info[0];
                    if (method.getName().equals("asBinder")) return new Binder();
                    return method.getReturnType() == boolean.class ? (Object) false : null;
                });
        IAccessibilityServiceClient.Stub.asInterface(service.onBind(new Intent())).init(connection, 1, new Binder());
        shadowOf(Looper.getMainLooper()).idle();
        // The service must have limited itself to the phone app's package, the same package the
        // event below claims to come from.
        assertArrayEquals(new String[]{"com.android.phone"}, info[0].packageNames);
        // A window-state change from the phone app's AlertDialog, with the reply as its only text.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.phone");
        event.setClassName("android.app.AlertDialog");
        event.getText().add(reply);
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchShowsTheSplashThenTheDashboard() {
        // Only the phone permission is granted and the first-run flag keeps its default, so this
        // launch is the first run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent splashIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertFalse(prefs.getFirstRunPref());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Two seconds covers SplashActivity's 2000 ms delay, after which it starts HomeActivity
        // and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent homeIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The flag was cleared by the first launch, so this HomeActivity stays open and shows the
        // first SIM's name.
        HomeActivity later = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        assertFalse(later.isFinishing());
        assertEquals("AIRTEL", text(later, R.id.operator1_name));
    }

    @Test
    public void dashboardShowsBothSimsAndCountsUpTheSavedBalances() {
        // Balances saved by an earlier run, which the dashboard should count up to when it opens.
        prefs.setSim1BalancePref(45.5f);
        prefs.setSim2BalancePref(250f);
        prefs.setDataBalancePref(2300f);
        final HomeActivity home = openDashboard();
        assertEquals("AIRTEL", text(home, R.id.operator1_name));
        assertEquals("vodafone", text(home, R.id.operator2_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.operator2_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.divider_line).getVisibility());
        final ArcProgress arc = home.findViewById(R.id.arc_progress);
        // The bottom text shows the saved data at once, while only the arc's progress counts up.
        assertEquals("2300.0 MB", arc.getBottomText());

        // Balances are shown as float strings, so a saved 250 appears as "250.0".
        waitFor(() -> text(home, R.id.operator1_balance).equals("45.5") && text(home, R.id.operator2_balance).equals("250.0"));
        // 2300 MB against the next thousand, 3000, fills 76% of the arc.
        waitFor(() -> arc.getProgress() == 76);
        // Waiting past the count-ups' end checks that the arc settles at 76 and does not
        // overshoot.
        letCountUpsEnd();
        assertEquals(76, arc.getProgress());
    }

    @Test
    public void oneSimHidesTheSecondRowAndNoSavedDataLeavesTheArcEmpty() {
        // This replaces setUp's two SIMs, and giveSims drops their call lines first.
        giveSims("Jio 4G");
        HomeActivity home = openDashboard();
        assertEquals(View.GONE, home.findViewById(R.id.operator2_layout).getVisibility());
        assertEquals("Jio 4G", text(home, R.id.operator1_name));
        letCountUpsEnd();
        // With no data balance saved, the arc ends at 0.
        assertEquals(0, ((ArcProgress) home.findViewById(R.id.arc_progress)).getProgress());
    }

    @Test
    public void refusingThePhonePermissionClosesTheDashboard() {
        // The flag is cleared but no permission is granted, so the dashboard asks for the phone
        // permission instead of opening the splash.
        prefs.setFirstRunPref(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Feeds a denial back as the system's permission dialog would.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Application cannot run without Phone access permission.", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void refreshWithTheServiceOffOpensAccessibilitySettingsAndWithoutTheCallPermissionAsksForIt() {
        final HomeActivity home = openDashboard();
        // No accessibility service is enabled yet, so a refresh sends the user to the
        // accessibility settings instead of dialing.
        home.findViewById(R.id.operator1_refresh).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        enableUssdService();
        waitFor(() -> home.isUssdLoaded);
        // openDashboard granted the call permission, so it is taken back here to reach the
        // permission request.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.operator2_refresh).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // The only screen started is the system's permission request.
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(home).getNextStartedActivity().getAction()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void refreshDialsTheSimsCodeAndTheServiceReplyUpdatesTheDashboard() throws Exception {
        enableUssdService();
        final HomeActivity home = openDashboard();
        waitFor(() -> home.isUssdLoaded);
        letCountUpsEnd();

        home.findViewById(R.id.operator1_refresh).performClick();
        // The refresh starts UssdService before it places the call, so the service can read the
        // reply.
        assertEquals(UssdService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // %23 is the URL-encoded #, so the first SIM's code is *123#.
        assertEquals("tel:*123%23", call.getDataString());
        // The call must go out on the SIM whose row was refreshed, here slot 0.
        assertEquals(simLine(0), call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        final List<String> shown = new ArrayList<>();
        ((TextView) home.findViewById(R.id.operator1_balance)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        phoneReplies("Your balance is Rs 45.50");
        waitFor(() -> text(home, R.id.operator1_balance).equals("45.5"));
        // Counts up from 0 by 1 to the amount.
        assertEquals(Arrays.asList("0.0", "1.0", "2.0"), shown.subList(0, 3));
        // The second-to-last text is 46.0: counting by 1 passes 45.5, and the final text is then
        // set to the exact amount.
        assertEquals("46.0", shown.get(shown.size() - 2));
        assertEquals(45.5f, prefs.getSim1BalancePref(), 0);

        home.findViewById(R.id.operator2_refresh).performClick();
        call = shadowOf(home).getNextStartedActivity();
        assertEquals("tel:*111*2%23", call.getDataString());
        assertEquals(simLine(1), call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        // An amount written right after "Rs." is read as well, giving 12.25.
        phoneReplies("Main Bal: Rs.12.25, valid till 31-12");
        waitFor(() -> text(home, R.id.operator2_balance).equals("12.25"));
        assertEquals(12.25f, prefs.getSim2BalancePref(), 0);
        // SIM 1's saved balance is unchanged, so a reply updates only the SIM that was dialed
        // last.
        assertEquals(45.5f, prefs.getSim1BalancePref(), 0);

        home.findViewById(R.id.data_refresh).performClick();
        assertEquals("tel:*121*2%23", shadowOf(home).getNextStartedActivity().getDataString());
        phoneReplies("Data balance 2300.00 MB");
        final ArcProgress arc = home.findViewById(R.id.arc_progress);
        // As on opening, the arc's text updates at once and its progress counts toward the share.
        assertEquals("2300.0 MB", arc.getBottomText());
        assertEquals(2300f, prefs.getDataBalancePref(), 0);
        waitFor(() -> arc.getProgress() == 76);

        // A lower data balance turns the arc back to its share, 500 of 1000 MB.
        home.findViewById(R.id.data_refresh).performClick();
        phoneReplies("Data balance 500.00 MB");
        // highest tracks the largest progress seen while the arc moves to 50. It should be the
        // earlier 76, so the arc moves down from where it stood.
        final int[] highest = {0};
        waitFor(() -> {
            highest[0] = Math.max(highest[0], arc.getProgress());
            return arc.getProgress() == 50;
        });
        assertEquals(76, highest[0]);
    }

    @Test
    public void repliesWithoutAnAmountOrAfterTheFirstLeaveTheBalancesAlone() throws Exception {
        enableUssdService();
        prefs.setSim1BalancePref(10f);
        final HomeActivity home = openDashboard();
        waitFor(() -> home.isUssdLoaded);
        letCountUpsEnd();

        home.findViewById(R.id.operator1_refresh).performClick();
        phoneReplies("Your request is being processed");
        // A reply with no amount leaves the dialed-for pref at the value the refresh gave it, and
        // no balance changes.
        assertEquals(1, prefs.getDialedForPref());
        // An amount right after a colon is read too.
        phoneReplies("Main balance:45.50, valid till 31-12");
        waitFor(() -> text(home, R.id.operator1_balance).equals("45.5"));
        // The first reply is taken; a later one for the same dial changes nothing.
        assertEquals(4, prefs.getDialedForPref());
        // A second reply to the same dial, once an amount has been taken, leaves both the view and
        // the saved balance alone.
        phoneReplies("Your balance is Rs 99.00");
        letCountUpsEnd();
        assertEquals("45.5", text(home, R.id.operator1_balance));
        assertEquals(45.5f, prefs.getSim1BalancePref(), 0);
        // SIM 2 was never dialed, so its saved balance keeps the default of 0.
        assertEquals(0f, prefs.getSim2BalancePref(), 0);
    }
}
