package com.quametra.sdk.monitor;

import android.content.Context;

import com.ThousandFeet.net.engine.LogUtil;
import com.quametra.sdk.SdkConfig;
import com.quametra.sdk.wall.widget.UpdateScordNotifier;

import java.util.UUID;

/**
 * Stand-in for the ad server's init requests: there is no ad server here. It is always reached,
 * gives a new session id and serves no score, unless a test's own call sets one in servedScore.
 */
class ScoreRequester
{
    static String servedScore = null;

    static boolean connect(Context context)
    {
        LogUtil.debug("[SDK]", "ScoreRequester.connect");
        return true;
    }

    static void requestSessionId(Context context, UpdateScordNotifier notifier, int type)
    {
        SdkConfig.sessionId = UUID.randomUUID().toString();
        LogUtil.debug("[SDK]", "ScoreRequester.requestSessionId: " + SdkConfig.sessionId);
    }

    static boolean requestScore(Context context, UpdateScordNotifier notifier, int type, int version)
    {
        LogUtil.debug("[SDK]", "ScoreRequester.requestScore: " + (servedScore == null ? "no score" : servedScore));
        if (servedScore == null) {
            return false;
        }
        SdkConfig.initData = servedScore;
        return true;
    }
}
