package com.quametra.sdk;

import android.app.Activity;
import android.content.Context;

import com.ThousandFeet.net.engine.LogUtil;
import com.quametra.sdk.monitor.MonitorEngine;
import com.quametra.sdk.wall.AdWall;
import com.quametra.sdk.wall.widget.UpdateScordNotifier;

/**
 * The SDK's entry point: one shared instance that keeps the context it was last given.
 */
public class QuameTra
{
    private static QuameTra instance = null;
    private Context context;

    private QuameTra()
    {
    }

    public static synchronized QuameTra getInstance(Context context)
    {
        if (instance == null)
            instance = new QuameTra();
        instance.context = context;
        return instance;
    }

    public void initInstance(UpdateScordNotifier scoreNotifier)
    {
        MonitorEngine.getInstance().init(context, scoreNotifier);
    }

    public void showAdWall(Activity activity)
    {
        AdWall.show(activity);
    }

    // Logs how long the app ran since its launch, then stops the engine.
    public void recordAppClose()
    {
        long ran = (System.currentTimeMillis() - SdkConfig.startTime) / 1000;
        LogUtil.debug("[SDK]", "recordAppClose: ran " + ran + " s");
        MonitorEngine.getInstance().stop();
    }
}
