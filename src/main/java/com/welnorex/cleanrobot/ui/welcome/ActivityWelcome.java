/*
 * Login screen activity that offers password login and, when UrlInfo.isChineseVersion is set, a
 * verification-code login on a second page. Setup finishes every other registered activity and
 * creates the fragments, and it shows a privacy dialog with clickable protocol and policy links
 * until the user agrees once. onResume lazily builds the titles, pager adapter and tab entries,
 * then links the tab strip and ViewPager so each follows the other and the typed account is copied
 * between the two fragments. Login responses arrive through NetMessage: a nonzero result becomes
 * an error tip on the matching fragment, while zero saves the user, passes the uid and session to
 * the native layer and opens the device list.
 */
package com.welnorex.cleanrobot.ui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.adapters.LoginPagerAdapter;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.bean.TabEntity;
import com.welnorex.cleanrobot.bean.UserStore;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.ui.device_list.ActivityDeviceList;
import com.welnorex.cleanrobot.ui.login.ActivityPrivacyPolicy;
import com.welnorex.cleanrobot.ui.login.ActivityProtocol;
import com.welnorex.cleanrobot.ui.login.FragmentLoginByCode;
import com.welnorex.cleanrobot.ui.login.FragmentLoginByPsw;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.utils.RobotDialog2;
import com.welnorex.cleanrobot.utils.SerializUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityWelcome extends BaseActivity {

    private final static String TAG = "Robot/" + ActivityWelcome.class
            .getSimpleName();
    private ViewPager mViewPager;
    private LinearLayout ll_back;
    /**
     * Tab titles in page order, built on the first onResume with one entry per fragment, because
     * both lists depend on the same isChineseVersion flag.
     */
    String[] mTitles;
    private TextView wel_login_tittle;
    private CommonTabLayout mTabLayout_2;
    private ArrayList<Fragment> mFragments;
    private FragmentLoginByPsw fragmentLoginByPsw;
    private FragmentLoginByCode fragmentLoginByCode;
    private ArrayList<CustomTabEntity> mTabEntities;
    private TextView tv_sure_protocol;
    private LoginPagerAdapter welAdapter;
    /**
     * Index of the visible page, written by both the tab listener and the page listener so it
     * follows whichever one changed last.
     */
    private int currentPosition = 0;
    /**
     * Starts false and is set to true when this activity is destroyed.
     */
    public static boolean FLAG_SURE = false;
    /**
     * The last account text copied between the two login pages on a page change.
     */
    String spsw, scode;

    @Override
    protected void initViews() {
        Log.d(TAG, "welcome;;;   initViews: ActivityWelcome  登录");
        //移除所有的活动 只剩下这个活动
        for (Activity activity : RobotApplication.getInstance().activitys) {
            // Every registered activity other than a welcome screen is finished, so login starts
            // with no other screens behind it.
            if (! (activity instanceof ActivityWelcome)) {
                activity.finish();
                Log.e(TAG, "onResume: 清除掉 " + activity.getClass().getSimpleName());
            }
        }
        setContentView(R.layout.activity_welcome);
        // Registers this activity for bridge messages so that login responses reach NetMessage;
        // onResume registers it again in case another screen took the callback.
        BridgeService.setMessageCallbackInterface(this);
        RobotApplication.getInstance().addActivity(this);
        // init must run first, because it creates mFragments and both fragment instances that the
        // next lines use.
        init();
        // The order here fixes the page indexes: 0 is password login and 1 is code login. The
        // titles in onResume and the position checks in onPageSelected rely on this. Without the
        // Chinese version there is one page only.
        mFragments.add(fragmentLoginByPsw);
        if (UrlInfo.isChineseVersion) {
            mFragments.add(fragmentLoginByCode);
        }
        // The default of true means a missing key counts as a first launch, so the dialog keeps
        // appearing until the agree button stores false.
        boolean isFirst = SharedPreferenceUtil.getFromCache(ActivityWelcome.this, "user_privacy", "user_privacy", true);
        if (isFirst) {
            showPrivacyDialogTip();
        }

    }


    /**
     * 弹出隐私政策
     */
    private void showPrivacyDialogTip() {
        String title = getString(R.string.service_agreement_and_privicy_policy);
        String content = getString(R.string.service_agreement_and_privicy_policy_content);
        String agree = getString(R.string.agree);
        String not_use = getString(R.string.not_to_use);
        RobotDialog2 robotDialog2 = new RobotDialog2(this).builder();
        robotDialog2.setShowPrivicy();
        // The privacy text view must be fetched before textClickEvent, which writes the linked
        // text into it.
        tv_sure_protocol = robotDialog2.getPrivacyMsg();
        textClickEvent();
        robotDialog2.setTitle(title).setMessage(content).setCancelable(false).setPositiveButton(agree, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing false here stops the dialog from appearing on later launches.
                SharedPreferenceUtil.saveToCache(ActivityWelcome.this, "user_privacy", "user_privacy", false);
                //隐私政策通过后才初始化屏幕适配
                AutoLayoutConifg.getInstance().useDeviceSize().init(ActivityWelcome.this);
            }
        }).setNegativeButton(not_use, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing ends the whole process, so the login screen cannot be used without
                // agreement.
                System.exit(0);
            }
        }).show();
    }

    /**
     * Builds the linked sentence: the two link texts are compiled as regular expressions and
     * searched in the you_can_read string. Every match gets the theme colour and a click span. For
     * example, a first link text that matches characters 5 to 12 is coloured and opens the
     * protocol screen, and matches of the second text open the privacy policy screen. Because the
     * strings are patterns, any regex symbols in a translation act as pattern syntax.
     */
    private void textClickEvent() {
        String content = getString(R.string.you_can_read);
        SpannableString spannableString = new SpannableString(content);
        Matcher matcher = Pattern.compile(getString(R.string.sure_protocol_1)).matcher(content);
        while (matcher.find()) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityWelcome.this, ActivityProtocol.class);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // ClickableSpan underlines its text by default; this removes that so the link
                    // shows only the colour.
                    ds.setUnderlineText(false);
                }
            };
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match outside the
            // colour and click spans.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Matcher matcher2 = Pattern.compile(getString(R.string.sure_protocol_2)).matcher(content);
        while (matcher2.find()) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActivityWelcome.this, ActivityPrivacyPolicy.class);
                    startActivity(intent);
                }


                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), matcher2.start(), matcher2.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan, matcher2.start(), matcher2.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_sure_protocol.setText(spannableString);
        tv_sure_protocol.setMovementMethod(LinkMovementMethod.getInstance());//此行代码必须要，不然点击没反应
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Each step is guarded by a null check, so later resumes reuse the titles, adapter and tab
     * entries instead of rebuilding them or attaching the listeners again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BridgeService.setMessageCallbackInterface(this);
        wel_login_tittle.setText(getString(R.string.login));
        if (mTitles == null) {
            if (UrlInfo.isChineseVersion) {
                mTitles = new String[]{getResources().getString(R.string.wel_tap_text_psw), getResources().getString(R.string.wel_tap_text_code)};
            } else {
                mTitles = new String[]{getResources().getString(R.string.wel_tap_text_psw_en)};
            }
        }
        // CommonTabLayout
        if (welAdapter == null) {
            // The adapter gets the same fragment list that initViews filled, so the page count
            // equals the title count.
            welAdapter = new LoginPagerAdapter(getSupportFragmentManager(), mFragments, mTitles);
            mViewPager.setAdapter(welAdapter);
        }
        if (mTabEntities == null) {
            mTabEntities = new ArrayList<>();
            for (int i = 0; i < mTitles.length; i++) {
                mTabEntities.add(new TabEntity(mTitles[i], 0, 0));
            }
            // Runs only together with the first build of the tab entries, so the tab and page
            // listeners are added once.
            tl_Tab_choose();
        }

    }

    @Override
    protected void setListeners() {
        ll_back.setOnClickListener(this);

    }


    /**
     * rsp is an inherited field; when it is null, no message type is handled. Types 2001 and 2002
     * go through the same result check.
     */
    @Override
    public void NetMessage(int type, int flags, String data,
                           byte[] srcData, int length) {
        super.NetMessage(type, flags, data, srcData, length);
        if (rsp == null) {
            return;
        }
        switch (type) {
            case 2001:
            case 2002:
                //服务器返回结果只要不是0 就进行提示
                if (rsp.getResult() != 0) {
                    Log.e(TAG, "rsp.Result = " + rsp.getResult() + " rsp.getErrstr() = " + rsp.getErrstr());
                    // The tips are posted to the native caller's handler, and rsp is read when the
                    // Runnable runs rather than when it is posted.
                    NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            switch (rsp.getResult()) {
                                //非法请求参数
                                case 13002:
                                    fragmentLoginByCode.errorCodeTip(getString(R.string.invalid_request_parameter));
                                    break;
                                //用户名或者密码错误
                                case 10002:
                                    fragmentLoginByPsw.errorPswTip(getResources().getString(R.string.error_psw_or_name));
                                    break;
                                //密码错误次数过多
                                case 10010:
                                    fragmentLoginByPsw.errorPswTip(getResources().getString(R.string.error_too_many_times));
                                    break;
                                //user not exists
                                case 10008:
                                    fragmentLoginByPsw.errorPswTip(getResources().getString(R.string.user_not_exists));
                                    break;
                                //密码错误
                                case 10003:
                                    fragmentLoginByPsw.errorPswTip(getResources().getString(R.string.error_psw));
                                    break;
                                //短信发送次数超限
                                case 10020:
                                    fragmentLoginByCode.errorCodeTip(getResources().getString(R.string.sms_more_than_min));
                                    break;
                                //验证码次数超限
                                case 10017:
                                    fragmentLoginByCode.errorCodeTip(getResources().getString(R.string.error_more_than_min));
                                    break;
                                //验证码错误，请重新获取
                                case 10011:
                                    fragmentLoginByCode.errorCodeTip(getResources().getString(R.string.error_code_input_again));
                                    break;
                                //验证码不存在
                                case 10012:
                                    fragmentLoginByCode.errorCodeTip(getResources().getString(R.string.error_code_not_exist));
                                    break;
                                // Codes not listed here show no tip; they are only logged above.
                                default:
                            }
                        }
                    });
                } else {
                    //登陆成功后跳转到设备列表
                    Intent intent;
                    // On success the order is: save the user, pass AppCache.uid and sessionId to
                    // the native layer, open the device list, then finish so that Back does not
                    // return to login.
                    intent = new Intent(this, ActivityDeviceList.class);
                    Log.e(TAG, "_login;;;   NetMessage USER_LOGIN  登录成功 ");
                    if (rsp.getResult() == 0) {
                        saveUser();
                        NativeCaller.SetUserInfo(AppCache.uid,AppCache.sessionId);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        // The back row simply closes this screen.
        if (v.getId() == R.id.welcome_ll_back) {
            finish();
        }

    }

    /**
     * Looks up the views and creates the fragment list and both fragments only when they are still
     * null, so existing instances are kept.
     */
    private void init() {
        ll_back = findView(R.id.welcome_ll_back);
        mTabLayout_2 = findView(R.id.welcome_tl_2);
        mViewPager = findView(R.id.vp_2);
        wel_login_tittle = findView(R.id.wel_login_tittle);
        if (mFragments == null) {
            mFragments = new ArrayList<>();
        }
        if (fragmentLoginByPsw == null) {
            fragmentLoginByPsw = new FragmentLoginByPsw();
        }
        if (fragmentLoginByCode == null) {
            fragmentLoginByCode = new FragmentLoginByCode();
        }
    }

    // CommonTabLayout 标题显示   跟 Viewpager的页面建立联系
    private void tl_Tab_choose() {
        // Tab selection moves the pager and a page change selects the tab. Both store
        // currentPosition, which keeps the two widgets in step whether the user taps or swipes.
        mTabLayout_2.setTabData(mTabEntities);
        mTabLayout_2.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
                currentPosition = position;
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout_2.setCurrentTab(position);
                currentPosition = position;
                // Any exception raised while reading or writing the fragments' account fields is
                // printed, and the copy for that page change is skipped.
                try {
                    //page 滑动到0 传递code 的账号到 psw
                    if (position == 0) {
                        // The copied text is trimmed and the cursor is set after its last
                        // character. For example, "abc" leaves the cursor at index 3.
                        spsw = fragmentLoginByCode.getLoginCodeAccount().getText().toString().trim();
                        if (spsw != null) {
                            fragmentLoginByPsw.getLoginPswAccount().setText(spsw);
                            fragmentLoginByPsw.getLoginPswAccount().setSelection(spsw.length());
                        }
                        fragmentLoginByPsw.setProtocolStatus();
                    }
                    //page 滑动到1 传递psw 的账号到 code
                    if (position == 1) {
                        // This branch is reached only when a second page exists, that is, in the
                        // Chinese version.
                        scode = fragmentLoginByPsw.getLoginPswAccount().getText().toString().trim();
                        if (scode != null) {
                            fragmentLoginByCode.getLoginCodeAccount().setText(scode);
                            fragmentLoginByCode.getLoginCodeAccount().setSelection(scode.length());
                        }
                        fragmentLoginByCode.setProtocolStatus();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager always starts on the password page.
        mViewPager.setCurrentItem(0);
    }

    /**
     * Parses rsp.getInfo into a User. If a uid is cached and differs from the new one, the cached
     * device list file and BridgeService.devices are cleared so the previous account's devices are
     * not shown. For example, a cached 7 and a new 9 clears them, while a cached -1 skips the
     * check. Then the user is stored and the raw JSON is saved under user_info/user. Any failure
     * is only logged.
     */
    private void saveUser() {
        try {
            JsonObject json = rsp.getInfo();
            Log.e(TAG, " 保存登录数据  saveUser");
            Gson gson = new Gson();
            UserStore.User user = gson.fromJson(json.toString(), UserStore.User.class);
            // -1 is returned when no uid has been stored, meaning no earlier login to compare
            // against.
            int uid = SharedPreferenceUtil.getFromCache(this, "user_info",
                    "uid", -1);
            if (uid != -1) {
                if (uid != user.getUid()) {
                    SerializUtil.deleteCacheFile(this, "deviceList");
                    BridgeService.devices.clear();
                }
            }
            UserStore.getInstance().changeUser(user);
            UserStore.getInstance().saveUser(this, user);
            //将用户信息保存
            SharedPreferenceUtil.saveToCache(this, "user_info", "user", json.toString());

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ActivityWelcome  退出销毁");
        // FLAG_SURE is public and static, so this value remains after the activity is gone.
        FLAG_SURE = true;
        if (mTitles != null) {
            mTitles = null;
        }
        if (mFragments != null) {
            mFragments = null;
        }
        if (fragmentLoginByPsw == null) {
            fragmentLoginByPsw = null;
        }
        if (fragmentLoginByCode == null) {
            fragmentLoginByCode = null;
        }
        if (mTabEntities == null) {
            mTabEntities = null;
        }
        if (welAdapter != null) {
            welAdapter = null;
        }
    }
}
