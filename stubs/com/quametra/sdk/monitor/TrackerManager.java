package com.quametra.sdk.monitor;

import com.ThousandFeet.net.engine.LogUtil;

/**
 * Stand-in for the ad service's download trackers: it tracks no downloads.
 */
class TrackerManager
{
    static void stopAll()
    {
        LogUtil.debug("[SDK]", "TrackerManager.stopAll");
    }
}
