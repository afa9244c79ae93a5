/*
 * Formats and parses dates with SimpleDateFormat in the China locale, creating a new formatter on
 * each call.
 */
package com.jy.heguo.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {

    /**
     * 论坛时间：一分钟内"刚刚"，一小时内"n分钟前"，一天内"n小时前"，否则显示日期。
     * 解析不了的字符串原样返回。
     */
    public static String formatDateToForum(String dateStr) {
        if (StringUtils.isBlank(dateStr)) {
            return "";
        }
        Date date;
        try {
            // Replacing 'T' with a space lets ISO-style date-time strings parse with the same
            // pattern; parse reads only a matching prefix, so trailing fractions or zones are
            // ignored.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(dateStr.replace('T', ' '));
        } catch (ParseException e) {
            return dateStr;
        }
        // Integer division truncates: 59 seconds ago is 0 minutes, shown as "刚刚", and 150 minutes
        // shows "2小时前". A future time gives a negative value and also shows "刚刚".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return (minutes / 60) + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** 按pattern解析，失败时返回当前时间 */
    public static Date strToDate(String pattern, String value) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(value);
        } catch (ParseException e) {
            // Callers cannot tell a parse failure from the current time.
            return new Date();
        }
    }

    /** 入学年份："yyyy" */
    public static String clanderTodatetime(Calendar calendar) {
        return new SimpleDateFormat("yyyy", Locale.CHINA).format(calendar.getTime());
    }
}
