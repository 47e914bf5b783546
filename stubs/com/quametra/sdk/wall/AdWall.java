package com.quametra.sdk.wall;

import android.app.Activity;
import android.app.AlertDialog;

import com.ThousandFeet.net.engine.LogUtil;

/**
 * Stand-in for the ad service's offer wall: there is no ad server here, so a plain dialog over
 * the activity says that there are no offers.
 */
public class AdWall
{
    public static void show(Activity activity)
    {
        LogUtil.debug("[SDK]", "AdWall.show");
        new AlertDialog.Builder(activity).setTitle("精品应用推荐").setMessage("暂无推荐应用")
                .setPositiveButton("关闭", null).show();
    }
}
