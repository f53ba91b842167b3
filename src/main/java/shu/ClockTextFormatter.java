/*
 * Keeps one shared formatter. Its setters store SimpleDateFormat patterns, and refresh() formats
 * the current moment into the hour, minute, AM/PM, year, month, day and weekday strings that the
 * getters return. Every pattern must be set before the first refresh, since SimpleDateFormat
 * rejects a null pattern. The getters return null until that refresh, and afterwards return values
 * as of the latest one.
 */
package shu;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the current time into the parts the widget draws, with the patterns it was last given.
 */
public class ClockTextFormatter {

    /**
     * The single process-wide instance; its patterns and results are shared by every caller.
     */
    private static final ClockTextFormatter instance = new ClockTextFormatter();

    private String hourPattern;
    private String minutePattern;
    private String monthPattern;
    private String dayPattern;
    private String yearPattern;
    private String weekPattern;
    /**
     * Only the weekday uses its own locale; every other part follows the default locale.
     */
    private Locale weekLocale;

    private String hour;
    private String minute;
    private String amPm;
    private String year;
    private String month;
    private String day;
    private String weekday;

    public static ClockTextFormatter getInstance() {
        return instance;
    }

    public void setTimeFormat(String hour, String minute) {
        hourPattern = hour;
        minutePattern = minute;
    }

    public void setDateFormat(String month, String day, String year) {
        monthPattern = month;
        dayPattern = day;
        yearPattern = year;
    }

    public void setWeekFormat(String pattern, Locale locale) {
        weekPattern = pattern;
        weekLocale = locale;
    }

    public void refresh(Context context) {
        // One timestamp feeds every part, so all of them describe the same moment even across a
        // minute or midnight boundary.
        Date now = new Date(System.currentTimeMillis());
        // Read at each refresh, so a change of default locale shows at the next redraw.
        Locale locale = Locale.getDefault();
        hour = new SimpleDateFormat(hourPattern, locale).format(now);
        minute = new SimpleDateFormat(minutePattern, locale).format(now);
        // AM/PM is always formatted, even with a 24-hour hour pattern; whether it is drawn is up
        // to the caller.
        amPm = new SimpleDateFormat("a", locale).format(now);
        year = new SimpleDateFormat(yearPattern, locale).format(now);
        month = new SimpleDateFormat(monthPattern, locale).format(now);
        day = new SimpleDateFormat(dayPattern, locale).format(now);
        weekday = new SimpleDateFormat(weekPattern, weekLocale).format(now);
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public String getAmPm() {
        return amPm;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getWeekday() {
        return weekday;
    }
}
