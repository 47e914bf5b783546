/*
 * Drives the app end to end on Robolectric from system properties and the LOGCAT_FILE environment
 * variable, printing what a user would see. The installed apps and the device log are set up
 * before the activity is built, because the app's startup reads them. After that the test waits
 * for loading to end, prints the latest toast and the list rows, performs the requested taps, and
 * prints the SDK's log lines last. The static helpers install, waitForLoading and rows are also
 * used by MainActivityTest.
 */
package com.gartator.pkgviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on Robolectric, which stands in for the device: -Dapps=FILE lists the installed
 * apps (package|label|user, system or updated-system), -Dlog=FILE is the device log that logcat
 * prints, -Dtaps=sys,unsys,menu are the taps made once loading has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        String apps = System.getProperty("apps", "");
        if (!apps.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(apps))) {
                // The pipe is a regex metacharacter, hence the escape. A line such as "com.a|A|"
                // yields only two fields because split drops trailing empty strings, so it is
                // skipped along with blank lines.
                String[] fields = line.split("\\|");
                if (fields.length == 3) {
                    install(fields[0].trim(), fields[1].trim(), fields[2].trim());
                }
            }
        }
        // LOGCAT_FILE must be set: a null string here makes Paths.get throw before anything
        // starts.
        Path deviceLog = Paths.get(System.getenv("LOGCAT_FILE"));
        String log = System.getProperty("log", "");
        if (log.isEmpty()) {
            // Without -Dlog the file is removed, so a log left over from an earlier run cannot
            // feed the app.
            Files.deleteIfExists(deviceLog);
        } else {
            Files.copy(Paths.get(log), deviceLog, StandardCopyOption.REPLACE_EXISTING);
        }

        // setup runs create, start, resume and visible, so loading has already begun when it
        // returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitForLoading(activity);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        print(rows(activity));
        // With no -Dtaps the split yields one empty string, which matches no case, so no taps
        // happen; unknown names are ignored the same way.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.equals("sys") || tap.equals("unsys")) {
                activity.findViewById(tap.equals("sys") ? R.id.sys : R.id.unsys).performClick();
                // Runs the main-looper work posted by the click, so that the rows read next
                // reflect the new tab.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("after " + tap + ":");
                print(rows(activity));
            } else if (tap.equals("menu")) {
                // The menu item with id 0 opens the ad wall, whose dialog is the latest one shown.
                shadowOf(activity).clickMenuItem(0);
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                System.out.println("after menu: dialog \"" + shadowOf(dialog).getTitle() + "\": "
                        + shadowOf(dialog).getMessage());
            }
        }
        // Gives the SDK's init loop the time for its first passes, as on a device.
        Thread.sleep(1500);
        // Destroying happens before the SDK log is read, so anything logged while closing is
        // printed too.
        controller.destroy();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[SDK]")) {
            System.out.println("[SDK] " + item.msg);
        }
    }

    static void install(String pkg, String label, String kind) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.nonLocalizedLabel = label;
        // Any other kind, such as "user", leaves the flags at 0, so the app counts as a user app.
        if (kind.equals("system")) {
            info.flags = ApplicationInfo.FLAG_SYSTEM;
        } else if (kind.equals("updated-system")) {
            info.flags = ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        }
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        // Writes into the application's shadow package manager, which must happen before the
        // activity lists installed apps.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    // Runs the main looper until the loader thread's message has hidden the loading text.
    static void waitForLoading(MainActivity activity) throws InterruptedException {
        View loading = activity.findViewById(R.id.textView2);
        // Waits at most about 10 s (1000 passes of 10 ms) and returns without failing on a
        // timeout. The sleep gives the loader thread time to run, and idle then delivers its
        // posted message.
        for (int i = 0; i < 1000 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The rows that the list shows, each "label package".
    static List<String> rows(MainActivity activity) {
        ListView listView = activity.findViewById(R.id.lv);
        ListAdapter adapter = listView.getAdapter();
        List<String> rows = new ArrayList<>();
        // Before loading ends the adapter may be null, which yields an empty list. Passing a null
        // convertView makes each row a fresh view.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            rows.add(((TextView) row.findViewById(R.id.tv_appname)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_apppkg)).getText());
        }
        return rows;
    }

    private static void print(List<String> rows) {
        for (String row : rows) {
            System.out.println("  " + row);
        }
    }
}
