/*
 * Caches the external storage state and root directory in static fields, filled when the class
 * loads and again on each updateEnvironment call. isExternalStorageMounted and
 * getExternalStorageDirectory read this cache, so they stay stale after a mount change until
 * updateEnvironment runs. getAllAvailableSize gates on the cached state, then asks StatFs for free
 * space, returning -1 when unmounted or on any exception.
 */
package com.welnorex.cleanrobot.utils;

import android.os.Environment;
import android.os.StatFs;

import com.mivevo.utils.LogUtils;

import java.io.File;

public class EnvironmentUtil {

    private final static String TAG = "EnvironmentUtil";
    private static String sExternalStorageState;
    private static File sExternalStorageDirectory;

    static {
        updateEnvironment();
    }

    public static void updateEnvironment() {
        sExternalStorageState = Environment.getExternalStorageState();
        sExternalStorageDirectory = Environment.getExternalStorageDirectory();
    }

    /**
     * 外部存储器是否已经挂载并可用
     *
     * @return true-可用;false-不可用
     */
    public static boolean isExternalStorageMounted() {
        return sExternalStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获得外部存储器的路径
     *
     * @return 路径
     */
    public static File getExternalStorageDirectory() {
        return sExternalStorageDirectory;
    }

    /**
     * 计算SD卡的剩余空间
     */
    public static long getAllAvailableSize() {
        if (!isExternalStorageMounted()) {
            LogUtils.e(TAG, "state is not Environment.MEDIA_MOUNTED");
            return -1;
        }

        long ret;
        try {
            File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Four blocks are held back: 1000 free blocks of 4096 bytes give 996 × 4096 =
            // 4,079,616 bytes; with fewer than four free blocks the result goes negative.
            ret = (availableBlocks - 4) * blockSize;
        } catch (Exception e) {
            LogUtils.e(TAG, "getAllAvailableSize : ", e);
            ret = -1;
        }
        return ret;
    }
}
