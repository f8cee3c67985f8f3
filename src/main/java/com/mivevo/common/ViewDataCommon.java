/*
 * Holds shared rendering constants and the decoders for device map packets. uncompress inflates
 * zlib data, and LocalMap, MapHead and CoverMapHead each copy a raw packet into a direct
 * native-order ByteBuffer, read a fixed header of ints and floats, and keep the trailing bytes
 * only when their length matches the header exactly, leaving the array null otherwise. The two map
 * heads also run their width and height through ByteConvert after reading, while the other header
 * fields stay in native order.
 */
package com.mivevo.common;

import android.os.Build;
import android.util.Log;

import com.mivevo.main.ByteConvert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Inflater;

public final class ViewDataCommon {

    /**
     * True on API level 18 and above, evaluated once when the class loads.
     */
    public static final boolean gles30 = (Build.VERSION.SDK_INT >= 18);
    public static final boolean OPENGL_ES_DEBUG = true;

    private static final String TAG = ViewDataCommon.class.getSimpleName();

    //背景rgb
    public static final float red = 218f/255;
    /**
     * Each channel is a 0–255 value scaled to 0–1, e.g. 219f/255 ≈ 0.859; the float literal keeps
     * this out of integer division, which would give 0.
     */
    public static final float green = 219f/255;
    public static final float blue = 227f/255;

    private ViewDataCommon() {

    }

    /**
     * Inflates data in 1024-byte chunks and returns the result; if inflating throws, such as on
     * input that is not zlib data, the exception is caught and the original array is returned
     * unchanged, and if input runs out early the bytes inflated so far are returned.
     */
    public static byte[] uncompress(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.reset();
        inflater.setInput(data, 0, data.length);
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream(data.length);
            byte[] buf = new byte[1024];
            int count = 0;
            while (!inflater.finished()) {
                count = inflater.inflate(buf);
                // A zero-byte inflate while more input or a preset dictionary is needed means no
                // further progress is possible, so breaking here stops an endless loop on
                // truncated data; an empty input array also ends here and yields an empty result.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                os.write(buf, 0, count);
            }
            data = os.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Frees the inflater's native memory; the inflater cannot be used after this.
        inflater.end();
        return data;
    }

    public static class LocalMap {

        public int localID;
        /**
         * Declared payload length from the header; maplocalData is set only when it equals the
         * bytes left after the header.
         */
        public int local_size;

        public byte[] maplocalData;

        /**
         * Leaves every field at its default, with maplocalData null.
         */
        public LocalMap() {

        }
        /**
         * Expects an 8-byte header (localID, local_size) followed by exactly local_size bytes: a
         * 108-byte packet with local_size 100 keeps those 100 bytes, while a 107-byte one leaves
         * maplocalData null. Fewer than 8 bytes makes getInt throw BufferUnderflowException.
         */
        public LocalMap(byte[] mapBuf) {
            // The packet is copied into a direct buffer in the device's native byte order, and
            // rewinding to position 0 after put lets the reads start at the first byte.
            ByteBuffer buf = ByteBuffer.allocateDirect(mapBuf.length).order(ByteOrder.nativeOrder());
            ((Buffer) buf.put(mapBuf)).position(0);
            localID = buf.getInt();
            local_size = buf.getInt();
            if (buf.remaining() == local_size){
                maplocalData = new byte[local_size];
                buf.get(maplocalData, 0, local_size);
            }else{
                Log.e(TAG, "LocalMap: this.maplocalData = null" );
                maplocalData = null;
            }
        }

        @Override
        public String toString() {
            return "MapLocal{" +
                    "localID=" + localID +
                    ", local_size=" + local_size +
                    '}';
        }
    }

    public static class MapHead {

        public int size_x;  // 全局地图的宽
        public int size_y;  // 全局地图的长

        public int timesec;
        public int timeusec;

        // 全局地图四个角坐标
        public float min_x;
        public float min_y;
        public float max_x;
        public float max_y;

        public float max_range;  // 激光雷达测距的最大距离
        public float resolution;   // 全局地图每个grid的表示的真实大小

        /**
         * Stays null unless the packet length matched the header.
         */
        public byte[] mapData = null;

