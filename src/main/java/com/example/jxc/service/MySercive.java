/*
 * A bound service that keeps an in-memory counter. onBind hands clients a myBind, whose
 * getMySercive returns this service so that clients can call doAdd directly.
 */
package com.example.jxc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class MySercive extends Service {
    int i = 0;

    public MySercive() {
    }


    /**
     * 首次创建服务时进行初始化操作
     */
    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new myBind();
    }


    /**
     * 计数加一并打印当前值
     */
    public void doAdd() {
        // The counter lives only as long as this service instance.
        i++;
        System.out.println("i的值是：" + i);
    }

    public class myBind extends Binder {
        //返回该service实例以方便调用函数
        public MySercive getMySercive() {
            return MySercive.this;
        }

    }


}
