/*
 * Drives the SDK's background work as a process-wide singleton. init stores the context and
 * notifier and sets up notification state. It loads pending downloads, takes the app's start time
 * from logcat, starts the worker threads and registers a package receiver. The threads poll
 * running and enabled, which stop clears, and InitDataThread calls startSync once score data has
 * loaded.
 */
package com.quametra.sdk.monitor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ThousandFeet.net.engine.LogUtil;
import com.quametra.sdk.SdkConfig;
import com.quametra.sdk.provider.DownloadStatusProvider;
import com.quametra.sdk.util.Util;
import com.quametra.sdk.wall.widget.UpdateScordNotifier;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class MonitorEngine
{
    /**
     * Built by getInstance and cleared by stop, so a later getInstance returns a fresh engine.
     */
    private static MonitorEngine instance = null;
    Context context;
    boolean running;
    private Thread initDataThread;
    long lastRunTime;
    public boolean enabled;
    private Thread commQueueThread;
    /**
     * Rows from DownloadStatusProvider; InitDataThread reads each as a String[] whose index 2 is
     * the item id.
     */
    List pendingApps;
    long rangeEnd;
    private Thread apkListThread;
    boolean dataLoaded;
    /**
     * Static so the guard outlives the instance that stop discards; stop resets it when it
     * unregisters.
     */
    private static boolean receiverRegistered = false;
    private BroadcastReceiver receiver;
    UpdateScordNotifier scoreNotifier;
    
    private MonitorEngine()
    {
        running = false;
        enabled = false;
        pendingApps = null;
        receiver = new PackageReceiver(this);
    }
    
    // Reads the last launch time of this package from the ActivityManager log
    private long findStartTime(Context context)
    {
        long startTime;
        Process logcatProcess = null;
        BufferedReader bufferedReader = null;

        try {
            logcatProcess = Runtime.getRuntime().exec(
                    new String[] { "logcat", "-d", "-v", "time", "ActivityManager:I *:S" });
            bufferedReader = new BufferedReader(
                    new InputStreamReader(logcatProcess.getInputStream()));
            String line = "";
            
            String pkgName = context.getPackageName();
            List timeList = new ArrayList(); 

            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("act=android.intent.action.MAIN") && line.contains(pkgName)) {   
                    // In time format a line starts with "MM-dd HH:mm:ss.SSS", exactly 18
                    // characters, which carries no year.
                    timeList.add(line.substring(0, 18));
                }
            }
            
            if (timeList != null && timeList.size() > 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                String date = format.format(new Date());
                // The first five characters of the current date are the year and its dash;
                // prepending them to the logged 18 characters gives text in the full pattern, and
                // the last match is the most recent launch.
                date = date.substring(0, 5);
                date = date + timeList.get(timeList.size() - 1);
                Date d = format.parse(date);
                startTime = d.getTime();
                
                LogUtil.error("[SDK]", "getLogs startTime: " + format.format(new Date(startTime)));
                return startTime;
            }           
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            if (logcatProcess != null)
                logcatProcess.destroy();
        }
        
        // Reached when no launch line matches or anything above throws; the current time is used
        // instead.
        LogUtil.error("[SDK]", "getLogs startTime: default");
        startTime = System.currentTimeMillis();
        return startTime;
    }
    
    public static MonitorEngine getInstance()
    {
        // Created on the first call and reused until stop clears it.
        if (instance == null)
            instance = new MonitorEngine();
        return instance;
    }
    
    private void registerReceivers()
    {
        try
        {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                // Package broadcasts carry a package: URI, so without this data scheme the filter
                // would match nothing.
                filter.addDataScheme("package");
                context.registerReceiver(receiver, filter);
                
                filter = new IntentFilter();
                filter.addAction("com.quametra.advertSdk.NOTIFY_DOWNLOADING_CANCEL");
                context.registerReceiver(receiver, filter);
                
                filter = new IntentFilter();
                filter.addAction("com.quametra.advertSdk.NOTIFY_CANCEL");
                context.registerReceiver(receiver, filter);
                // Set only after all three registrations return; if one throws, the flag stays
                // false and a later call registers again.
                receiverRegistered = true;
            }
        } catch (Exception e) {
            LogUtil.error("[SDK]", "initRecevier err: " + e.toString());
            e.printStackTrace();
        }
    }
    
    private void startThreads()
    {
        initDataThread = new InitDataThread(this, "initDataThread");
        initDataThread.start();

        if (!Util.isDay) {
            apkListThread = new ApkListThread(this, "getApkListThread");
            apkListThread.start();
        }
        
        commQueueThread = new CommQueueThread(this, "commQueueThread");
        commQueueThread.start();
    }
    
    final void startSync()
    {
        // Does nothing unless the sync count is positive; each call that passes resets
        // lastRunTime, copies rangeEnd and starts a new SyncTask thread.
        if (SdkConfig.syncInfo.count > 0)
        {
            lastRunTime = 0;
            rangeEnd = SdkConfig.syncInfo.rangeEnd;
            new Thread(new SyncTask(this)).start();
        }
    }
    
    public void init(Context ctx, UpdateScordNotifier scoreNotifier)
    {        
        LogUtil.debug("[SDK]", "begin to init Monitor Engine...");
        context = ctx;
        running = true;
        enabled = true;
        this.scoreNotifier = scoreNotifier;
        NotifyState.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotifyState.notificationMap = new Hashtable();
        dataLoaded = false;
        lastRunTime = 0;
        rangeEnd = 0;
        // Downloads left at status 0 or 1 are kept so InitDataThread can resubmit them after a
        // successful score request.
        pendingApps = DownloadStatusProvider.query(context, " STATUS = '0' OR STATUS = '1'");
        SdkConfig.startTime = findStartTime(context);
        // The threads and the receivers both use the context set above, so these calls must come
        // last.
        startThreads();
        registerReceivers();
    }
    
    public boolean isCmwapNetwork()
    {
        if (context == null) return false;
        boolean result = false;
        
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cmgr.getActiveNetworkInfo();
        // True only for an active MOBILE network whose extra info contains cmwap in lower or upper
        // case; a null context or no active network gives false.
        if ((info != null) && (info.getTypeName().equalsIgnoreCase("MOBILE")) 
                && info.getExtraInfo() != null
                && ((info.getExtraInfo().contains("cmwap") 
                || info.getExtraInfo().contains("CMWAP"))
                )
                ){
            result = true;
        }

        return result;
    }
    
    public void stop()
    {
        LogUtil.debug("[SDK]", "go to stop Monitor Engine...");
        try {
            // Clearing instance first makes the next getInstance build a new engine, while threads
            // still holding this one see running and enabled turn false.
            instance = null;
            running = false;
            enabled = false;
            TrackerManager.stopAll();
            // Unregisters only if registration happened, and resets the flag so a new engine can
            // register again.
            if (receiver != null && receiverRegistered) {
                receiverRegistered = false;
                context.unregisterReceiver(receiver);
            }
            dataLoaded = false;
        } catch (Exception e) {
            LogUtil.error("[SDK]", "stopEngine MonitorEngine err: " + e.toString());
            e.printStackTrace();
        }
    }
}
