/*
 * Converts server timestamps into dates and display strings, and shows a bottom-anchored date-time
 * picker dialog. Most formatting paths pass the value through toDate or formatWithPattern first.
 * Both treat any value below 10000000000 as seconds and scale it to milliseconds, so callers may
 * pass seconds or milliseconds. The day labels are built on isToday, isTomorrow and isYesterday,
 * which compare day of year and year against the device clock. The picker puts three wheel views
 * into an AlertDialog and reports either onSelected or onCancel through DateTimeSelectedListener.
 */
package com.welvivik.cigar.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.yzl.ciger.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lib.text.format.StringResources;

public class DateTimeUtils {

    /**
     * Mutable calendar that in this class only formatSmartDate uses; each call overwrites its time
     * and leaves it set to the current moment.
     */
    public static Calendar calendar = Calendar.getInstance();

    // 格式化时间戳
    public static final String formatTimestamp(Context context, long timestamp) {
        // The timestamp goes through toDate first, so 1700000000 (seconds) and 1700000000000
        // (milliseconds) give the same Date before StringResources formats it.
        return formatDate(context, toDate(timestamp));
    }

    // The same for a timestamp sent as text, e.g. "1700000000".
    public static final String formatTimestamp(Context context, String timestampString) {
        return formatTimeString(context, timestampString);
    }

    /**
     * 获取指定日期是星期几
     *
     * @return 指定日期是星期几
     */
    public static String getWeekdayName(Date dt) {
        String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the index
        // into weekDays; Saturday gives 7 - 1 = 6, "星期六".
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    public static final String formatDateMinute(Long timestamp) {
        return formatWithPattern(timestamp, "yyyy-MM-dd HH:mm");
    }

    /**
     * The argument is used directly as milliseconds, with no seconds check.
     */
    public static final boolean isTomorrow(long time) {
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTime(new Date(time));

        Calendar now = Calendar.getInstance();

        // The current calendar is moved forward a day before both fields are read, so the year
        // boundary works: on December 31 the target becomes day 1 of the next year, and that is
        // matched against the date's own year.
        now.add(Calendar.DAY_OF_YEAR, 1);
        int tomorrow = now.get(Calendar.DAY_OF_YEAR);

        if (tomorrow == dateTime.get(Calendar.DAY_OF_YEAR) && now.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR))
            return true;

        return false;
    }

    public static final Long normalizeToMillis(Long timestamp) {
        // Values above 10000000000 are divided by 1000 and smaller values are returned unchanged,
        // so 1700000000000 gives 1700000000; this is the opposite direction from toDate.
        return timestamp > 10000000000L ? timestamp / 1000 : timestamp;
    }

    // 格式化时间字符串
    public static final String formatTimeString(Context context, String timestampString) {
        return formatDate(context, parseDate(timestampString));
    }

    public static final boolean isYesterday(long time) {
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTime(new Date(time));

        Calendar now = Calendar.getInstance();

        // As in isTomorrow, the calendar is moved back a day, so on January 1 the comparison is
        // against the last day of the previous year.
        now.add(Calendar.DAY_OF_YEAR, -1);
        int yesterday = now.get(Calendar.DAY_OF_YEAR);

        if (yesterday == dateTime.get(Calendar.DAY_OF_YEAR) && now.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR))
            return true;

