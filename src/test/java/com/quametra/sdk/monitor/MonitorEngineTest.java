/*
 * Tests the SDK engine as MainActivity starts it. The tests cover reading pending downloads from
 * the SDK database and the launch time from the device log file, the init loop that goes through
 * the stubbed ScoreRequester and then starts the sync, shutdown when the activity is destroyed,
 * and the cmwap check. Each test seeds its state before starting the app: database rows, the log
 * file, ScoreRequester.servedScore and SdkConfig.syncInfo. The background threads are observed
 * through their lines in the [SDK] log. Because these statics and the file outlive a test, close
 * restores them.
 */
package com.quametra.sdk.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.gartator.pkgviewer.MainActivity;
import com.quametra.sdk.SdkConfig;
import com.quametra.sdk.provider.DownloadStatusProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MonitorEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Path deviceLog = Paths.get(System.getenv("LOGCAT_FILE"));
    private ActivityController<MainActivity> controller;

    @After
    public void close() throws Exception {
        // A test may already have destroyed the activity itself, so destroy runs only when it has
        // not.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
        Files.deleteIfExists(deviceLog);
        // These statics persist between tests, so a served score or sync count set by one test
        // must not leak into the next.
        ScoreRequester.servedScore = null;
        SdkConfig.syncInfo.count = 0;
    }

    private void addDownloads(String... itemIdAndStatus) {
        // Querying first runs the provider's CREATE TABLE IF NOT EXISTS, so the table exists for
        // the inserts below.
        DownloadStatusProvider.query(app, null);
        SQLiteDatabase db = app.openOrCreateDatabase("quametra_sdk.db", Context.MODE_PRIVATE, null);
        // The arguments come in pairs of item id and status, so i steps by 2. Package names take
        // the index, for example com.example.app0 and com.example.app2. An odd count would throw
        // at i + 1.
        for (int i = 0; i < itemIdAndStatus.length; i += 2) {
            db.execSQL("INSERT INTO download_status (PKG_NAME, ITEM_ID, STATUS) VALUES (?, ?, ?)",
                    new Object[] {"com.example.app" + i, itemIdAndStatus[i], itemIdAndStatus[i + 1]});
        }
        db.close();
    }

    private MonitorEngine startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Read after setup, because the activity's startup is what initializes the engine
        // singleton.
        return MonitorEngine.getInstance();
    }

    private static List<String> sdkLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[SDK]")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static void waitForSdkLog(String line) throws InterruptedException {
        // The lines come from background threads, so this polls for up to about 5 s. On failure,
        // the message shows the whole SDK log.
        for (int i = 0; i < 500 && !sdkLog().contains(line); i++) {
            Thread.sleep(10);
        }
        assertTrue(sdkLog() + " lacks " + line, sdkLog().contains(line));
    }

    @Test
    public void initReadsPendingDownloadsLaunchTimeAndRegistersReceivers() throws Exception {
        // Statuses 0 and 1 are pending and 2 is not, so of items 11, 12 and 13 only the first two
        // should be loaded.
        addDownloads("11", "0", "12", "1", "13", "2");
        // Two START lines name this app's activity. The later one, 12-01 10:20:30.456, is expected
        // as the launch time, while the line for com.example.other is ignored. Log lines carry no
        // year, which is why the check formats without one.
        Files.write(deviceLog, Arrays.asList(
                "11-30 08:00:00.000 I/ActivityManager(  512): START u0 {act=android.intent.action.MAIN cmp=com.gartator.pkgviewer/.MainActivity}",
                "12-01 10:20:30.456 I/ActivityManager(  512): START u0 {act=android.intent.action.MAIN cmp=com.gartator.pkgviewer/.MainActivity}",
                "12-01 11:00:00.000 I/ActivityManager(  512): START u0 {act=android.intent.action.MAIN cmp=com.example.other/.Main}"));
        MonitorEngine engine = startApp();

        assertEquals(2, engine.pendingApps.size());
        assertEquals("11", ((String[]) engine.pendingApps.get(0))[2]);
        assertEquals("12", ((String[]) engine.pendingApps.get(1))[2]);
        assertEquals("12-01 10:20:30.456",
                new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date(SdkConfig.startTime)));
        // The package receiver is matched through a package: data URI, as install broadcasts carry
        // one.
        assertEquals(1, shadowOf(app).getReceiversForIntent(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app"))).size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(
                new Intent("com.quametra.advertSdk.NOTIFY_CANCEL")).size());
    }

    @Test
    public void initLoopResubmitsPendingItemsAndStartsSync() throws Exception {
        addDownloads("21", "0", "22", "1");
        // A served score makes requestScore succeed and store "100" in initData. A sync count of 1
        // with a rangeEnd of 50 should lead the engine to run SyncTask with its own rangeEnd set
        // to 50.
        ScoreRequester.servedScore = "100";
        SdkConfig.syncInfo.count = 1;
        SdkConfig.syncInfo.rangeEnd = 50;
        MonitorEngine engine = startApp();

        // This waits for the sync line first, because the other checks rely on the loop having got
        // that far.
        waitForSdkLog("SyncTask ran: rangeEnd 50");
        assertTrue(engine.dataLoaded);
        assertEquals("100", SdkConfig.initData);
        // Each pending item is resubmitted with status -1, whatever status it had in the table.
        assertTrue(sdkLog().contains("ScoreSubmitter.submit: item 21 status -1"));
        assertTrue(sdkLog().contains("ScoreSubmitter.submit: item 22 status -1"));
    }

    @Test
    public void closingTheAppStopsTheEngine() {
        MonitorEngine engine = startApp();
        controller.destroy();

        // Destroying the activity must stop the engine, unregister its cancel receiver, and drop
        // the singleton, so that getInstance returns a new engine.
        assertFalse(engine.running);
        assertTrue(shadowOf(app).getReceiversForIntent(
                new Intent("com.quametra.advertSdk.NOTIFY_CANCEL")).isEmpty());
        assertNotSame(engine, MonitorEngine.getInstance());
    }

    private static NetworkInfo cmwapNetwork(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        // newInstance does not set the type name, so it is set by reflection. The extra info
        // "cmwap" is what the check looks for.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(info).setExtraInfo("cmwap");
        return info;
    }

    @Test
    public void cmwapIsOnlyAMobileNetworkNamedSo() {
        MonitorEngine engine = startApp();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(cmwapNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
        assertTrue(engine.isCmwapNetwork());
        shadowOf(cm).setActiveNetworkInfo(cmwapNetwork(ConnectivityManager.TYPE_WIFI, "WIFI"));
        // The extra info is the same as before, so only the network type tells the two cases
        // apart.
        assertFalse(engine.isCmwapNetwork());
    }
}
