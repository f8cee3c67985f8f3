/*
 * Plays a splash logo GIF once, then chooses the next screen. When the GIF's single loop ends,
 * initData waits on a background thread until the native layer reports a network connection or
 * gives up. Without network or without a cached user, it opens ActivityGuide when the stored guide
 * version code differs from the current one and ActivityWelcome otherwise. With a cached user, it
 * restores that user and opens ActivityDeviceList. Each route finishes the splash.
 */
package com.welnorex.cleanrobot.ui.welcome;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.mivevo.utils.LogUtils;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.UserStore;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.NetworkUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;
import com.zhy.autolayout.config.AutoLayoutConifg;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ActivitySplash extends BaseActivity {
    private static final String TAG = "Robot/" + ActivitySplash.class.getSimpleName();
    private GifImageView gifImageView_logo;
    private RelativeLayout splash_rl;
    /**
     * Created from assets in startGifAnimation; its completion callback is the only trigger for
     * initData, and onDestroy recycles it.
     */
    private GifDrawable gifFromAssets = null;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_splash);
        gifImageView_logo = findViewById(R.id.gifImageView_logo);

        // A launcher MAIN intent on a non-root activity means the app's task already exists, so
        // the splash closes and that task shows instead; returning here skips the GIF, so no
        // routing runs.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        AppCache.appVersion = VersionManagementUtil.getVersion(this);
        AppCache.did = SharedPreferenceUtil.getFromCache(this, "appConfigue", "cacheDevId", 0);

        // Registering here puts the splash in the list whose non-guide members ActivityGuide
        // finishes.
        RobotApplication.getInstance().addActivity(this);//收集activity

        startGifAnimation();
        RobotApplication.flag = 0;

        // 已同意隐私协议时才初始化AutoLayout
        if (!SharedPreferenceUtil.getFromCache(this, "user_privacy", "user_privacy", true)) {
            // Runs only when the cached user_privacy flag is false; with nothing stored, the
            // default true skips it.
            AutoLayoutConifg.getInstance().useDeviceSize().init(this);
        }

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "welcome;;;  onResume: ");
    }

    /**
     * 初始化数据
     */

    private void initData() {
        // Runs on the io scheduler because it sleeps and polls the native network status; nothing
        // is emitted, so the empty subscribe only starts the work, and routing is called from
        // inside subscribe.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                try {
                    Thread.sleep(500);
                } catch (Exception exception) {
                    LogUtils.i(TAG, "sleep Exception : " + exception);
                }

                if (!initNetWork()) {
                    LogUtils.i(TAG, "NetWork error, start ActivityPasswordLogin");
                    startActivityLogin();
                    return;
                }

                startCheckLogin();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();

    }

    private boolean initNetWork() {
        NetworkUtil net = new NetworkUtil(this);
        int i = 0;
        // Polls every 500 ms and returns true at once when already connected. After the 11th
        // failed check (i reaches 11) it pushes the network type, SSID and IP to the native layer,
        // waits 500 ms and returns the status then, so the wait is bounded at about 6 s.
        while (!NativeCaller.NetConnctStatus()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++;
            if (i > 10) {
                NativeCaller.SetNetStatus(net.getNetworkType(), net.getSSID(), NetworkUtil.intToIp(net.getIPAddress()));
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return NativeCaller.NetConnctStatus();
            }
        }

        LogUtils.i(TAG, "NetConnect status is true");
        return true;
    }

    private void startCheckLogin() {
        LogUtils.i(TAG, "startCheckLogin");
        String cacheUser = SharedPreferenceUtil.getFromCache(this, "user_info", "user");
        // An empty cache or an empty JSON object means no saved user, which leads to the guide or
        // welcome screen.
        if (TextUtils.isEmpty(cacheUser) || cacheUser.equals("{}")) {
            startActivityLogin();
            return;
        }

        LogUtils.i(TAG, "Auto Login with cached user");
        // The cached JSON is restored into UserStore before the native layer receives the user id
        // and session held in AppCache.
        UserStore.User user = new Gson().fromJson(cacheUser, UserStore.User.class);
        UserStore.getInstance().changeUser(user);

        LogUtils.i(TAG, "SetUserInfo  : " + AppCache.uid);
        NativeCaller.SetUserInfo(AppCache.uid, AppCache.sessionId);
        startActivityDeviceList();//直接到设备列表

    }

    private void startActivityLogin() {
        // The guide comes first until it has stored this version's code.
        boolean guided = SharedPreferenceUtil.getFromCache(this, "appConfigue", "versionCode", 0) == VersionManagementUtil.getVersionCode(this);
        // With nothing stored the default is 0; e.g. stored 5 and current 6 also selects the
        // guide, while equal codes select ActivityWelcome.
        Intent intent = new Intent(ActivitySplash.this, guided ? ActivityWelcome.class : ActivityGuide.class);
        // CLEAR_TOP closes activities above the target only if the target already exists in the
        // task; the splash finishes itself either way.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void startActivityDeviceList() {
        Log.e(TAG, "startActivityDeviceList: ---->  自动登录");
        Intent intent = new Intent(this, ActivityDeviceList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

    }


    private void startGifAnimation() {
        try {
            gifFromAssets = new GifDrawable(getAssets(), "anim_logo_2.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }
        gifImageView_logo.setImageDrawable(gifFromAssets);
        // A single loop means onAnimationCompleted fires once, so initData runs one time.
        gifFromAssets.setLoopCount(1);
        gifFromAssets.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                // 播放完毕后初始化数据
                initData();
            }
        });
        gifFromAssets.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "_welcome;;;   ActivitySplash;;;onDestroy");

        // Detaches the drawable before it is recycled below, so the view no longer draws it.
        gifImageView_logo.setImageDrawable(null);

        if (splash_rl != null && gifImageView_logo != null) {
            splash_rl.removeView(gifImageView_logo);
            gifImageView_logo = null;
        }

        if (gifFromAssets != null) {
            // recycle releases the GIF's native frame buffers without waiting for garbage
            // collection.
            gifFromAssets.recycle();
            gifFromAssets = null;
        }
        System.gc();
    }
}
