/*
 * Maps a command number to one NativeCaller method and converts its string parameters in order:
 * num for ints, and Boolean.parseBoolean, Float.parseFloat or Long.parseLong for the rest.
 * Parameters are not checked, so a missing one throws IndexOutOfBoundsException and a malformed
 * number throws NumberFormatException out of invokeNative to the caller. An unknown command is
 * logged and nothing is sent. The class is a lazily made singleton that also exposes a main-looper
 * Handler.
 */
package com.welnorex.cleanrobot.nativecaller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a numbered command with positional string parameters into its NativeCaller call. The reply
 * comes back later through BridgeService. Commands on a robot act on the one last selected. The handler runs on the main looper; the "reply
 * arrived" signals that BaseActivity sends to it (what 13) need no handling.
 */
public class NativeCallerImpl {
    private static final String TAG = "NativeCallerImpl";
    private static NativeCallerImpl instance;
    /**
     * Made together with the instance and bound to the main looper, so messages posted to it run
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private NativeCallerImpl() {
    }

    public static synchronized NativeCallerImpl getInstance() {
        if (instance == null) {
            instance = new NativeCallerImpl();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * A new empty list on every call: callers fill it and may drop it without sending.
     */
    public ArrayList<String> getListParams() {
        return new ArrayList<>();
    }

    public void invokeNative(Context context, int cmd, List<String> params) {
        // A null list becomes empty, which suits the commands without parameters; the other
        // commands then throw on their first get.
        List<String> p = params == null ? new ArrayList<String>() : params;
        Log.i(TAG, "invokeNative " + cmd + " " + p);
        switch (cmd) {
            case 2001:
                // In each case below, p.get(i) is the i-th parameter as given and num(p, i) is the
                // same parameter parsed as an int.
                NativeCaller.UserLogin(p.get(0), p.get(1), num(p, 2));
                break;
            case 2002:
                NativeCaller.UserAuthLogin(p.get(0), p.get(1), num(p, 2));
                break;
            case 2003:
                // The language ("1" zh, "2" en) is absent for other app languages.
                NativeCaller.UserLoginAuthCode(p.get(0), num(p, 1), num(p, 2), p.size() > 3 ? num(p, 3) : 0);
                break;
            case 2004:
                NativeCaller.UserLogout(num(p, 0), p.get(1));
                break;
            case 2005:
                NativeCaller.UserChangePwd(p.get(0), p.get(1));
                break;
            case 2006:
                NativeCaller.UserResetPwd(p.get(0), p.get(1), p.get(2), num(p, 3));
                break;
            case 2012:
                NativeCaller.UserGetDeviceLists(num(p, 0));
                break;
            case 2013:
                NativeCaller.UserAddDevice(p.get(0), p.get(1));
                break;
            case 2014:
                NativeCaller.UserDeleteDevice(num(p, 0));
                break;
            case 2023:
                NativeCaller.UserModifyDeviceName(num(p, 0), p.get(1));
                break;
            case 3005:
                NativeCaller.DeviceQueryCleanRecords();
                break;
            case 3006:
                // "Time", first second, last second; or "TaskId", task id.
                NativeCaller.DeviceDeleteCleanRecords(p.get(0), num(p, 1), num(p, p.size() > 2 ? 2 : 1));
                break;
            case 3008:
                // Boolean.parseBoolean yields true only for "true" in any letter case; any other
                // text, including "1", gives false.
                NativeCaller.DeviceBackCharge(Boolean.parseBoolean(p.get(0)));
                break;
            case 3009:
                NativeCaller.DeviceCleanArea(num(p, 0));
                break;
            case 3010:
                NativeCaller.DeviceCleanAuto(num(p, 0));
                break;
            case 3011:
                // Float.parseFloat always expects a dot as the decimal separator, whatever the
                // phone's locale.
                NativeCaller.DeviceCleanNavi(num(p, 0), Float.parseFloat(p.get(1)), Float.parseFloat(p.get(2)));
                break;
            case 3013:
                NativeCaller.DeviceCleanPoint(num(p, 0));
                break;
            case 3014:
                NativeCaller.DeviceConfReset();
                break;
            case 3018:
                NativeCaller.DeviceSetOrderList(num(p, 0), num(p, 1), Boolean.parseBoolean(p.get(2)),
                        Boolean.parseBoolean(p.get(3)), num(p, 4), num(p, 5));
                break;
            case 3020:
                NativeCaller.UserDeletedeviceOrderRecord(num(p, 0), num(p, 1));
                break;
            case 3022:
                NativeCaller.GetdeviceGlobalInfo(num(p, 0));
                break;
            case 3023:
                NativeCaller.DeviceUpdate();
                break;
            case 3027:
                NativeCaller.DeviceParamsSetting(num(p, 0), num(p, 1));
                break;
            case 3029:
                NativeCaller.DeviceSetTime(Long.parseLong(p.get(0)), num(p, 1), Boolean.parseBoolean(p.get(2)));
                break;
            case 3034:
                NativeCaller.DeivceZeroCalibration();
                break;
            case 3035:
                NativeCaller.DeivceSetQuietHours(num(p, 0), num(p, 1), num(p, 2));
                break;
            case 3040:
                NativeCaller.DeivceSeekLocaltion(num(p, 0));
                break;
            case 3041:
                NativeCaller.DeviceBorderClean(num(p, 0));
                break;
            case 3042:
                NativeCaller.DeviceMopfloorClean(num(p, 0));
                break;
            case 3043:
                NativeCaller.DeviceScrewClean(num(p, 0));
                break;
            case 3044:
                NativeCaller.DeviceSetCleanPreference(num(p, 0), num(p, 1));
                break;
            case 3504:
                NativeCaller.DeviceMapIDClearHisttoryMap();
                break;
            default:
                // No exception is thrown; the command is only logged and nothing is sent.
                Log.w(TAG, "invokeNative: no native call for " + cmd);
                break;
        }
    }

    private static int num(List<String> params, int index) {
        // Throws NumberFormatException for text that is not a whole decimal int, such as "1.5",
        // and IndexOutOfBoundsException past the end of the list.
        return Integer.parseInt(params.get(index));
    }
}
