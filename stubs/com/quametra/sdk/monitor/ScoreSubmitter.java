package com.quametra.sdk.monitor;

import android.content.Context;

import com.ThousandFeet.net.engine.LogUtil;
import com.quametra.sdk.wall.widget.ScoreItem;

/**
 * Stand-in for submitting an item's score to the ad server: logs what it was given.
 */
class ScoreSubmitter
{
    static void submit(Context context, ScoreItem item, int type, int action, int version)
    {
        LogUtil.debug("[SDK]", "ScoreSubmitter.submit: item " + item.itemId + " status " + item.status);
    }
}
