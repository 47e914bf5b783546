package com.quametra.sdk.monitor;

import com.ThousandFeet.net.engine.LogUtil;

/**
 * Stand-in for the ad service's sync: logs that it ran, and ends.
 */
class SyncTask implements Runnable
{
    private final MonitorEngine engine;

    SyncTask(MonitorEngine engine)
    {
        this.engine = engine;
    }

    public void run()
    {
        LogUtil.debug("[SDK]", "SyncTask ran: rangeEnd " + engine.rangeEnd);
    }
}
