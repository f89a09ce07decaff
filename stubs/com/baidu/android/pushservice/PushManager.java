// Stand-in for Baidu Push SDK's PushManager. The push service is the host: it delivers each message
// as a broadcast to PushMessageReceiver, so there is no connection to start and no key to check.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }

    // The host shows no notifications, so the builder is not used.
    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
    }
}
