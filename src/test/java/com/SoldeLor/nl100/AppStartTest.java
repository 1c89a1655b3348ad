/*
 * Runs the app's start path under Robolectric: resolves the package's launch intent, checks that
 * it names SplashActivity, builds the splash, moves the main looper's clock on by 1.6 s so its
 * delayed work runs, then checks that the splash started MainActivity and is finishing, and that
 * the home screen shows its pager view.
 */
package com.SoldeLor.nl100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app starts from its launcher: the splash shows, then gives way to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherSplashGivesWayToHome() {
        FlApplication app = (FlApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // idleFor runs main-looper tasks posted with delays up to 1600 ms; a longer splash delay
        // would leave getNextStartedActivity null and fail the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(home.findViewById(R.id.vp_main).isShown());
    }
}
