package com.mivevo.glview;

/**
 * Told by the map views what a parsed map message brought.
 */
public interface MapDataParseListener {
    /** A global map has been parsed and is shown. */
    void callGetLidarMap();

    /** The map shown was replaced by another one and should be fetched again in full. */
    void callRefreshMap();

    /** Whether the global map data has been received. */
    void isGetGlobalData(boolean b);
}
