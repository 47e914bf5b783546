/*
 * Loops in the background: it connects through ScoreRequester, requests the session id and score,
 * resubmits pending download items and starts the sync task, retrying on fixed timers until the
 * engine is stopped or disabled. It reads and writes MonitorEngine's package-level fields
 * (running, enabled, pendingApps, dataLoaded) and static SdkConfig state. It must therefore start
 * only after MonitorEngine.init has set them.
 */
package com.quametra.sdk.monitor;

import com.ThousandFeet.net.engine.LogUtil;
import com.quametra.sdk.SdkConfig;
import com.quametra.sdk.util.Util;
import com.quametra.sdk.wall.widget.ScoreItem;

class InitDataThread extends Thread
{
    final MonitorEngine engine;
    
    InitDataThread(MonitorEngine engine, String threadName)
    {
        super(threadName);
        this.engine = engine;
    }
    
    public void run()
    {
        // A non-empty value later is what moves the loop to the hourly interval.
        SdkConfig.initData = "";
        int retries = 2;
        int retriesSync = 2;
        boolean success = false;
        
        // Ends when stop clears running, or when the retry budget below runs out and clears
        // enabled.
        while (engine.running && engine.enabled) {
            try {
                int sleepTime;
                if (Util.checkNetWork(engine.context)) {
                    if (!success) {
                        success = ScoreRequester.connect(engine.context);
                    }
                    
                    if (success)
                    {
                        if (SdkConfig.sessionId.equals("")) {
                            ScoreRequester.requestSessionId(engine.context, engine.scoreNotifier, 2);
                        }

                        if (ScoreRequester.requestScore(engine.context, engine.scoreNotifier, 0, 2)) {
                            // Each pending entry is resubmitted with status -1 and info[2] as its
                            // item id, and this repeats on every successful score request.
                            if (engine.pendingApps != null && engine.pendingApps.size() > 0) {
                                for (int i = 0; i < engine.pendingApps.size(); i++)
                                {
                                    String[] info = (String[])engine.pendingApps.get(i);
                                    ScoreItem item = new ScoreItem();
                                    item.status = -1;
                                    item.itemId = Integer.parseInt(info[2]);
                                    ScoreSubmitter.submit(engine.context, item, 2, 1, 1);
                                }
                            }
                            engine.dataLoaded = true;
                            engine.startSync();
                        }

                        retriesSync--;
                    }
                    
                    // With a connection but initData still empty: the first pass lowers
                    // retriesSync 2→1 and sleeps 1 s, the next two passes wait 100 s each as
                    // retries goes 2→1→0, and the fourth disables the engine and reports code 404.
                    // A failed connect never lowers retriesSync, so it is retried every second.
                    if (!SdkConfig.initData.equals("") && success) { 
                        sleepTime = 3600 * 1000;
                        // Cleared so the pass after the hourly wait connects again.
                        success = false;
                    } else if (retriesSync > 0) {
                        sleepTime = 1000;
                    } else {
                        if (retries > 0) {
                            sleepTime = 100000;
                        } else {
                            engine.enabled = false;
                            engine.scoreNotifier.updateScoreFailed(0, 404, SdkConfig.messages.initFailed);
                            sleepTime = 1;
                        }
                        retries--;
                    }
                }
                else 
                {
                    sleepTime = 600;
                }
                
                Thread.sleep(sleepTime);
            } catch (Exception e) {
                LogUtil.error("[SDK]", "startThreads initDataThread throws err: " + e.toString());
                e.printStackTrace();
            }
        }
    }
}
