/*
 * Starts the MyStartSercive service, after printing a line, on every broadcast it gets, without
 * checking the intent's action or extras.
 */
package com.example.jxc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.jxc.service.MyStartSercive;

public class MyBraodcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("我收到广播了 ");
        Intent service = new Intent(context, MyStartSercive.class);
        context.startService(service);
    }
}
