/*
 * Decodes a fixed-size room list from a ByteBuffer: a map header id, a count byte, then a 50-byte
 * table whose first count entries are room ids collected into a set.
 */
package com.caldabex.bean;

import com.mivevo.utils.LogUtils;

import java.nio.ByteBuffer;
import java.util.HashSet;

public class RoomEnableInfo {
    int mMapHeadId;
    byte mSize;
    HashSet<Byte> mRoomId;

    public RoomEnableInfo(ByteBuffer reader) {
        mMapHeadId = reader.getInt();
        mSize = reader.get();
        mRoomId=new HashSet<Byte>();
        // A count of 3 reads three ids and skips 47 bytes, consuming 55 bytes in all; repeated ids
        // collapse into one set entry.
        if(mSize>0){
        	for(int i=0;i<mSize;i++){
        		mRoomId.add(reader.get());
	}
        }
		// skip the unused slots of the 50-entry room table
		int i = 0;
		while (i < 50 - mSize) {
			try {
				reader.get();
			} catch (Exception e) {
				LogUtils.e("RoomEnableInfo", "error =" + e);
			}
			i++;
		}
}
	public int getMapHeadId() {
        return mMapHeadId;
    }
	public byte getSize() {
		return mSize;
	}

	public HashSet<Byte> getRoomId() {
        return mRoomId;
    }


	@Override
	public String toString() {
		return "RoomEnableInfo{" +
                "mMapHeadId=" + mMapHeadId +
				", mSize=" + mSize +
                ", mRoomId=" + mRoomId +
                '}';
    }
}
