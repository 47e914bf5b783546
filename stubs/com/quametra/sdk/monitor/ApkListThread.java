package com.quametra.sdk.monitor;

import com.ThousandFeet.net.engine.LogUtil;

/**
 * Stand-in for fetching the ad service's app list: logs that it ran, and ends.
 */
class ApkListThread extends Thread
{
    ApkListThread(MonitorEngine engine, String threadName)
    {
        super(threadName);
    }

    public void run()
    {
        LogUtil.debug("[SDK]", getName() + " ran");
    }
}
