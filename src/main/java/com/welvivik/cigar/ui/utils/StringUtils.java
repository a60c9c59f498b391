/*
 * Static string and time helpers: date and clock formatting, file-size and relative-time text,
 * character counting by encoded length, extracting a substring between markers, joining lists and
 * URL encoding. Most date helpers route through formatDate, which builds a new SimpleDateFormat on
 * each call, while getCurrentTime formats with the shared SHORT_TIME_FORMAT instance.
 */
package com.welvivik.cigar.ui.utils;

import android.text.TextPaint;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static final String EMPTY = "";
    /**
     * One formatter instance is kept for the life of the class and used by getCurrentTime.
     */
    public static final SimpleDateFormat SHORT_TIME_FORMAT = new SimpleDateFormat("HH:mm");
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_TIME_FILE_FORMAT = "yyyy-MM-dd-HH-mm-ss";
    /**
     * These units are doubles, so size / KB_UNIT keeps the fraction needed for the one-decimal
     * output.
     */
    private static final double KB_UNIT = 1024d;
    private static final double MB_UNIT = 1024d * 1024;
    private static final double GB_UNIT = 1024d * 1024 * 1024;

    public static char charAtOrSpace(String s, int index) {
        // Returns a space for null or empty text; otherwise charAt throws for an index outside the
        // string.
        return (s == null || s.length() <= 0) ? ' ' : s.charAt(index);
    }

    public static String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        return SHORT_TIME_FORMAT.format(c.getTime());
    }

    public static String getCurrentDate() {
        return formatDateOnly(new Date());
    }

    public static String getCurrentDateTime() {
        return formatDateTimeSeconds(new Date());
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isMobileNumber(String s) {
        // The three parts together require exactly eleven digits and nothing else.
        Pattern pattern = Pattern.compile("^[0-9][0-9][0-9]{9}$");
        Matcher matcher = pattern.matcher(s);
        return matcher.matches();
    }

    public static String trimSafe(String s) {
        return s == null ? EMPTY : s.trim();
    }

    public static String formatDateTimeSeconds(Date d) {
        return formatDate(d, DATE_TIME_FORMAT);
    }

    public static String formatFileSize(long size) {
        String fileSizeString;

        // Each unit is used while the size is below 1024 of it, so 1023 gives "1023B" and 1536
        // gives "1.5KB".
        if (size < KB_UNIT) {
            fileSizeString = size + "B";
        } else if (size < MB_UNIT) {
            fileSizeString = String.format("%.1f", size / KB_UNIT) + "KB";
        } else if (size < GB_UNIT) {
            fileSizeString = String.format("%.1f", size / MB_UNIT) + "MB";
        } else {
            fileSizeString = String.format("%.1f", size / GB_UNIT) + "GB";
        }
        return fileSizeString;

    }

    public static String formatElapsedClock(long duration) {
        // The argument is milliseconds. Hours are not wrapped at 24 and appear only when non-zero,
        // so 3723000 gives "01:02:03" and 65000 gives "01:05".
        int durationTimeSecond = (int) (duration / 1000);
        int seconds = durationTimeSecond % 60;
        int minutes = (durationTimeSecond / 60) % 60;
        int hours = durationTimeSecond / 3600;
        return
                hours > 0 ?
                        String.format("%02d:%02d:%02d", hours, minutes, seconds) :
                        String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 显示时间友热提示
     */
    public static String formatTimeAgo(long time) {
        long timeSpan = 0;
        timeSpan = System.currentTimeMillis() - time;
        String result;
        // Buckets are checked from longest to shortest, so anything over 30 days reads "1个月前"
        // however old it is. Spans between one and five hours fall through to minutes, so three
        // hours give "180分钟前". A time in the future gives a negative span and lands in the seconds
        // branch.
        if (timeSpan > 30L * 24 * 60 * 60 * 1000) {
            result = 1 + "个月前";
        } else if (timeSpan > 3 * 7 * 24 * 60 * 60 * 1000L) {
            result = 3 + "周前";
        } else if (timeSpan > 2 * 7 * 24 * 60 * 60 * 1000L) {
            result = 2 + "周前";
        } else if (timeSpan > (60 * 60 * 24 * 7) * 1000L) {
            result = 1 + "周前";
        } else if (timeSpan > (60 * 60 * 24) * 1000L) {
            result = (int) Math.floor(timeSpan / (60 * 60 * 24 * 1000f)) + "天前";
        } else if (timeSpan > (5 * 60 * 60) * 1000L) {
            result = (int) Math.floor(timeSpan / (60 * 60 * 1000f)) + "小时前";
        } else if (timeSpan > (1 * 60) * 1000L) {
            result = (int) Math.floor(timeSpan / (60 * 1000L)) + "分钟前";
        } else {
            result = (int) Math.floor(timeSpan / (1000L)) + "秒前";
        }
        return result;
    }

    public static float measureTextWidth(String s, float fontSize) {
        if (isEmpty(s)) {
            return 0.0f;
        }
        TextPaint MessageTextPaint = new TextPaint();
        MessageTextPaint.setTextSize(fontSize);
        float MessageTextWidth = MessageTextPaint.measureText(s.trim());
        // A tenth of the font size, truncated to an int, is added to the measured width of the
        // trimmed text, so size 30 adds 3.
        return MessageTextWidth + (int) (fontSize * 0.1);
    }

    public static String formatDateTimeSecondsMillis(long date) {
        return formatDate(new Date(date), DATE_TIME_FORMAT);
    }

    public static String getTimeInZone(String zoneId) {
        // TimeZone.getTimeZone returns GMT for an unknown id, so a bad id still yields a date,
        // computed in GMT.
        TimeZone time = TimeZone.getTimeZone(zoneId);
        Calendar calendar = Calendar.getInstance(time);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(time);
        return sdf.format(calendar.getTime());
    }

    public static int countChineseChars(String s) {
        int countZh = 0;
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            String s1 = String.valueOf(c);
            // A character counts when its encoding in the default charset (UTF-8 on Android) takes
            // three bytes. That covers U+0800 to U+FFFF, so common Chinese characters count along
            // with everything else in that range. countNonChineseChars counts the remaining
            // characters, so the two totals add up to the length.
            if (s1.getBytes().length == 3) {
                countZh += 1;
            }
        }
        return countZh;
    }

    public static String formatDate(Date date, String format) {
        // The default locale and time zone apply.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String dateString = sdf.format(date);
        return dateString;
    }

    public static int countNonChineseChars(String s) {
        int countEn = 0;
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            String s1 = String.valueOf(c);
            if (s1.getBytes().length != 3) {
                countEn += 1;
            }
        }
        return countEn;
    }

    public static String formatDateOnly(Date d) {
        return formatDate(d, DATE_FORMAT);
    }

    public static String formatDateOnlyMillis(long d) {
        return formatDate(new Date(d), DATE_FORMAT);
    }

    public static String getTimestampForFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The pattern uses hyphens where spaces and colons would be, so the result can serve as a
        // file name.
        return new SimpleDateFormat(DATE_TIME_FILE_FORMAT).format(date);
    }

    /**
     * 将字符串中的某部分文字抽离出新的字符串
     *
     * @param defaultString 如果抽离不出来, 默认值
     */
    public static String substringBetweenOrDefault(String source, String before, String after, String defaultString) {
        int _length = before.length();
        // An empty before starts at 0, and the search for after begins just past before. For
        // example, "a[b]c" with "[" and "]" gives start 1, end 3 and the result "b". A missing
        // after returns the rest of the text past before; only a missing before returns
        // defaultString.
        int start = isEmpty(before) ? 0 : source.indexOf(before);
        
        if (start > -1) {
            int end = isEmpty(after) ? -1 : source.indexOf(after, start + _length);
            if (end > -1) {
                return source.substring(start + before.length(), end);
            } else {
                return source.substring(start + before.length());
            }
        } else {
            return defaultString;
        }
    }

    public static String joinList(ArrayList<String> list, String separator) {
        StringBuffer sBuffer = new StringBuffer();
        // A null or empty list gives "".
        if (list != null && list.size() > 0) {
            for (String str : list) {
                sBuffer.append(str);
                sBuffer.append(separator);
            }
            // The whole trailing separator is deleted, whatever its length.
            sBuffer.delete(sBuffer.length() - String.valueOf(separator).length(), sBuffer.length());
        }
        return sBuffer.toString();
    }

    public static String joinIterator(Iterator<String> iterator, String separator) {
        StringBuffer sBuffer = new StringBuffer();
        if (iterator != null) {
            while (iterator.hasNext()) {
                sBuffer.append(iterator.next());
                sBuffer.append(separator);
            }
            // The length check skips the delete when the iterator yields nothing.
            if (sBuffer.length() > 0) {
                sBuffer.delete(sBuffer.length() - String.valueOf(separator).length(), sBuffer.length());
            }
        }
        return sBuffer.toString();
    }

    public static String formatSecondsClock(int seconds) {
        // Hours are dropped, so 3725 seconds give "02:05".
        int second = seconds % 60;
        int minutes = (seconds / 60) % 60;
        return String.format("%02d:%02d", minutes, second);
    }

    public static String substringBetween(String source, String before, String after) {
        return substringBetweenOrDefault(source, before, after, EMPTY);
    }

    public static String concatStrings(String... texts) {
        StringBuffer sb = new StringBuffer();
        if (texts != null) {
            for (String text : texts) {
                // Null elements are skipped rather than appended as "null", and a null array gives
                // "".
                if (text != null) {
                    sb.append(text);
                }
            }
        }
        return sb.toString();
    }

    public static String urlEncode(final String text) {
        try {
            // Form-encodes the text as UTF-8, so spaces become "+"; on
            // UnsupportedEncodingException the error is logged and the text is returned unchanged.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("UnsupportedEncodingException", e.getMessage());
            return text;
        }
    }

}