        /**
         * Reads a 40-byte header (two ints, six floats, two ints) and then expects exactly size_x
         * * size_y cell bytes; e.g. a 200 by 150 map needs a 30040-byte packet, and any other
         * length leaves mapData null.
         */
        public MapHead(byte[] mapBuf) {

            ByteBuffer buf = ByteBuffer.allocateDirect(mapBuf.length).order(ByteOrder.nativeOrder());
            ((Buffer) buf.put(mapBuf)).position(0);
            size_x = buf.getInt();
            size_y = buf.getInt();
            min_x = buf.getFloat();
            min_y = buf.getFloat();
            max_x = buf.getFloat();
            max_y = buf.getFloat();
            max_range = buf.getFloat();
            resolution = buf.getFloat();

            timesec = buf.getInt();
            timeusec = buf.getInt();

            // 宽高按反序字节读取
            byte[] buffersize = new byte[4];
            // Only the two sizes go through this step; the floats and time fields read above keep
            // native order.
            ByteConvert.bytesReverseToBytes(ByteConvert.intToBytes(size_x), buffersize);
            size_x = ByteConvert.bytesToInt(buffersize);

            ByteConvert.bytesReverseToBytes(ByteConvert.intToBytes(size_y), buffersize);
            size_y = ByteConvert.bytesToInt(buffersize);
            Log.e(TAG, "size_x = " + size_x + " size_y = " + size_y + " mapBuf.remaining() = " + buf.remaining());
            // The product is taken as a long so a large width times height cannot wrap to a value
            // that matches remaining(); once it equals remaining() it fits in an int, so the int
            // product below is exact. Negative sizes are rejected by the two >= 0 tests.
            if (size_x >= 0 && size_y >= 0 && buf.remaining() == ((long) size_x * size_y)){
                mapData = new byte[size_x * size_y];
                buf.get(mapData, 0, size_x * size_y);
            }else{
                mapData = null;
            }
        }

        @Override
        public String toString() {
            return "MapHead{" +
                    "max_range=" + max_range +
                    ", max_x=" + max_x +
                    ", max_y=" + max_y +
                    ", min_x=" + min_x +
                    ", min_y=" + min_y +
                    ", resolution=" + resolution +
                    ", size_x=" + size_x +
                    ", size_y=" + size_y +
                    '}';
        }
    }


    //新增协议：
    public static class CoverMapHead {
        public int size_x;  // 全局地图的宽
        public int size_y;  // 全局地图的长

        // 全局地图四个角坐标
        public float min_x;
        public float min_y;
        public float max_x;
        public float max_y;

        public float max_range;  // 激光雷达测距的最大距离
        public float resolution;   // 全局地图每个grid的表示的真实大小

        public int last_coverid;

        public byte[] covermapData = null;


        /**
         * Leaves every field at its default, with covermapData null.
         */
        public CoverMapHead() {

        }

        /**
         * Same layout as MapHead except the two time ints are replaced by one last_coverid int,
         * giving a 36-byte header; e.g. a 100 by 80 map needs an 8036-byte packet.
         */
        public CoverMapHead(byte[] mapBuf) {
            ByteBuffer buf = ByteBuffer.allocateDirect(mapBuf.length).order(ByteOrder.nativeOrder());
            ((Buffer) buf.put(mapBuf)).position(0);

            Log.d(TAG, "CoverMapHead: " + buf.toString());

            size_x = buf.getInt();
            size_y = buf.getInt();
            min_x = buf.getFloat();
            min_y = buf.getFloat();
            max_x = buf.getFloat();
            max_y = buf.getFloat();
            max_range = buf.getFloat();
            resolution = buf.getFloat();
            last_coverid = buf.getInt();

            // 宽高按反序字节读取
            byte[] buffersize = new byte[4];
            // Same size reversal as MapHead, applied after last_coverid has been read.
            ByteConvert.bytesReverseToBytes(ByteConvert.intToBytes(size_x), buffersize);
            size_x = ByteConvert.bytesToInt(buffersize);

            ByteConvert.bytesReverseToBytes(ByteConvert.intToBytes(size_y), buffersize);
            size_y = ByteConvert.bytesToInt(buffersize);
            Log.e(TAG, "size_x = " + size_x + " size_y = " + size_y + " mapBuf.remaining() = " + buf.remaining());
            // Same exact-length rule as MapHead; on mismatch covermapData stays null, so readers
            // must check it before use.
            if (size_x >= 0 && size_y >= 0 && buf.remaining() == ((long) size_x * size_y)){
                covermapData = new byte[size_x * size_y];
                buf.get(covermapData, 0, size_x * size_y);
            }else{
                covermapData = null;
            }
        }

        @Override
        public String toString() {
            return "MapHead{" +
                    "max_range=" + max_range +
                    ", max_x=" + max_x +
                    ", max_y=" + max_y +
                    ", min_x=" + min_x +
                    ", min_y=" + min_y +
                    ", resolution=" + resolution +
                    ", size_x=" + size_x +
                    ", size_y=" + size_y +
                    '}';
        }
    }

}
