package com.quametra.sdk.monitor;

import android.app.NotificationManager;

import java.util.Hashtable;

/**
 * The SDK's notifications: the manager, and those shown, by key.
 */
class NotifyState
{
    static NotificationManager notificationManager;
    static Hashtable notificationMap;
}
