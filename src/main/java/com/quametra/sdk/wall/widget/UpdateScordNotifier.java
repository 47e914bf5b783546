package com.quametra.sdk.wall.widget;

/**
 * Told of score updates by the SDK. The engine keeps it, and InitDataThread reports a failed init
 * (code 404) through it.
 */
public interface UpdateScordNotifier
{
    void updateScoreSuccess(int type, int score, int pointTotal, String msg);

    void updateScoreFailed(int type, int code, String msg);
}
