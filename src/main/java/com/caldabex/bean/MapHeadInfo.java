/*
 * Decodes a map header and its grid of cell bytes from a ByteBuffer, and carries the same fields
 * across Android Parcels. The buffer constructor reads five ints, five floats, then mSizeX*mSizeY
 * bytes, so one record takes 40 bytes plus the grid. writeToParcel and the Parcel constructor must
 * keep the same field order, because a Parcel is read back strictly in sequence.
 */
package com.caldabex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class MapHeadInfo implements Serializable , Parcelable {
    int mMapHeadId;
    int mMapValid;
    int mMapType;
    int mSizeX;
    int mSizeY;
    float mMinX;
    float mMinY;
    float mMaxX;
    float mMaxY;
    float mResolution;
    byte[] mMap;
    /**
     * center_x, center_y, finalX, finalY and the width/height pair are never read from the buffer
     * or written to the parcel, so a copy rebuilt through CREATOR holds 0 in each of them.
     */
    public  int center_x, center_y;
    public int finalX, finalY;
    private int  mwidth ;
    private int  mheght ;
    /**
     * Reads in the buffer's own byte order; too few bytes for the header fields makes ByteBuffer
     * throw BufferUnderflowException part way through.
     */
    public MapHeadInfo(ByteBuffer reader) {
        mMapHeadId = reader.getInt();
        mMapValid = reader.getInt();
        mMapType = reader.getInt();
        mSizeX = reader.getInt();
        mSizeY = reader.getInt();
        mMinX = reader.getFloat();
        mMinY = reader.getFloat();
        mMaxX = reader.getFloat();
        mMaxY = reader.getFloat();
        mResolution = reader.getFloat();
        // The product is taken as long so large sizes cannot wrap: 70000 by 70000 gives
        // 4,900,000,000, which would overflow int but here just fails the check below. A 100 by 80
        // grid needs at least 8000 bytes left.
        long mapSize = (long) mSizeX * mSizeY;
        // Checked before allocating, so a negative or oversized size throws without creating the
        // array and leaves the position just after the header.
        if (mSizeX < 0 || mSizeY < 0 || mapSize > reader.remaining()) {
            throw new BufferUnderflowException();
        }
        mMap = new byte[(int) mapSize];
        reader.get(mMap, 0, (int) mapSize);
    }

    protected MapHeadInfo(Parcel in) {
        mMapHeadId = in.readInt();
        mMapValid = in.readInt();
        mMapType = in.readInt();
        mSizeX = in.readInt();
        mSizeY = in.readInt();
        mMinX = in.readFloat();
        mMinY = in.readFloat();
        mMaxX = in.readFloat();
        mMaxY = in.readFloat();
        mResolution = in.readFloat();
        mMap = in.createByteArray();
    }

    public static final Creator<MapHeadInfo> CREATOR = new Creator<MapHeadInfo>() {
        @Override
        public MapHeadInfo createFromParcel(Parcel in) {
            return new MapHeadInfo(in);
        }

        @Override
        public MapHeadInfo[] newArray(int size) {
            return new MapHeadInfo[size];
        }
    };

    public int getMapHeadId() {
        return mMapHeadId;
    }

    public int getMapValid() {
        return mMapValid;
    }

    public int getMapType() {
        return mMapType;
    }

    public int getSizeX() {
        return mSizeX;
    }

    public int getSizeY() {
        return mSizeY;
    }

    public float getMinX() {
        return mMinX;
    }

    public float getMinY() {
        return mMinY;
    }

    public float getMaxX() {
        return mMaxX;
    }

    public float getMaxY() {
        return mMaxY;
    }

    public float getResolution() {
        return mResolution;
    }

    /**
     * Returns the internal array itself, so changes by the caller alter this object's grid.
     */
    public byte[] getMap() {
        return mMap;
    }

    public int getWidth() {
        return  mwidth ;
    }

    public void setWidth(int width) {
        this. mwidth  = width;
    }

    public int getHeght() {
        return  mheght ;
    }

    public void setHeght(int height) {
        this. mheght   = height;
    }
    @Override
    public String toString() {
        // Leaves out the grid bytes, so the text stays short whatever the map size.
        return "MapHeadInfo{" +
                "mMapHeadId=" + mMapHeadId +
                ", mMapValid=" + mMapValid +
                ", mMapType=" + mMapType +
                ", mSizeX=" + mSizeX +
                ", mSizeY=" + mSizeY +
                ", mMinX=" + mMinX +
                ", mMinY=" + mMinY +
                ", mMaxX=" + mMaxX +
                ", mMaxY=" + mMaxY +
                ", mResolution=" + mResolution +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMapHeadId);
        dest.writeInt(mMapValid);
        dest.writeInt(mMapType);
        dest.writeInt(mSizeX);
        dest.writeInt(mSizeY);
        dest.writeFloat(mMinX);
        dest.writeFloat(mMinY);
        dest.writeFloat(mMaxX);
        dest.writeFloat(mMaxY);
        dest.writeFloat(mResolution);
        dest.writeByteArray(mMap);
    }
}
