package com.quametra.sdk;

/**
 * The SDK's shared state: what the server sent at init, the session and the app's launch time.
 */
public class SdkConfig
{
    public static String initData = "";
    public static String sessionId = "";
    public static long startTime;
    public static final SyncInfo syncInfo = new SyncInfo();
    public static final Messages messages = new Messages();

    public static class SyncInfo
    {
        public int count;
        public long rangeEnd;
    }

    public static class Messages
    {
        public String initFailed = "初始化失败，请检查网络";
    }
}
