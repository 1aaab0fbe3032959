package com.eldabex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eldabex.networkmaster.HomeActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as a phone would: the user grants the phone permission,
 * the device has the SIMs named by -Dsims (comma-separated), the manifest's launcher activity
 * starts, and each activity the app starts next is followed. Prints what each screen shows.
 * Run it by name (see the README); the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivityTest.giveSims(System.getProperty("sims", "Airtel,Vodafone").trim().split("\\s*,\\s*"));

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null && next.getComponent() != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Lets the screen's delays, requests and count-ups run their course.
            final long end = System.currentTimeMillis() + 2000;
            StubApi.waitFor(() -> System.currentTimeMillis() > end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("== " + screen.getLocalClassName() + (screen.isFinishing() ? " (closed)" : ""));
            for (String text : StubApi.texts(screen.getWindow().getDecorView())) {
                System.out.println("   " + text.replace("\n", " "));
            }
            next = shadowOf(screen).getNextStartedActivity();
        }
    }
}
