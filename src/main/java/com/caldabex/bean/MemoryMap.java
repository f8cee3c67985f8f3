/*
 * Holds one stored map: an id and a length-prefixed blob decoded from a ByteBuffer, plus a name,
 * header, cleaning result, room set and two bitmaps that callers attach through setters. The
 * buffer constructor reads an int id, an int length, then exactly that many bytes. Both bitmaps
 * are transient, so Java serialization drops them while keeping the other fields.
 */
package com.caldabex.bean;

import android.graphics.Bitmap;
import android.os.Parcel;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Set;

public class MemoryMap implements Serializable {
    private int mMapId;
    private int mMapLength;
    private byte[] mMapData;
    private transient Bitmap mBitmap;//地图
    private String mMapName;//地图名称
    private MapHeadInfo mapHeadInfo;//地图头信息
    private CleanPlanInfo cleanPlanInfo;//清扫结果信息
    private Set<Byte> mRoomSet;//分割是分出来的房间信息
    private transient Bitmap textBitmap;//房间图片呈现文字信息的图片


    /**
     * Consumes 8 + mMapLength bytes; with a length of 12 it reads 20 bytes and leaves the position
     * right after the blob.
     */
    public MemoryMap(ByteBuffer reader) {
        mMapId = reader.getInt();
        mMapLength = reader.getInt();
        // Negative lengths and lengths past the remaining bytes are rejected before allocating,
        // throwing BufferUnderflowException instead of creating the array.
        if (mMapLength < 0 || mMapLength > reader.remaining()) {
            throw new BufferUnderflowException();
        }
        mMapData = new byte[mMapLength];
        reader.get(mMapData, 0, mMapLength);
    }

    /**
     * Leaves mMapData null until setmMapData is called.
     */
    public MemoryMap(int mMapId, int mMapLength) {
        this.mMapId = mMapId;
        this.mMapLength = mMapLength;
    }

    /**
     * Reads id, length, byte array, bitmap and name in that order, so whatever writes the parcel
     * must produce them in the same sequence.
     */
    protected MemoryMap(Parcel in) {
        mMapId = in.readInt();
        mMapLength = in.readInt();
        mMapData = in.createByteArray();
        mBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        mMapName=in.readString();
    }



    public int getmMapId() {
        return mMapId;
    }

    public void setmMapId(int mMapId) {
        this.mMapId = mMapId;
    }

    public int getmMapLength() {
        return mMapLength;
    }

    public void setmMapLength(int mMapLength) {
        this.mMapLength = mMapLength;
    }

    public byte[] getmMapData() {
        return mMapData;
    }

    public void setmMapData(byte[] mMapData) {
        this.mMapData = mMapData;
    }

    /**
     * getBitmap/setBitmap and getmBitmap/setmBitmap read and write the same field.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public Bitmap getTextBitmap() {
        return textBitmap;
    }

    public void setTextBitmap(Bitmap textBitmap) {
        this.textBitmap = textBitmap;
    }

    public String getMapName() {
        return mMapName;
    }

    public void setMapName(String mMapName) {
        this.mMapName = mMapName;
    }

    public MapHeadInfo getMapHeadInfo() {
        return mapHeadInfo;
    }

    public void setMapHeadInfo(MapHeadInfo mapHeadInfo) {
        this.mapHeadInfo = mapHeadInfo;
    }

    public CleanPlanInfo getCleanPlanInfo() {
        return cleanPlanInfo;
    }

    public void setCleanPlanInfo(CleanPlanInfo cleanPlanInfo) {
        this.cleanPlanInfo = cleanPlanInfo;
    }

    public Set<Byte> getmRoomSet() {
        return mRoomSet;
    }

    public void setmRoomSet(Set<Byte> mRoomSet) {
        this.mRoomSet = mRoomSet;
    }

    @Override
    public String toString() {
        // Prints the bitmap through its own toString and omits the raw bytes.
        return "{" +
                "mMapId=" + mMapId +
                ", mMapName=" + mMapName +
                ", mMapLength=" + mMapLength +
                ", mBitmap=" + mBitmap +
                '}';
    }
}
