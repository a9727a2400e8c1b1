/*
 * Passes text from broadcasts with one fixed action to the application's commitResultText and
 * ignores intents with any other action. The key extra is committed before the string extra, and
 * an absent extra is skipped, so one intent can commit zero, one or two texts.
 */
package com.example.jxc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.jxc.SysApplication;

public class RSBTBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();
    private final String ACTION = "com.example.runshan.action.RSBT";

    public RSBTBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION)) {
            String msg_str = intent.getStringExtra("msg_str");
            String msg_key = intent.getStringExtra("msg_key");
            if (msg_key != null)
                SysApplication.getInstance().commitResultText(msg_key);
            if (msg_str != null)
                SysApplication.getInstance().commitResultText(msg_str);
        }
    }
}
