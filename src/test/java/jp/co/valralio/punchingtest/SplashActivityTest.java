/*
 * Checks the splash screen's delayed hand-off to the menu. The launcher intent must start the
 * splash, and three seconds of looper time must open MenuActivity and finish the splash. If the
 * screen is left during the delay, the same three seconds must start nothing.
 */
package jp.co.valralio.punchingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensMenuAfterThreeSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent through the package manager shows, by the assertion below,
        // that SplashActivity is the app's entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // idleFor moves the looper clock ahead and runs the callbacks that come due within those 3
        // seconds, including the delayed start of the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingDuringTheDelayOpensNoMenu() {
        // Not made visible: that runs the 3 s fade, and the clock with it.
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        Activity splash = controller.get();
        // The back press and destroy happen inside the 3-second delay, so the pending start must
        // be cancelled or ignored.
        splash.onBackPressed();
        controller.pause().stop().destroy();
        // The same 3 seconds that opened the menu in the first test must now start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
