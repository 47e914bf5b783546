package com.ThousandFeet.net.engine;

import android.util.Log;

/**
 * The SDK's log, written to Android's log.
 */
public class LogUtil
{
    public static void error(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg)
    {
        Log.d(tag, msg);
    }
}
