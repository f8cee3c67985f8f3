/*
 * Serves as the abstract base for the app's screens. It restores session values into AppCache,
 * applies a saved language and receives network messages from BridgeService once onResume
 * registers the activity as the callback. NetMessage routes each message by its flags into a JSON
 * path, a binary path that queues map data in msg_map, or an empty combined hook. The JSON path
 * parses a Response into the shared rsp field, reacts to session and kick-out results,
 * acknowledges replies to NativeCallerImpl's handler and caches device settings on an IO thread.
 * Subclasses must supply initViews and setListeners, which onCreate calls before wiring the back
 * button.
 */
package com.welnorex.cleanrobot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivevo.utils.LogUtils;
import com.mivevo.utils.MD5Util;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.bean.PlanTime;
import com.welnorex.cleanrobot.bean.Response;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.config.ActifityConfigWifi;
import com.welnorex.cleanrobot.ui.config.ActivityConfigGifGuide;
import com.welnorex.cleanrobot.ui.config.ActivityConfigingAP3;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.welcome.ActivitySplash;
import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.DeviceRsp;
import com.welnorex.cleanrobot.utils.ErrorCode;
import com.welnorex.cleanrobot.utils.MsgProcess;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;
import com.zhy.autolayout.AutoLayoutActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AutoLayoutActivity implements BridgeService.MessageCallback, View.OnClickListener {
    /**
     * Static, so a single list is shared by every screen and outlives any one activity.
     */
    public static ArrayList<PlanTime> plan_times = new ArrayList<>();
    /**
     * Built from the runtime class, so each subclass logs under its own name, for example
     * "Robot/ActivityDeviceList".
     */
    private final String TAG = "Robot/" + this.getClass().getSimpleName();
    /*继续执行的命令*/
    public final int CMD_TIMEOUT = 12;
    /**
     * Sent as an empty message to NativeCallerImpl's handler after most JSON replies, after every
     * binary message and in onPause.
     */
    public final int CMD_NOT_TIMEOUT = 13;
    /**
     * Holds the latest parsed JSON reply; each NetJsonMessage call overwrites it and sets it to
     * null when parsing throws, so later readers only ever see the newest message.
     */
    public Response rsp;
    /*地图消息队列*/
    public MsgProcess<Map<Integer, byte[]>> msg_map = null;
    /**
     * Created in onCreate if still null; ctrlDevice holds it while it checks and acts on
     * AppCache.isConnected.
     */
    public Lock lockIsConnected;
    int count = 0;
    /**
     * Set in onCreate and used as the context for toasts and the loading dialog, so those calls
     * need onCreate to have run.
     */
    protected Activity mActivity;
    protected Dialog mLoadingDialog;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the activity. It only handles MSG_TIME_OUT, which arrives if
     * dismissLoadingDialog did not cancel it first, and then shows a network-check toast and
     * closes the loading dialog.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_OUT:
                    LogUtils.i(TAG, "handleMessage : MSG_TIME_OUT");
                    // Repeated showTimeOutLoadingDialog calls queue several timeouts; clearing the
                    // rest here stops a second toast from following the first.
                    mHandler.removeMessages(MSG_TIME_OUT);
                    RobotToast.getInsance().show(getString(R.string.please_check_net));
                    dismissLoadingDialog();
                    break;
            }
        }
    };
    /**
     * Default timeout in milliseconds (10 seconds) for showTimeOutLoadingDialog.
     */
    protected static final int TIME_OUT = 10000;
    protected static final int MSG_TIME_OUT = 100;
    private Thread mThread;
    private boolean mWorking;
    /**
     * Built on first use and kept for reuse until onDestroy clears it.
     */
    private Dialog deviceCtrlDialog;
    /**
     * Built on first use; its confirm button sets it back to null so the next kick-out builds a
     * fresh dialog.
     */
    private Dialog userKickoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the same six keys that onSaveInstanceState writes. It runs before super.onCreate,
        // so AppCache is filled before any restored fragments are recreated.
        if (savedInstanceState != null) {
            AppCache.uid = savedInstanceState.getInt("uid");
            AppCache.devId = savedInstanceState.getInt("devId");
            AppCache.did = savedInstanceState.getInt("did");
            AppCache.alia = savedInstanceState.getString("alia");
            AppCache.devsn = savedInstanceState.getString("devsn");
            AppCache.sessionId = savedInstanceState.getString("sessionId");
        }
        super.onCreate(savedInstanceState);
        Log.d(TAG, "taskid = " + getTaskId());
        mActivity = this;
        RobotApplication.getInstance().addActivity(this);
        // An existing lock is kept, so a subclass may set its own before calling super.onCreate.
        if (lockIsConnected == null) lockIsConnected = new ReentrantLock();
        // initViews runs first because setListeners and initBackButton look up views in the layout
        // it sets. Without that layout findViewById returns null, and initBackButton then quietly
        // does nothing.
        initViews();
        setListeners();
        initBackButton();

        String language = AndroidUtil.getAppLanguage(this);
        Log.i(TAG, "onCreate: 当前语言  " + language);
        // An empty value means no language was saved and the system locale stays in effect.
        if (!language.equals("")) {
            switchLanguage(language);
        }

        // When RobotApplication.flag is -1, this screen is replaced by the splash screen through
        // protectApp.
        if (RobotApplication.flag == -1) {
            protectApp();
        }
    }

    protected abstract void initViews();

    protected abstract void setListeners();

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing splash instance in the
     * task, and finish() also removes this screen.
     */
    protected void protectApp() {
        Intent intent = new Intent(BaseActivity.this, ActivitySplash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    protected void setTitleName(int resId) {
        setTitleName(getString(resId));
    }

    /**
     * Returns quietly on layouts without a title_name view, so every subclass may call it.
     */
    protected void setTitleName(String name) {
        TextView textView = findViewById(R.id.title_name);
        if (textView == null) return;
        textView.setText(name);
    }

    /**
     * Only layouts with a title_back view get the handler, which behaves like the system back key.
     */
    protected void initBackButton() {
        ImageView back = findViewById(R.id.title_back);
        if (back == null) return;
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key names must match the ones onCreate reads back.
        outState.putInt("uid", AppCache.uid);
        outState.putInt("devId", AppCache.devId);
        outState.putInt("did", AppCache.did);
        outState.putString("alia", AppCache.alia);
        outState.putString("sessionId", AppCache.sessionId);
        outState.putString("devsn", AppCache.devsn);
    }

    /**
     * Changes the locale of the app's Resources so that later string lookups use it, for example
     * "zh" gives Locale.SIMPLIFIED_CHINESE. Any value other than "en" or "zh" leaves the
     * configuration unchanged.
     */
    public void switchLanguage(String language) {
        Resources resources = getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        switch (language) {
            case "en":
                config.locale = Locale.ENGLISH;
                resources.updateConfiguration(config, dm);
                break;
            case "zh":
                config.locale = Locale.SIMPLIFIED_CHINESE;
                resources.updateConfiguration(config, dm);
                break;
        }
    }

    @Override
    public void NetMessage(int type, int flags, String data, byte[] srcData, int length) {

        // flags 0 carries JSON text in data, 1 carries bytes in srcData with length, and 2 carries
        // both; any other value is dropped.
        switch (flags) {
            case 0:
                NetJsonMessage(type, data);
                break;
            case 1:
                NetBinaryMessage(type, srcData, length);
                break;
            case 2:
                NetJsonBinayMessage(type, data, srcData, length);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order, and several of them return early. A reply that fails to parse,
     * or parses to null, leaves rsp null and the method does nothing else.
     */
    public void NetJsonMessage(int rs_cmd, String jsonData) {
        Gson gson = new Gson();
        try {
            rsp = gson.fromJson(jsonData, Response.class);
        } catch (Exception e) {
            e.printStackTrace();
            rsp = null;
        }
        if (rsp != null) {
            Log.i(TAG, "NetJsonMessage:  rs_cmd = " + rs_cmd + ", rsp: " + rsp.toString());
            // The native layer gets the cached user, session and device again, and processing then
            // goes on.
            if (rs_cmd == 1 && rsp.getResult() == ErrorCode.ERR_MOBIAPP_NOT_ONLINE) {
                NativeCaller.SetUserInfo(AppCache.uid, AppCache.sessionId);
                NativeCaller.SelectedDeviceId(AppCache.did);
            }
            // This return comes before the acknowledgement below, so this reply sends no
            // CMD_NOT_TIMEOUT.
            if (rs_cmd == 1 && rsp.getResult() == ErrorCode.ERR_DEVICE_OFFLINE_OR_TIMEOUT && rsp.getInfo().get("request_cmd").getAsInt() == 4217)
                return;
            // Clears the stored user and the native user info, then shows the kick-out dialog
            // unless this is the welcome screen.
            if (rs_cmd == 1 && rsp.getResult() == ErrorCode.ERR_USER_KICKOUT) {
                SharedPreferenceUtil.saveToCache(this, "user_info", "user", "");
                NativeCaller.SetUserInfo(0, "");
                Log.e(TAG, "USER_KICKOUT DisConnect 111");
                if (this instanceof ActivityWelcome) return;
                userKickout();
            }
            // A result of 1 ends processing here without an acknowledgement.
            if (rsp.getResult() == 1) {
                Log.d(TAG, "request timeout");
                return;
            }
            // Acknowledges every reply that reaches this point except DeviceSyncStatus, which is
            // only logged.
            if (rs_cmd != DeviceRsp.DeviceSyncStatus) {
                NativeCallerImpl.getInstance().getHandler().sendEmptyMessage(CMD_NOT_TIMEOUT);
            } else {
                LogUtils.e(TAG, "jsonToResponse TIMEOUT rs_cmd = " + rs_cmd);
            }
            // Unlike the check above, this one returns after the acknowledgement has been sent.
            if (rs_cmd == 1 && rsp.getResult() == ErrorCode.ERR_DEVICE_OFFLINE_OR_TIMEOUT && rsp.getInfo().get("request_cmd").getAsInt() == 4401)
                return;
            if (rs_cmd == 1 && rsp.getResult() == ErrorCode.ERR_DEVICE_OFFLINE_OR_TIMEOUT && rsp.getInfo().get("request_cmd").getAsInt() == 4217)
                return;
            if (rs_cmd == 1 && rsp.getResult() == ErrorCode.ERR_USER_KICKOUT) {
                SharedPreferenceUtil.saveToCache(this, "user_info", "user", "");
                NativeCaller.SetUserInfo(0, "");
                LogUtils.w(TAG, "UserKickout DisConnect 111");
                if (this instanceof ActivityWelcome) return;
                userKickout();
            }
            // Any of the three session-related results sends the user back to login. For example,
            // a result of ERR_USER_SESSION_EXPIRED clears the session and opens the welcome
            // screen.
            if (rsp.getResult() != 0) {
                if (rsp.getResult() == ErrorCode.ERR_USER_NOT_LOGIN || rsp.getResult() == 10019 || rsp.getResult() == ErrorCode.ERR_USER_SESSION_EXPIRED) {
                    accountExpired();
                }
            }
            // On a successful logout, the posted task clears the stored user, opens the welcome
            // screen and finishes every registered activity that is not a welcome screen, this one
            // included. A failed logout only shows a toast.
            if (rs_cmd == DeviceRsp.UserLogout) {
                Log.e(TAG, "_device_list;;;    ;;USER_LOGOUT 退出登陆");
                // The runnable keeps this reply, as rsp may hold a later message when it runs.
                final Response logoutRsp = rsp;
                NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (logoutRsp.getResult() == 0) {
                            SharedPreferenceUtil.saveToCache(BaseActivity.this, "user_info", "user", "");
                            NativeCaller.SetUserInfo(0, "");
                            Intent intent = new Intent(BaseActivity.this, ActivityWelcome.class);
                            startActivity(intent);
                            for (Activity activity : RobotApplication.getInstance().activitys) {
                                if (!(activity instanceof ActivityWelcome)) {
                                    Log.i(TAG, "_device_list;;;    ;;清楚掉的activity " + activity.getClass().getSimpleName());
                                    activity.finish();
                                }
                            }
                        } else {
                           RobotToast.getInsance().show(getResources().getString(R.string.user_logout_failed));
                        }
                    }
                });
            }
            // Returning here skips the device-control and global-info checks for this reply.
            if (rs_cmd == DeviceRsp.UserKickout) {
                Log.e(TAG, "USER_KICKOUT DisConnect 111");
                userKickout();
                return;
            }
            // Ignored on the welcome, device-list and setup screens. Other screens show the
            // device-control dialog on the UI thread unless they are finishing.
            if (rs_cmd == DeviceRsp.DeviceTickoutUser) {
                Log.e(TAG, "DEVICE_TICKUSER_OUT");
                if (this instanceof ActivityWelcome || this instanceof ActivityDeviceList ||
                        this instanceof ActivityConfigingAP3 || this instanceof ActifityConfigWifi ||
                        this instanceof ActivityConfigGifGuide) return;

                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            showDeviceCtrlDialog();
                        }
                    }
                });
            }
            // Only successful replies are cached; getGloableInfo does its work off the main
            // thread.
            if (rs_cmd == DeviceRsp.DeviceGlobalInfo) {
                Log.d(TAG, "handle_Msg_Cb: baseactivity  PULL_DEVICE_AGENT_SETTING  ");
                if (rsp.getResult() == 0) {
                    getGloableInfo(rsp);
                }
            }
        }
    }

    /**
     * Acknowledges the message, then queues it for whatever reads msg_map. length is only logged,
     * and the whole srcData array is stored.
     */
    public void NetBinaryMessage(int rs_cmd, byte[] srcData, int length) {
        Log.d(TAG, "BinaryMessage  ParseCMDMsg  二进制地图数据   rs_cmd = " + rs_cmd + " length = " + length);
        NativeCallerImpl.getInstance().getHandler().sendEmptyMessage(CMD_NOT_TIMEOUT);
        if (msg_map == null) {
            msg_map = new MsgProcess<>();
        }
        Map<Integer, byte[]> map = new HashMap<>();
        map.put(rs_cmd, srcData);
        msg_map.enqueue(map);
    }

    /**
     * Empty hook for flags 2 messages; subclasses override it to handle combined JSON and binary
     * data.
     */
    public void NetJsonBinayMessage(int cmd, String data, byte[] srcData, int length) {

    }

    /**
     * Returns on the welcome screen, and the kick-out dialog is shown through NativeCallerImpl's
     * handler only if this activity is not finishing.
     */
    protected void userKickout() {
        if (this instanceof ActivityWelcome) return;
        SharedPreferenceUtil.clearShareCache(this, "user_info");
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "you were kickout!!!");
                if (!isFinishing()) {
                    showUserKickoutDialog();
                }
            }
        });
    }

    /**
     * Resets the native user, clears the stored user and AppCache, posts a toast and opens the
     * welcome screen. This activity itself is not finished.
     */
    public void accountExpired() {
        if (this instanceof ActivityWelcome) return;
        NativeCaller.SetUserInfo(0, "");
        SharedPreferenceUtil.clearShareCache(this, "user_info");
        AppCache.init();
        NativeCallerImpl.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                RobotToast.getInsance().show(getResources().getString(R.string.expired_login_again));
            }
        });
        startActivity(new Intent(BaseActivity.this, ActivityWelcome.class));
        Log.d(TAG, "accountExpired:   versionCode" + VersionManagementUtil.getVersionCode(this));
    }


    /**
     * Returns without starting background work when devinfo is absent or empty. Otherwise it reads
     * every element on an RxJava IO thread and writes its values to the "cleanRobot" preferences.
     */
    private void getGloableInfo(Response rsp) {
        if (rsp.getInfo().get("devinfo")==null){
            Log.d(TAG, "getGloableInfo -----------null-----  : ");
            return;
        }
        Log.d(TAG, "getGloableInfo ----------------  : " + rsp.getInfo());
        if (rsp.getInfo().get("devinfo") == null) return;
        final JsonArray array = rsp.getInfo().get("devinfo").getAsJsonArray();
        if (array.size() <= 0) return;
        Observable.create(new ObservableOnSubscribe<ArrayList>() {
                              @Override
                              public void subscribe(ObservableEmitter<ArrayList> emitter) throws Exception {
                                  Log.d(TAG, "run: getGloableInfo 当前线程  Thread=== " + Thread.currentThread().getName());
                                  try {
                                      // Declared outside the loop, so an optional field missing
                                      // from a later element keeps the value from the earlier one
                                      // rather than falling back to the default.
                                      int voiceMode;
                                      int brokenEnable = 1;
                                      int wuraoEnable = 1;
                                      int quietStart = 1320;
                                      int quietEnd = 420;
                                      int historymap_enable = 0;
                                      int volume;
                                      int ecoMode;
                                      int repeatClean;
                                      String packageSize;
                                      String otaPackageVersion;
                                      String systemVersion;
                                      String remoteUrl;
                                      int forceupgrade = 0;

                                      // Every element writes to the same keys, so the last
                                      // complete element wins. For example, volumes of 5 and then
                                      // 8 leave 8 in the cache.
                                      for (JsonElement e : array) {
                                          JsonObject j = e.getAsJsonObject();
                                          // voiceMode, volume, ecoMode, repeatClean, newVersion,
                                          // packageSize, otaPackageVersion, systemVersion and
                                          // remoteUrl are required. A missing, null or
                                          // non-numeric one throws, which the catch below takes.
                                          // That ends the loop, and values saved for earlier
                                          // elements stay.
                                          voiceMode = j.get("voiceMode").getAsInt();
                                          if (j.get("brokenEnable") != null) {
                                              brokenEnable = j.get("brokenEnable").getAsInt();
                                          }
                                          if (j.get("historymap_enable") != null) {
                                              historymap_enable = j.get("historymap_enable").getAsInt();
                                          }
                                          if (j.get("is_open") != null) {
                                              wuraoEnable = j.get("is_open").getAsInt();
                                          }
                                          if (j.get("begin_time") != null) {
                                              quietStart = j.get("begin_time").getAsInt();
                                          }
                                          if (j.get("end_time") != null) {
                                              quietEnd = j.get("end_time").getAsInt();
                                          }
                                          volume = j.get("volume").getAsInt();
                                          ecoMode = j.get("ecoMode").getAsInt();
                                          repeatClean = j.get("repeatClean").getAsInt();
                                          int newVersion = j.get("newVersion").getAsInt();
                                          packageSize = j.get("packageSize").getAsString();
                                          otaPackageVersion = j.get("otaPackageVersion").getAsString();
                                          systemVersion = j.get("systemVersion").getAsString();
                                          remoteUrl = j.get("remoteUrl").getAsString();
                                          if (j.get("forceupgrade") != null) {
                                              forceupgrade = j.get("forceupgrade").getAsInt();
                                          }

                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "newVersion", newVersion);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "voiceMode", voiceMode);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "brokenEnable", brokenEnable);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "wuraoEnable", wuraoEnable);
                                          // The same value is stored under both "wuraoEnable" and
                                          // "quietEnable", so readers of either key agree.
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "quietEnable", wuraoEnable);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "quietStart", quietStart);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "quietEnd", quietEnd);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "historyMapEnable", historymap_enable);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "volume", volume);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "ecoMode", ecoMode);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "repeatClean", repeatClean);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "packageSize", packageSize);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "otaPackageVersion", otaPackageVersion);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "systemVersion", systemVersion);
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "remoteUrl", remoteUrl);
                                          // Read back only for the log line below.
                                          String soft_version = SharedPreferenceUtil.getFromCache(BaseActivity.this, "cleanRobot", "systemVersion");
                                          SharedPreferenceUtil.saveToCache(RobotApplication.getInstance().getContext(), "cleanRobot", "forceupgrade", forceupgrade);
                                          Log.e(TAG, "run: ++++++++++++++++++ softversion   " + soft_version);
                                      }
                                  } catch (NullPointerException e) {
                                      e.printStackTrace();
                                  } catch (IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
                                      e.printStackTrace();
                                  }


                              }
                          }
        )
                .subscribeOn(Schedulers.io()).subscribe();


    }

    /**
     * Not cancelable, so the only way out is the confirm button. It resets the native user, clears
     * the stored user and opens the welcome screen. Calls made while the dialog is showing reuse
     * the same dialog.
     */
    private void showUserKickoutDialog() {
        if (userKickoutDialog == null) {
            userKickoutDialog = new Dialog(this);
            userKickoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            userKickoutDialog.setContentView(R.layout.dialog_user_kickoutl);
            userKickoutDialog.setCancelable(false);
            Button btnSure = userKickoutDialog.findViewById(R.id.dialog_cp_btn_kik);
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeCaller.SetUserInfo(0, "");
                    SharedPreferenceUtil.clearShareCache(BaseActivity.this, "user_info");
                    Intent intent = new Intent(BaseActivity.this, ActivityWelcome.class);
                    startActivity(intent);
                    if (userKickoutDialog != null) {
                        userKickoutDialog.dismiss();
                        userKickoutDialog = null;
                    }
                }
            });
        }
        userKickoutDialog.show();
    }

    /**
     * The cancel button and divider are hidden, leaving only confirm. Confirm deselects the device
     * by passing id 0 and opens the device list. The dialog is kept for reuse.
     */
    private void showDeviceCtrlDialog() {
        if (deviceCtrlDialog == null) {
            deviceCtrlDialog = new Dialog(this);
            deviceCtrlDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deviceCtrlDialog.setContentView(R.layout.dialog_warn_device_ctrl);
            deviceCtrlDialog.setCancelable(false);
            Button btnSure = deviceCtrlDialog.findViewById(R.id.dialog_cp_btn_sure);
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceCtrlDialog.dismiss();
                    NativeCaller.SelectedDeviceId(0);
                    Intent intent = new Intent(BaseActivity.this, ActivityDeviceList.class);
                    startActivity(intent);
                }
            });
            Button btnCancel = deviceCtrlDialog.findViewById(R.id.dialog_cp_btn_cancel);
            View view = deviceCtrlDialog.findViewById(R.id.dialog_line);
            btnCancel.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        deviceCtrlDialog.show();
    }

    public void showToast(@StringRes int resId) {
        Toast.makeText(mActivity, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Schedules the default 10-second MSG_TIME_OUT before showing the dialog; only
     * dismissLoadingDialog cancels it.
     */
    protected void showTimeOutLoadingDialog() {
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_OUT);
        showLoadingDialog();
    }

    /**
     * timeOut is in milliseconds, as it is passed straight to sendEmptyMessageDelayed.
     */
    protected void showTimeOutLoadingDialog(int timeOut) {
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, timeOut);
        showLoadingDialog();
    }

    /**
     * Runs on the UI thread, so it can be called from any thread. Any dialog already showing is
     * replaced, not stacked. The dialog is not cancelable, so only dismissLoadingDialog or the
     * timeout closes it.
     */
    protected void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                if (mLoadingDialog != null) mLoadingDialog.dismiss();
                mLoadingDialog = new Dialog(mActivity, R.style.CustomProgressDialog);

                // 指定布局
                View view = LayoutInflater.from(mActivity).inflate(R.layout.loading, null);
                ImageView imgView = view.findViewById(R.id.img);
                Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.loading_anim);
                imgView.startAnimation(operatingAnim);

                mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.show();
            }
        });

    }

    protected void dismissLoadingDialog() {
        // Cancelling first stops the timeout toast from appearing after a request has already
        // succeeded.
        if (mHandler != null && mHandler.hasMessages(MSG_TIME_OUT)) {
            mHandler.removeMessages(MSG_TIME_OUT);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On a finishing activity the dialog is left for onDestroy to dismiss.
                if (isFinishing()) return;
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            }
        });
    }

    /**
     * dev must be non-null, as toString is called on it before its fields are copied into
     * AppCache.
     */
    protected void setCurrentDevice(Device dev) {
        LogUtils.i(TAG, "setCurrentDevice -> device : " + dev.toString());
        AppCache.did = dev.getDevid();
        AppCache.alia = dev.getAlias();
        AppCache.version = dev.getVersion();
        AppCache.devsn = dev.getDevsn();
        AppCache.deviceType = dev.getDeviceType();
    }

    //获取设备操作权
    public void ctrlDevice() {
        lockIsConnected.lock();
        Log.i(TAG, "ctrlDevice   " + getLocalClassName() + "  isConnected = " + AppCache.isConnected);
        // When not connected, the native layer is asked to select the cached device id. Otherwise
        // the warnGone hook runs.
        if (!AppCache.isConnected) {
            Log.i(TAG, "ctrlDevice AppCache.isConnected == false ");
            NativeCaller.SelectedDeviceId(AppCache.did);

        } else {
            Log.i(TAG, "ctrlDevice AppCache.isConnected == true ");
            warnGone();
        }
        lockIsConnected.unlock();
    }

    /**
     * Empty hook that ctrlDevice calls when a connection already exists.
     */
    protected void warnGone() {

    }

    /**
     * The unchecked cast means a type mismatch only fails with ClassCastException when the caller
     * assigns the result.
     */
    public <E extends View> E findView(int id) {
        return findViewById(this, id);
    }

    public <E extends View> E findViewById(Activity cxt, int id) {
        return (E) cxt.findViewById(id);
    }

    public <E extends View> E findViewById(View cxt, int id) {
        return (E) cxt.findViewById(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Each screen registers itself on resume, so the most recently resumed activity receives
        // the network messages.
        BridgeService.setMessageCallbackInterface(this);
        if (RobotApplication.getInstance().mIsNeedReStart) {
            AndroidUtil.restartApp(getApplicationContext(), ActivitySplash.class);
        }
        // Every screen is forced into portrait on each resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void homeStatusDisable() {

    }

    protected void tongBuHomeStatus() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Sends an acknowledgement when leaving the screen. The device-control dialog is dismissed
        // but kept for reuse.
        NativeCallerImpl.getInstance().getHandler().sendEmptyMessage(CMD_NOT_TIMEOUT);

        if (deviceCtrlDialog != null) {
            deviceCtrlDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Dismissing every dialog here keeps their windows from outliving the activity.
        if (deviceCtrlDialog != null) {
            deviceCtrlDialog.dismiss();
            deviceCtrlDialog = null;
        }
        if (userKickoutDialog != null) {
            userKickoutDialog.dismiss();
            userKickoutDialog=null;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        // Only a thread that is still alive gets interrupted.
        if (mThread != null && mThread.isAlive()) {
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Posts an error report as JSON, with an authorization header made from an MD5 digest of a
     * fixed prefix joined with the cached mobile value. The call runs asynchronously with
     * 20-second timeouts, and its outcome is only logged.
     */
    public void uploadErrorLog(String content) {
        final String mobile = SharedPreferenceUtil.getFromCache(getApplicationContext(), "appConfigue", "mobile");
        final String secret = "YOUR_REPORT_SECRET#";
        OkHttpClient mOkHttpClient;
        final String url = "https://report.robot-service.example:8002/sweeper-report/app/log";
        // Each call builds its own client with connect, write and read timeouts of 20 seconds
        // each.
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient = mOkHttpClient.newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject json_params = new JSONObject();
        try {
            json_params.put("systemVers", android.os.Build.VERSION.RELEASE);
            json_params.put("sn", AppCache.devsn);
            // Unix time in seconds, not milliseconds.
            json_params.put("time", System.currentTimeMillis() / 1000);
            json_params.put("type", 2);
            json_params.put("content", content);
            json_params.put("username", mobile);
            json_params.put("projectType", "android-acmerobot_client");
            json_params.put("phoneMode", "Android_" + Build.MODEL);
            json_params.put("appVers", "" + versionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, String.valueOf(json_params));
        // A null mobile value becomes the text "null" in the concatenation and in the username
        // header.
        String authorization = MD5Util.getMD5String((secret + mobile).getBytes());
        Request request = new Request.Builder().url(url)
                .addHeader("factoryId", "YOUR_FACTORY_ID")
                .addHeader("traceId", String.valueOf(System.currentTimeMillis()))
                .addHeader("authorization", "#KEY#" + authorization)
                .addHeader("username", mobile + "")
                .post(body)
                .build();
        // The callbacks run on an OkHttp background thread. onResponse fires for any HTTP status
        // and closes the response to release the connection.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "日志上传失败");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                Log.i(TAG, "日志已上传");
                response.close();
            }

        });
    }

    /**
     * The app's versionName. It falls back to "1.1.1" when the lookup throws.
     */
    private String versionName() {
        // Looks up the app's own package with flags 0, which only needs the basic PackageInfo
        // fields such as versionName.
        PackageManager manager = getApplicationContext().getPackageManager();
        String name;
        try {
            PackageInfo info = manager.getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            name = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            name = "1.1.1";
        }
        return name;
    }
}
