/*
 * Sits between the robot's map messages and the home map. Every message goes on to RobotMapApi's
 * parser. Before that, a robot pose pushed for a different map makes the home listener request all
 * map data, at most once per map id. The listener is stored both here and in RobotMapApi, so the
 * home receives onMapListener while the base class keeps its own callbacks.
 */
package com.caldabex.common;

import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.MemoryMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The map API of the memory-map home screen: RobotMapApi with live messages parsed without room
 * chains, re-centring, and a listener told which map data to fetch.
 */
public class DrawMapApi extends RobotMapApi {

    /**
     * Told which map data to request (a section mask). The memory-map callbacks of RobotMapApi
     * are not needed by the home and do nothing here.
     */
    public interface MapListener extends RobotMapApi.MapListener {
        void onMapListener(int mapType);

        @Override
        default void onMemoryMapList(ArrayList<MemoryMap> memoryMaps) {
        }

        @Override
        default void onFirstCleanListener() {
        }

        @Override
        default void onUpdateMapList(List<CleanPlanInfo.MapInfo> mapList) {
        }

        @Override
        default void onUpdateCleanPlanList(int roomCleanPlanId, List<CleanPlanInfo.RoomCleanPlan> roomCleanPlanList) {
        }

        @Override
        default void onRoomEnableInfo(int mapHeadId, int size, HashSet<Byte> roomId) {
        }
    }

    private MapListener mHomeMapListener;
    /**
     * Id of the last map whose full data was requested, -1 before any. Only parseMapData sets it,
     * so each foreign map id in a row triggers one request.
     */
    private int mRequestedMapId = -1;

    public void setMapListener(MapListener mapListener) {
        mHomeMapListener = mapListener;
        super.setMapListener(mapListener);
    }

    /**
     * Parses a map message of the home. A robot pose on another map than the one shown asks the
     * listener, once per map, for the whole map.
     */
    public void parseMapData(int rs_cmd, byte[] buf) {
        // Read once into a local, so the null check and the call use the same listener.
        MapListener listener = mHomeMapListener;
        if (rs_cmd == MAP_PUSH_POSITION_INFO && listener != null && buf != null && buf.length >= 4 && isMapInitialized()) {
            // The first four bytes of the position message are read as the map id, in native byte
            // order; the length check above guarantees they exist.
            int mapId = ByteBuffer.wrap(buf).order(ByteOrder.nativeOrder()).getInt();
            if (mapId != getMapHeadId() && mapId != mRequestedMapId) {
                mRequestedMapId = mapId;
                // Example: while map 3 is shown, the first pose for map 7 asks once and later
                // poses for map 7 are ignored. A pose for another id, say 5, asks again and
                // replaces 7.
                listener.onMapListener(MAP_DATA_ALL);
            }
        }
        // Always runs, whether or not a request was made, so the position itself is still parsed.
        parseMapData(rs_cmd, buf, false);
    }

    /**
     * Centres the map in its view again at the scale that fits it.
     */
    public void resetLocation() {
        if (getGlobalView() != null) {
            getGlobalView().resetLocation();
        }
    }
}
