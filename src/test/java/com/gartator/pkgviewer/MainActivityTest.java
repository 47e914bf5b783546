/*
 * Checks MainActivity's app list on Robolectric, with three apps installed before each test: a
 * user app, a system app and an updated system app. A shadow package manager returns every
 * installed app twice, so the expected lists show that the activity drops duplicates. A static
 * latch can hold that listing back, which lets a test tap a tab while loading is still under way.
 * After each test the latch is reset and the activity destroyed.
 */
package com.gartator.pkgviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RepeatingPackageManager.class)
public class MainActivityTest {

    /** Lists each installed app twice, once loading may go on. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class RepeatingPackageManager extends ShadowApplicationPackageManager {
        /**
         * A count of 0 lets await return at once. A test sets 1 to hold loading back until it
         * counts down. The field is static, so it outlives the test, hence the reset in close.
         */
        static CountDownLatch loading = new CountDownLatch(0);

        @Implementation
        @Override
        protected List<ApplicationInfo> getInstalledApplications(int flags) {
            try {
                // The tests keep tapping on the main thread while this blocks, so the listing runs
                // off the main thread; otherwise the latch test would hang.
                loading.await();
            } catch (InterruptedException e) {
                // Rethrown unchecked because the overridden method declares no checked exceptions.
                throw new RuntimeException(e);
            }
            // Copied into an ArrayList so that the second copy of the listing can be appended to
            // it.
            List<ApplicationInfo> apps = new ArrayList<>(super.getInstalledApplications(flags));
            apps.addAll(super.getInstalledApplications(flags));
            return apps;
        }
    }

    private ActivityController<MainActivity> controller;

    @Before
    public void installApps() {
        Launcher.install("com.example.notes", "Notes", "user");
        Launcher.install("com.android.settings", "Settings", "system");
        Launcher.install("com.android.chrome", "Chrome", "updated-system");
    }

    @After
    public void close() {
        // Reset before destroy, so that a latch left at 1 by a failed test cannot block later
        // tests.
        RepeatingPackageManager.loading = new CountDownLatch(0);
        controller.destroy();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * The app under test is listed too, as a user app. Chrome, an updated system app, is expected
     * among the system apps together with Settings.
     */
    private static final List<String> USER_APPS =
            Arrays.asList("应用查看器 com.gartator.pkgviewer", "Notes com.example.notes");
    private static final List<String> SYSTEM_APPS =
            Arrays.asList("Settings com.android.settings", "Chrome com.android.chrome");

    @Test
    public void listsUserAppsOnceWhenLoaded() throws Exception {
        MainActivity activity = start();
        Launcher.waitForLoading(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.textView2).getVisibility());
        assertEquals(USER_APPS, Launcher.rows(activity));
        // The startup toast's text is fixed.
        assertEquals("点memu键有惊喜哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsSwitchBetweenSystemAndUserApps() throws Exception {
        MainActivity activity = start();
        Launcher.waitForLoading(activity);
        activity.findViewById(R.id.sys).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SYSTEM_APPS, Launcher.rows(activity));
        activity.findViewById(R.id.unsys).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(USER_APPS, Launcher.rows(activity));
    }

    @Test
    public void tabTappedBeforeLoadingEndsIsShownOnceLoaded() throws Exception {
        RepeatingPackageManager.loading = new CountDownLatch(1);
        MainActivity activity = start();
        RadioButton sys = activity.findViewById(R.id.sys);
        sys.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the latch holds loading back, nothing is listed yet even though the tap has been
        // handled.
        assertTrue(Launcher.rows(activity).isEmpty());
        RepeatingPackageManager.loading.countDown();
        Launcher.waitForLoading(activity);
        // The tab chosen during loading stays checked, and its list, not the user list, is what is
        // shown.
        assertTrue(sys.isChecked());
        assertEquals(SYSTEM_APPS, Launcher.rows(activity));
    }

    @Test
    public void menuItemOpensTheAdWall() throws Exception {
        MainActivity activity = start();
        Launcher.waitForLoading(activity);
        // No looper idle is needed here: AdWall.show builds and shows the dialog synchronously
        // within the click.
        shadowOf(activity).clickMenuItem(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("精品应用推荐", shadowOf(dialog).getTitle());
    }
}
