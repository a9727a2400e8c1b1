/*
 * Formats the current device time as strings in several fixed patterns. Each call builds its own
 * SimpleDateFormat in the default locale and time zone.
 */
package com.example.jxc.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public static String getFormatTime(){
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd");
        String  date    =   sDateFormat.format(new    Date());
        return date;
    }

    public static String getFormatTimeSFM(){
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String  date    =   sDateFormat.format(new    Date());
        return date;
    }

    public static String getFormatTimeDH(){
        // Digits only, down to milliseconds, giving 17 characters for a four-digit year; the next
        // method's pattern drops the milliseconds and gives 14.
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String  date    =   sDateFormat.format(new    Date());
        return date;
    }

    public static String getFormatTime_yyyyMMddHHmmss(){
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyyMMddHHmmss");
        String  date    =   sDateFormat.format(new    Date());
        return date;
    }

    public static String getFormatTimeAmount(int dis){
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // 当前日期加减 dis 天
        calendar.add(Calendar.DAY_OF_YEAR, dis);
        date = calendar.getTime();
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd");
        String  date1    =   sDateFormat.format(date);
        return date1;
    }
}
