/*
 * Bundles a list of MemoryMap objects with a MapStatus flag that says whether the map changed, so
 * both can be stored or passed as one Serializable value.
 */
package com.welnorex.cleanrobot.bean;

import com.caldabex.bean.MemoryMap;

import java.io.Serializable;
import java.util.List;

public class MemoryMapListCache implements Serializable {
    private List<MemoryMap> list;
    private MapStatus mapChange;

    /**
     * Leaves both fields null; the one-argument constructor leaves only mapChange null.
     */
    public MemoryMapListCache() {
    }

    public MemoryMapListCache(List<MemoryMap> list) {
        this.list = list;
    }

    public MemoryMapListCache(List<MemoryMap> list, MapStatus mapChange) {
        this.list = list;
        this.mapChange = mapChange;
    }

    public List<MemoryMap> getList() {
        return list;
    }

    public void setList(List<MemoryMap> list) {
        this.list = list;
    }

    public MapStatus getMapChange() {
        return mapChange;
    }

    public void setMapChange(MapStatus mapChange) {
        this.mapChange = mapChange;
    }

    public enum MapStatus implements Serializable {
        MapChange, MapUnChange
    }
}
