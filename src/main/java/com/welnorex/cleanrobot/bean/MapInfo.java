/*
 * A serializable map entry that pairs a numeric id and a name with a list of PlanInfo entries,
 * each of which is just an id and a name.
 */
package com.welnorex.cleanrobot.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MapInfo implements Serializable {
    private int mapid;
    private String mapname;
    private ArrayList<PlanInfo> planinfo;

    @Override
    public String toString() {
        return "MapInfo{" +
                "mapid=" + mapid +
                ", mapname='" + mapname + '\'' +
                ", planinfo='" + planinfo + '\'' +
                '}';
    }

    public int getMapId() {
        return mapid;
    }

    public void setMapId(int mapId) {
        this.mapid = mapId;
    }

    public String getMapName() {
        return mapname;
    }

    public void setMapName(String mapName) {
        this.mapname = mapName;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this MapInfo; it is
     * null until setPlanInfoList is called.
     */
    public ArrayList<PlanInfo> getPlanInfoList() {
        return planinfo;
    }

    public void setPlanInfoList(ArrayList<PlanInfo> planInfoList) {
        this.planinfo = planInfoList;
    }

    /**
     * PlanInfo is a non-static inner class, so each instance is created through an enclosing
     * MapInfo and keeps a reference to it.
     */
    public class PlanInfo implements Serializable {
        private int planid;
        private String planname;

        @Override
        public String toString() {
            return "PlanInfo{" +
                    "planid=" + planid +
                    ", planname='" + planname + '\'' +
                    '}';
        }

        public int getPlanId() {
            return planid;
        }

        public void setPlanId(int planId) {
            this.planid = planId;
        }

        public String getPlanName() {
            return planname;
        }

        public void setPlanName(String planName) {
            this.planname = planName;
        }
    }

}
