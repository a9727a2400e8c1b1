/*
 * Runs on start: if SharedPreferences key boot holds exactly "yes" (default "NO"), opens the log
 * screen in a new task; it then stops itself and returns START_NOT_STICKY, so it is not restarted.
 */
package com.example.jxc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.jxc.ui.log;
import com.example.jxc.utils.SPUtil;

/**
 * 开机自启：通用设置中开启开机启动（SP boot 为 "yes"）时打开启动界面，然后停止自身
 */
public class MyStartSercive extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (((String) SPUtil.get(this, "boot", "NO")).equals("yes")) {
            Intent start = new Intent(this, log.class);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(start);
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
