// Stand-in for WheelPicker (com.aigestudio.wheelpicker, not served by any registry):
// WheelDatePicker, three wheels (year, month, day) side by side; the day wheel follows the
// chosen month's length.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {

    private static final int YEAR_START = 1900;
    private static final int YEAR_END = 2100;

    private final WheelPicker yearPicker;
    private final WheelPicker monthPicker;
    private final WheelPicker dayPicker;

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = new WheelPicker(context, null);
        monthPicker = new WheelPicker(context, null);
        dayPicker = new WheelPicker(context, null);
        yearPicker.setData(range(YEAR_START, YEAR_END));
        monthPicker.setData(range(1, 12));
        for (WheelPicker picker : new WheelPicker[]{yearPicker, monthPicker, dayPicker}) {
            addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        yearPicker.setOnItemSelectedListener(this);
        monthPicker.setOnItemSelectedListener(this);
        Calendar today = Calendar.getInstance();
        yearPicker.setSelectedItemPosition(today.get(Calendar.YEAR) - YEAR_START);
        monthPicker.setSelectedItemPosition(today.get(Calendar.MONTH));
        updateDays();
        dayPicker.setSelectedItemPosition(today.get(Calendar.DAY_OF_MONTH) - 1);
    }

    private static List<Object> range(int from, int to) {
        List<Object> list = new ArrayList<Object>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }

    private void updateDays() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(YEAR_START + yearPicker.getCurrentItemPosition(), monthPicker.getCurrentItemPosition(), 1);
        dayPicker.setData(range(1, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        updateDays();
    }

    public void setSelectedItemTextColor(int color) {
        yearPicker.setSelectedItemTextColor(color);
        monthPicker.setSelectedItemTextColor(color);
        dayPicker.setSelectedItemTextColor(color);
    }

    public void setCurved(boolean curved) {
        yearPicker.setCurved(curved);
        monthPicker.setCurved(curved);
        dayPicker.setCurved(curved);
    }

    public void setSelectedYear(int year) {
        yearPicker.setSelectedItemPosition(year - YEAR_START);
        updateDays();
    }

    /** month is 1 to 12. */
    public void setSelectedMonth(int month) {
        monthPicker.setSelectedItemPosition(month - 1);
        updateDays();
    }

    public void setSelectedDay(int day) {
        dayPicker.setSelectedItemPosition(day - 1);
    }

    /** The chosen day at 00:00 local time. */
    public Date getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(YEAR_START + yearPicker.getCurrentItemPosition(), monthPicker.getCurrentItemPosition(),
                dayPicker.getCurrentItemPosition() + 1);
        return cal.getTime();
    }
}
