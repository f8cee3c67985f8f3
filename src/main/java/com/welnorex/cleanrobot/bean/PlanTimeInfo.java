/*
 * Holds one full schedule entry: when it runs (weekday, day_time, repeat, enable), which map and
 * plan it targets, settings such as clean mode, wind power, water level and twice-clean, and the
 * rooms it covers as a list of RoomInfo. compareTo sorts entries by day_time alone, just as
 * PlanTime does. toString prints every field, including the room list.
 */
package com.welnorex.cleanrobot.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PlanTimeInfo implements Comparable, Serializable {
    private int cleanmode;
    private int day_time;
    private int enable;
    private int mapid;
    private int orderid;
    private int planid;
    private int repeat;
    /**
     * Stays null until setRoominfo is given a list; getRoominfo hands back that same list rather
     * than a copy.
     */
    private ArrayList<RoomInfo> roominfo;
    private int twiceclean;
    private int waterlevel;
    private int weekday;
    private int windpower;

    @Override
    public String toString() {
        // The room list prints through ArrayList.toString and RoomInfo.toString. One room with id
        // 3 named Kitchen appears as roominfo=[{room_id=3, room_name='Kitchen'}], and a null list
        // appears as roominfo=null.
        return "PlanTimeInfo{" +
                "enable=" + enable +
                ", repeat=" + repeat +
                ", orderid=" + orderid +
                ", weekday=" + weekday +
                ", day_time=" + day_time +
                ", mapid=" + mapid +
                ", planid=" + planid +
                ", cleanmode=" + cleanmode +
                ", windpower=" + windpower +
                ", waterlevel=" + waterlevel +
                ", twiceclean=" + twiceclean +
                ", roominfo=" + roominfo +
                '}';
    }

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

    public int getOrderId() {
        return orderid;
    }

    public void setOrderId(int orderId) {
        this.orderid = orderId;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public int getDayTime() {
        return day_time;
    }

    public void setDayTime(int dayTime) {
        this.day_time = dayTime;
    }

    public int getMapId() {
        return mapid;
    }

    public void setMapId(int mapId) {
        this.mapid = mapId;
    }

    public int getPlanId() {
        return planid;
    }

    public void setPlanId(int planId) {
        this.planid = planId;
    }

    public int getCleanMode() {
        return cleanmode;
    }

    public void setCleanMode(int cleanMode) {
        this.cleanmode = cleanMode;
    }

    public int getWindPower() {
        return windpower;
    }

    public void setWindPower(int windPower) {
        this.windpower = windPower;
    }

    public int getWaterLevel() {
        return waterlevel;
    }

    public void setWaterLevel(int waterLevel) {
        this.waterlevel = waterLevel;
    }

    public int getTwiceClean() {
        return twiceclean;
    }

    public void setTwiceClean(int twiceClean) {
        this.twiceclean = twiceClean;
    }

    public ArrayList<RoomInfo> getRoominfo() {
        return roominfo;
    }

    public void setRoominfo(ArrayList<RoomInfo> roomInfoList) {
        this.roominfo = roomInfoList;
    }

    /**
     * Compares day_time only: 540 against 600 gives -1, 600 against 540 gives 1, and equal times
     * give 0 even when the maps or plans differ. A null or non-PlanTimeInfo argument also yields
     * 0, without the debug log that PlanTime writes.
     */
    @Override
    public int compareTo(Object o) {
        PlanTimeInfo time = null;
        if (o instanceof PlanTimeInfo) {
            time = (PlanTimeInfo) o;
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
            return 0;
        }
    }


    /**
     * RoomInfo is a non-static inner class, so creating one needs an enclosing PlanTimeInfo
     * instance. Its only constructor sets both the id and the name.
     */
    public class RoomInfo implements Serializable {
        private int room_id;
        private String room_name;

        public RoomInfo(int roomId, String roomName) {
            this.room_id = roomId;
            this.room_name = roomName;
        }

        public int getRoom_id() {
            return room_id;
        }

        public void setRoom_id(int room_id) {
            this.room_id = room_id;
        }

        public String getRoom_name() {
            return room_name;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }

        @Override
        public String toString() {
            return "{" +
                    "room_id=" + room_id +
                    ", room_name='" + room_name + '\'' +
                    '}';
        }

    }
}
