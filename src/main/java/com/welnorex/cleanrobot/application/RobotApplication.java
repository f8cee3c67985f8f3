/*
 * Process-wide holder that keeps a static reference to itself and to the application context. It
 * also keeps a list of opened activities, which exit() finishes before ending the process. A
 * lifecycle callback counts started activities to tell foreground from background. When that count
 * goes from zero to one, it pushes the phone's network type, SSID and IP to NativeCaller unless
 * NativeCaller.NetConnctStatus() already returns true. A reflection helper can replace
 * Typeface.SERIF with a font loaded from assets.
 */
package com.welnorex.cleanrobot.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;

import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.utils.NetworkUtil;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RobotApplication extends Application {

    private static final String TAG = RobotApplication.class.getSimpleName();
    private boolean IS_DEBUG = false;
    // 存放启动过的Activity，退出程序时统一finish()
    public List<Activity> activitys = Collections.synchronizedList(new LinkedList<Activity>());
    private static Context context;
    private NetworkUtil mNetworkUtil;
    private static RobotApplication instance;
    public static boolean mIsNeedReStart = false;
    /**
     * Number of activities currently between onStart and onStop; only mLifecycleCallbacks changes
     * it.
     */
    private int mActivityCount = 0;
    String fontPath = "fonts/accidwf.ttf";

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and context are set before the helpers below are built, so getInstance and
        // getContext already return this object during those calls.
        instance = this;
        context = getApplicationContext();
        mNetworkUtil = new NetworkUtil(context);
        registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        BridgeService.getInstance(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * 获取Application实例
     *
     * @return 返回当前实例
     */
    public static RobotApplication getInstance() {
        if (null == instance)
            instance = new RobotApplication();
		 return instance;
    }

    /**
     * 添加Activity
     *
     * @param activity    当前正在显示的activity
     */
    public void addActivity(Activity activity) {
        if (activitys == null || activitys.size() <= 0) {
            activitys.add(activity);
        } else {
            // An activity already in the list is not added again, so each activity appears at most
            // once.
            if (!activitys.contains(activity)) {
                activitys.add(activity);
            }
        }
    }

    /**
     * 移除Activity
     */
    public void removeActivity(Activity activity) {
        activitys.remove(activity);
    }

    // 遍历所有Activity并finish
    public void exit() {
        if (activitys != null && activitys.size() > 0) {
            for (Activity activity : activitys) {
                activity.finish();
            }
        }
        // Ends the whole process right after finish has been requested on each tracked activity.
        System.exit(0);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 低内存的时候执行
        System.gc();
    }

    public void replaceSystemDefaultFont(Context context, String fontPath) {
        // Only the SERIF field is replaced, so only text drawn with the serif family picks up the
        // asset font. The font is loaded from assets again on every call.
        replaceTypefaceField("SERIF", createTypeface(context,fontPath));
    }

    private Typeface createTypeface(Context context,String fontPath) {
        return Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    /**
     * Writes a static field of Typeface through reflection. A missing field or denied access only
     * prints a stack trace and leaves the previous typeface in place.
     */
    private void replaceTypefaceField(String fieldName, Object value) {
        try {
            Field defaultField = Typeface.class.getDeclaredField(fieldName);
            defaultField.setAccessible(true);
            defaultField.set(null, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

	public static int flag = -1;

	public static boolean isFristRun = true;

    /**注册前后台状态监听*/
    Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStopped(Activity activity) {
            mActivityCount--;
            // Uses <= so that a count which has dropped below zero still logs the background
            // state.
            if (mActivityCount <= 0) {
                LogUtils.w(TAG, "App is background !");
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mActivityCount++;
            // Returning when the count is above one means the code below runs only on the 0-to-1
            // step. For example, starting a second activity while one is already started gives 2
            // and skips it.
            if (mActivityCount > 1) {
                return;
            }
            LogUtils.w(TAG, "App is foreground !");
            // The phone's network type, SSID and dotted IP (from intToIp) are sent only when
            // NetConnctStatus() returns false.
            if(!NativeCaller.NetConnctStatus()) {
            	NativeCaller.SetNetStatus(mNetworkUtil.getNetworkType(), mNetworkUtil.getSSID(), NetworkUtil
                        .intToIp(mNetworkUtil.getIPAddress()));
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    };
}
