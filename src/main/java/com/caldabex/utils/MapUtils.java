package com.caldabex.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.mivevo.utils.LogUtils;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * 地图业务相关的工具类
 */
public class MapUtils {

    private static final String TAG = "MapUtils";

    //压缩图像数据
    public static byte[] compressByteArray(int width, int height, byte[] buff, float scale) {
        //创建缓冲bitmap
        Bitmap frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        //填充byteArray至bitmap
        frameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buff));
        //压缩
        Matrix matrix = new Matrix();
        // buff must hold at least width*height bytes, because ALPHA_8 uses one byte per pixel.
        // With scale 0.5, a 100x80 map becomes 50x40, which is 2000 bytes.
        matrix.setScale(scale, scale);
        //生成标准尺寸的bitmap
        Bitmap standardBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, true);
        int standardWidth = (int) (width * scale);
        int standardHeight = (int) (height * scale);
        int size = standardWidth * standardHeight;
        int[] pixs = new int[size];
        standardBitmap.getPixels(pixs, 0, standardWidth, 0, 0, standardWidth, standardHeight);
        byte[] standardBuff = new byte[size];
        for (int i = 0; i < standardBuff.length; i++) {
            // An ALPHA_8 pixel carries its value as the alpha, the top 8 bits of each int pixel.
            standardBuff[i] = (byte) (pixs[i] >>> 24);
        }
        //回收bitmap
        if (!frameBitmap.isRecycled()) {
            frameBitmap.recycle();
        }
        if (!standardBitmap.isRecycled()) {
            standardBitmap.recycle();
        }
        return standardBuff;
    }


    /**
     * 获取一个与地图绑定的id
     *
     * @return 32位度的ID
     */
    public static int getRandomId() {
        Random rand = new Random();
        //当前系统的毫秒值
        long cur = System.currentTimeMillis();
        // The random value is 0..255, placed in bits 16..23, and the timestamp's low 16 bits fill
        // bits 0..15. For example, next=3 and 0x1234 give 0x31234, which is 201268, and next=3 and
        // 0x8000 give 0x38000.
        int next = rand.nextInt((int) Math.pow(2, 8));
        //int长度为32位，short长度为16位，这里将随机数左移16位，低16位取时间戳，组成唯一性标识符
        int id = next << 16 | ((short) cur & 0xffff);
        LogUtils.i(TAG, "getRandomId : " + Math.abs(id));
        //由于地图添加时存在哈希运算，所以这里可以去位运算的绝对值
        return Math.abs(id);
    }
}
