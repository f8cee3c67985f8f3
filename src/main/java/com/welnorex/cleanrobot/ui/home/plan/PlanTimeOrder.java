/*
 * Sorts plan entries ascending by day_time, the minutes of day, by subtracting one value from the
 * other.
 */
package com.welnorex.cleanrobot.ui.home.plan;

import com.welnorex.cleanrobot.bean.PlanTime;

import java.util.Comparator;

/**
 * 按预约时间排序
 */

public class PlanTimeOrder implements Comparator<PlanTime> {
    @Override
    public int compare(PlanTime o1, PlanTime o2) {
        return o1.getDay_time() - o2.getDay_time();
    }
}
