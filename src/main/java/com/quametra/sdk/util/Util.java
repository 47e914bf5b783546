/*
 * Gives SDK code a static connectivity check and a public static isDay flag, which starts false.
 */
package com.quametra.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util
{
    public static boolean isDay = false;

    // True when the device has a connected active network.
    public static boolean checkNetWork(Context context)
    {
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cmgr.getActiveNetworkInfo();
        // With no active network the manager returns null, so the null check must come before
        // isConnected.
        return info != null && info.isConnected();
    }
}
