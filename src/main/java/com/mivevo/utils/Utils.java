/*
 * Helpers for time pickers: a clock-time string that follows the phone's 12/24-hour setting, and a
 * recursive walk that recolours the selection dividers of every NumberPicker inside a TimePicker.
 */
package com.mivevo.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";
    private static final int DIVIDER_COLOR = 0xff3fa9f5;

    private Utils() {
    }

    /**
     * "09:05" on a 24-hour phone, "9:05 AM" on a 12-hour one.
     */
    public static String getFormatTime(Context context, int hour, int minute) {
        if (DateFormat.is24HourFormat(context)) {
            return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
        }
        // Hour 0 gives 12 AM, 12 gives 12 PM and 13 gives 1 PM; minutes always keep two digits.
        int h = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.getDefault(), "%d:%02d %s", h, minute, hour < 12 ? "AM" : "PM");
    }

    /**
     * Colours the selection dividers of the picker's number wheels. A platform without the
     * divider field keeps its own colour.
     */
    public static void setTimePickerDividerColor(Context context, TimePicker timePicker) {
        setDividerColor(timePicker);
    }

    private static void setDividerColor(View view) {
        if (view instanceof NumberPicker) {
            try {
                // The divider is a private NumberPicker field set by reflection, and any failure
                // is only logged, one picker at a time.
                Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
                field.setAccessible(true);
                field.set(view, new ColorDrawable(DIVIDER_COLOR));
                view.invalidate();
            } catch (Exception e) {
                LogUtils.w(TAG, "setDividerColor : " + e);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A TimePicker holds its number wheels as descendants, so groups are searched depth
            // first until pickers are found.
            for (int i = 0; i < group.getChildCount(); i++) {
                setDividerColor(group.getChildAt(i));
            }
        }
    }
}
