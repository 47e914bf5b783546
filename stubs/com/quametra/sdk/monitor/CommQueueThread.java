package com.quametra.sdk.monitor;

import com.ThousandFeet.net.engine.LogUtil;

/**
 * Stand-in for the queue of requests to the ad server: logs that it ran, and ends.
 */
class CommQueueThread extends Thread
{
    CommQueueThread(MonitorEngine engine, String threadName)
    {
        super(threadName);
    }

    public void run()
    {
        LogUtil.debug("[SDK]", getName() + " ran");
    }
}
