/*
 * Holds one scheduled time entry (order id, enable and repeat values, time of day and weekday) and
 * makes lists of them sortable by day_time alone.
 */
package com.welnorex.cleanrobot.bean;

import android.util.Log;

import java.io.Serializable;

public class PlanTime implements Comparable, Serializable {

    private static final String TAG = "PlanTime";
    private int orderid;
    private int enable;
    private int repeat;
    private int day_time;
    private int weekday;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getOrderid() {
        return orderid;
    }

    public void setOrderid(int orderid) {
        this.orderid = orderid;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public int getDay_time() {
        return day_time;
    }

    public void setDay_time(int day_time) {
        this.day_time = day_time;
    }


    @Override
    public String toString() {
        return "PlanTime{" +
                " orderid=" + orderid +
                ",enable=" + enable +
                ", repeat=" + repeat +
                ", day_time=" + day_time +
                ", weekday=" + weekday +
                '}';
    }

    /**
     * Orders by day_time only. A plan at 480 against one at 600 gives -1, and two at 480 give 0
     * whatever their weekday or orderid, so Collections.sort keeps such entries in their prior
     * relative order. An argument that is null or not a PlanTime is logged at debug level and
     * treated as equal.
     */
    @Override
    public int compareTo(Object o) {
        PlanTime time = null;
        if (o instanceof PlanTime) {
            time = (PlanTime) o;
        }
        if (time != null) {
            if (this.day_time > time.day_time) {
                return 1;
            } else if (this.day_time == time.day_time) {
                return 0;
            } else {
                return -1;
            }
        } else {
            Log.d(TAG, "请输入PlanTime对象");
            return 0;
        }
    }
}
