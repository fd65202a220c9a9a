/*
 * Shared java.time formatters for a full date-time, a time only and a month-day-time. All use
 * 24-hour HH, and because DateTimeFormatter is immutable they can be used from any thread.
 */
package app.clockin.helper;

import java.time.format.DateTimeFormatter;

/**
 * 日期时间格式化工具
 */
public abstract class DateFormats {
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    public static final DateTimeFormatter SHORT_DATE_TIME = DateTimeFormatter.ofPattern("MM-dd HH:mm:ss");
}