        return false;
    }

    public static final String formatDistanceMeters(int distanceInMeters) {
            // Below 1000 the whole number of metres is shown; from 1000 up the value is divided by
            // 1000 and rounded to two decimals, so 1234 gives "1.23km".
            if (distanceInMeters < 1000) {
                return distanceInMeters + "m";
            } else {
                return String.format("%.2f", distanceInMeters / 1000f) + "km";
            }
    }

    public static final String formatDayLabel(Long timestamp) {
        Date dateTime = toDate(timestamp);
        // dateTime.getTime() is already in milliseconds and lies above the threshold for any date
        // after the first months of 1970, so formatWithPattern does not scale it again.
        String dateTimeString = formatWithPattern(dateTime.getTime(), "MM月dd日");

        // The checks run in the order today, tomorrow, yesterday; the "MM月dd日" text stays only
        // when none of them match.
        if (isToday(dateTime.getTime())) {
            dateTimeString = "今日";
        } else if (isTomorrow(dateTime.getTime())) {
            dateTimeString = "明日";
        } else if (isYesterday(dateTime.getTime())) {
            dateTimeString = "昨日";
        }

        return dateTimeString;
    }

    // 格式化日期
    public static final String formatDate(Context context, Date date) {
        return StringResources.formatDate(context, date);
    }

    public static final String formatSmartDate(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdfdata = new SimpleDateFormat("MM-dd HH:mm");
        SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");
        // Today shows only the clock time after "今天 ", another day in the current year drops the
        // year, and any other year gets the full "yyyy-MM-dd HH:mm".
        if (isToday(time.getTime())) {
            return "今天 " + sdftime.format(time);
        } else {
            // The year of the given date is read first; then the same calendar is reset to now to
            // read the current year for the comparison.
            calendar.setTime(time);
            int year = calendar.get(Calendar.YEAR);
            calendar.setTime(new Date());
            if (year == calendar.get(Calendar.YEAR)) {
                return sdfdata.format(time);
            } else {
                return sdf.format(time);
            }
        }
    }

    // 转换为日期对象
    public static final Date toDate(Long timestamp) {
        // Any value below 10000000000 is taken as seconds and multiplied by 1000, so 1700000000
        // becomes 1700000000000, while a millisecond value is kept as it is.
        timestamp = timestamp < 10000000000L ? timestamp * 1000 : timestamp;

        return new Date(timestamp);
    }

    public static final boolean isToday(long time) {
        Calendar dateTime = Calendar.getInstance();
        dateTime.setTime(new Date(time));

        Calendar now = Calendar.getInstance();

        // Both DAY_OF_YEAR and YEAR are compared.
        int today = now.get(Calendar.DAY_OF_YEAR);

        if (today == dateTime.get(Calendar.DAY_OF_YEAR) && now.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR))
            return true;

        return false;
    }

    public static final Date parseDate(String timestampString) {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text, and the
        // exception passes up through formatTimeString and formatTimestamp.
        return toDate(Long.parseLong(timestampString));
    }

    public static final String formatCountdown(View source, long timestamp) {
        // The view's tag must hold a Long end time; a tag of any other type fails the cast, and a
        // missing tag fails on unboxing.
        long created = (Long) source.getTag();
        // 单位转换
        created = created < 10000000000L ? created * 1000 : created;
        timestamp = timestamp < 10000000000L ? timestamp * 1000 : timestamp;

        // Long division truncates the difference to whole seconds before ceil sees it, and an end
        // time already in the past is clamped to 0.
        int seconds = (int) Math.ceil(((created - timestamp) / 1000));
        seconds = (seconds > 0) ? seconds : 0;
        int days = (int) Math.floor(seconds / (60 * 60 * 24));
        int hours = (int) Math.floor(seconds / (60 * 60)) % 24;
        int minutes = (int) Math.floor(seconds / (60)) % 60;
        int remains = (int) Math.floor(seconds) % 60;

        String remainString = "";
        // A unit is appended only when it is non-zero, so a gap of 90061 seconds gives "1天1小时1分钟",
        // 3600 gives "1小时", and anything under a minute gives an empty string.
        if (days > 0) {
            remainString = days + "天";
        }
        if (hours > 0) {
            remainString += hours + "小时";
        }
        if (minutes > 0) {
            remainString += minutes + "分钟";
        }
        return remainString;
    }

    public static final String formatDuration(long times) {
        // Any value below 10000000000 is read as seconds, so 3725 becomes 3725000 ms and then 3725
        // seconds.
        times = times < 10000000000L ? times * 1000 : times;
        int seconds = (int) Math.ceil(times / 1000);
        seconds = (seconds > 0) ? seconds : 0;
        int days = (int) Math.floor(seconds / (60 * 60 * 24));
        int hours = (int) Math.floor(seconds / (60 * 60)) % 24;
        int minutes = (int) Math.floor(seconds / (60)) % 60;
        int remains = (int) Math.floor(seconds) % 60;

        String remainString = "";
        // Each non-zero unit is appended in order, so 3725 seconds give "1小时2分钟5秒", and zero gives
        // an empty string.
        if (days > 0) {
            remainString = days + "天";
        }
        if (hours > 0) {
            remainString += hours + "小时";
        }
        if (minutes > 0) {
            remainString += minutes + "分钟";
        }
        if (remains > 0) {
            remainString += remains + "秒";
        }
        return remainString;
    }

    public static final String formatWithPattern(Long timestamp, String pattern) {

        // A new formatter is created on each call and uses the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

        timestamp = timestamp < 10000000000L ? timestamp * 1000 : timestamp;

        return dateFormat.format(new Date(timestamp));

    }

    public static final String formatDayAndHour(Long timestamp) {

        Date dateTime = toDate(timestamp);
        String dateTimeString = formatWithPattern(dateTime.getTime(), "MM月dd日");

        if (isToday(dateTime.getTime())) {
            dateTimeString = "今日";
        } else if (isTomorrow(dateTime.getTime())) {
            dateTimeString = "明日";
        } else if (isYesterday(dateTime.getTime())) {
            dateTimeString = "昨日";
        }

        // The hour is appended directly after the day label, so 14:00 today gives "今日14时".
        dateTimeString += formatWithPattern(dateTime.getTime(), "HH时");
        return dateTimeString;
    }

    public static final void showDateTimePicker(Context context, String title, final DateTimeSelectedListener listener) {
        // A date of 0 skips the preselection branch, so the wheels keep their default positions.
        showDateTimePickerAt(context, title, 0, listener);
    }

    public static final void showDateTimePickerAt(Context context, String title, long date,
            final DateTimeSelectedListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // 需要在设置contentview前实例化
        dialog.setView(LayoutInflater.from(context).inflate(R.layout.view_datetimepicker_mask, null));
        (dialog).show();
        // 窗口移下来
        dialog.getWindow().setContentView(R.layout.view_datetimepicker_mask);
        // The window is anchored to the bottom and its attributes are set to fill both width and
        // height.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        (dialog).getWindow().setAttributes(lp);

        // These lookups go through the window, whose content was just replaced with
        // view_datetimepicker_mask, so they must come after setContentView.
        final View maskView = dialog.getWindow().findViewById(R.id.datetimepicker_box_mask);
        TextView confirmView = (TextView) (dialog).getWindow().findViewById(R.id.datetimepicker_confirm);
        TextView cancelView = (TextView) (dialog).getWindow().findViewById(R.id.datetimepicker_cancel);
        TextView titleView = (TextView) (dialog).getWindow().findViewById(R.id.datetimepicker_title);

        final WheelDatePicker datePicker = (WheelDatePicker) (dialog).getWindow().findViewById(R.id.datetimepicker_date);
        final WheelPicker hoursPicker = (WheelPicker) dialog.getWindow().findViewById(R.id.datetimepicker_hours);
        final WheelPicker minutesPicker = (WheelPicker) dialog.getWindow().findViewById(R.id.datetimepicker_minutes);

        datePicker.setSelectedItemTextColor(context.getResources().getColor(R.color.color_333333));
        hoursPicker.setSelectedItemTextColor(context.getResources().getColor(R.color.color_333333));
        minutesPicker.setSelectedItemTextColor(context.getResources().getColor(R.color.color_333333));

        datePicker.setCurved(true);
        hoursPicker.setCurved(true);
        minutesPicker.setCurved(true);

        if (title != null) {
            titleView.setText(title);
        }

        // Each list holds boxed Integers whose position equals their value (0–23, 0–59), so
        // indexOf with an autoboxed hour or minute and get with a wheel position translate
        // directly between the two.
        final List<Object> hours = new ArrayList<Object>();
        for (int i = 0; i < 24; i += 1) {
            hours.add(i);
        }

        hoursPicker.setData(hours);

        final List<Object> minutes = new ArrayList<Object>();
        for (int i = 0; i < 60; i += 1) {
            minutes.add(i);
        }

        minutesPicker.setData(minutes);

        if (date > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(date));
            datePicker.setSelectedYear(cal.get(Calendar.YEAR));
            // Calendar.MONTH counts from 0, so 1 is added to give the month as 1 to 12.
            datePicker.setSelectedMonth(cal.get(Calendar.MONTH) + 1);
            datePicker.setSelectedDay(cal.get(Calendar.DAY_OF_MONTH));

            hoursPicker.setSelectedItemPosition(hours.indexOf(cal.get(Calendar.HOUR_OF_DAY)));
            minutesPicker.setSelectedItemPosition(minutes.indexOf(cal.get(Calendar.MINUTE)));
        }

        (dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // The mask and the cancel button both call cancel(), which fires the cancel listener set
        // above and so reaches listener.onCancel; a back-press cancel takes the same path.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                (dialog).cancel();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                (dialog).cancel();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // dismiss() closes the dialog without firing the cancel listener, so a confirmed
                // choice never also reports onCancel.
                dialog.dismiss();
                if (listener != null) {
                    Date date = datePicker.getCurrentDate();
                    int selectedHours = (Integer) hours.get(hoursPicker.getCurrentItemPosition());
                    int selectedMinutes = (Integer) minutes.get(minutesPicker.getCurrentItemPosition());

                    // The wheel hour and minute are added as offsets to the date's milliseconds;
                    // 14:30 adds 14 × 3600000 + 30 × 60000 = 52200000, and even 23:59 stays well
                    // inside int range.
                    long selectedMillis = date.getTime() + selectedHours * 60 * 60 * 1000 + selectedMinutes * 60 * 1000;

                    // The millisecond value passes through formatWithPattern unchanged, and the
                    // text comes out as "yyyy-MM-dd HH:mm".
                    listener.onSelected(formatDateMinute(selectedMillis), selectedMillis);
                }
            }
        });
    }

    /**
     * After confirm, onSelected receives the formatted text and its milliseconds; after the mask,
     * the cancel button or any other dialog cancel, onCancel is called; both calls are skipped
     * when the listener is null.
     */
    public static interface DateTimeSelectedListener {

        public void onSelected(String text, long millis);

        public void onCancel();

    }

}
