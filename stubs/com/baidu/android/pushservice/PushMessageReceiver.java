// Stand-in for Baidu Push SDK's PushMessageReceiver: turns the push service's broadcast (action
// com.baidu.android.pushservice.action.MESSAGE, String extras message_string and
// custom_content_string) into onMessage.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onMessage(context, intent.getStringExtra("message_string"), intent.getStringExtra("custom_content_string"));
    }

    public abstract void onMessage(Context context, String message, String customContentString);
}
