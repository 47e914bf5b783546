package com.quametra.sdk.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ThousandFeet.net.engine.LogUtil;

/**
 * Stand-in for the ad service's install tracking: logs each intent's action and package.
 */
class PackageReceiver extends BroadcastReceiver
{
    PackageReceiver(MonitorEngine engine)
    {
    }

    public void onReceive(Context context, Intent intent)
    {
        String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        LogUtil.debug("[SDK]", "PackageReceiver: " + intent.getAction() + " " + pkg);
    }
}
