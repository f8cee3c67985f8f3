/*
 * Shows a three-page swipeable introduction with a row of dot indicators and a start button on the
 * last page. initViews finishes the other tracked activities, builds the pages from inflated
 * layouts and downscaled images, then creates the dots before the pager, because the pager's page
 * count is read from the dot array. Pressing start stores the current version code, which makes
 * the splash screen skip this guide until that code changes, and opens ActivityWelcome. onDestroy
 * recycles the three bitmaps and drops the view references.
 */
package com.welnorex.cleanrobot.ui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.SharedPreferenceUtil;
import com.welnorex.cleanrobot.utils.VersionManagementUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityGuide extends BaseActivity {
    private static final String TAG = "Robot/" + ActivityGuide.class.getSimpleName();

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private LinearLayout tipsBox;
    /**
     * One dot per page; its length is the pager's page count, so it must match the size of views.
     */
    private ImageView[] tips;
    private PagerAdapter adapter;

    private View view1;
    private View view2;
    private View view3;
    ImageView iv_guide1, iv_guide2, iv_guide3;
    private Button guide_btn_start_use;
    /**
     * Index of the page whose dot is drawn as selected; onPageSelected reads it to unmark the
     * previous dot before overwriting it.
     */
    private int currentPage = 0;

    //一屏
    List<View> views = new ArrayList<>();

    Bitmap bitmap1 = null;
    Bitmap bitmap2 = null;
    Bitmap bitmap3 = null;

    @Override
    protected void initViews() {
        // Finishes every activity in the application's list that is not a guide instance, so guide
        // instances are kept open and all others close.
        for (Activity activity : RobotApplication.getInstance().activitys) {
            //非ActivityGuide的都要清除掉
            if (!(activity instanceof ActivityGuide)) {
                activity.finish();
                Log.e(TAG, "onResume: 清除掉 " + activity.getClass().getSimpleName());
            }
        }
        setContentView(R.layout.activity_guide);
        // Failures in the language lookup or switch are only logged, so the guide still opens in
        // the current language.
        try {
            String language = AndroidUtil.getAppLanguage(this);
            Log.d(TAG, "onCreate: 本地语言" + language + "  langage =" + AndroidUtil.getAppLanguage(this));
            switchLanguage(language);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        viewPager = findViewById(R.id.viewpager_guide);
        tipsBox = findViewById(R.id.guide_ll_tipsbox);

        LayoutInflater inflater = LayoutInflater.from(this);
        view1 = inflater.inflate(R.layout.guide_view1, null);
        view2 = inflater.inflate(R.layout.guide_view2, null);
        view3 = inflater.inflate(R.layout.guide_view3, null);

        guide_btn_start_use = view3.findViewById(R.id.guide_btn_start_use);

        iv_guide1 = view1.findViewById(R.id.iv_guide1);
        iv_guide2 = view2.findViewById(R.id.iv_guide2);
        iv_guide3 = view3.findViewById(R.id.iv_guide3);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With sample size 2 each image decodes at half its width and height, e.g. 1080x1920
        // becomes 540x960, about a quarter of the memory; the same options object serves all three
        // decodes.
        opts.inSampleSize = 2;
        bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_1, opts);
        iv_guide1.setImageBitmap(bitmap1);

        bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_2, opts);
        iv_guide2.setImageBitmap(bitmap2);

        bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_3, opts);
        iv_guide3.setImageBitmap(bitmap3);

        // Insertion order fixes page order: index 0 is view1 and index 2 is view3, which holds the
        // start button.
        views.add(view1);
        views.add(view2);
        views.add(view3);

        // initTips must run first: getCount reads tips.length and would fail on a null array if
        // the pager were set up before it.
        initTips();
        initViewPager();
    }

    @Override
    protected void setListeners() {
        // Requires initViews to have run, since the button is looked up inside view3 there.
        guide_btn_start_use.setOnClickListener(this);
    }

    /**
     * 单击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_btn_start_use:
                // ActivitySplash compares this stored code with the current version code to choose
                // between this guide and ActivityWelcome, so the guide appears again only after
                // the version code changes.
                SharedPreferenceUtil.saveToCache(this, "appConfigue", "versionCode", VersionManagementUtil.getVersionCode(this));
                startActivity(new Intent(this, ActivityWelcome.class));
                finish();
                break;
        }
    }

    private void initViewPager() {
        adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself as the key, so an identity check
                // matches a page to its view.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                // The count is 3 from the dot array, not from views; if tips were longer than
                // views, views.get would go out of range.
                return tips.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in views so instantiateItem can add the same
                // instance back when the page returns.
                container.removeView(views.get(position));

            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager treat every page as changed on
                // notifyDataSetChanged, removing and re-instantiating it.
                return POSITION_NONE;

            }

        };
        viewPager.setAdapter(adapter);
        listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 切换提示点
                Log.d(TAG, "_welcome;;;   onPageSelected position = " + position);
                // Moving from page 0 to 1: tips[0] gets the unselected shape, currentPage becomes
                // 1, then tips[1] gets the selected shape.
                tips[currentPage].setBackgroundResource(R.drawable.shape_tip_no_selected);
                currentPage = position;
                tips[position].setBackgroundResource(R.drawable.shape_tip_selected);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
        viewPager.addOnPageChangeListener(listener);
        // currentPage is still 0 here, matching the dot that initTips marked selected.
        viewPager.setCurrentItem(currentPage);
    }

    private void initTips() {
        tipsBox.removeAllViews();
        tips = new ImageView[3];
        for (int i = 0; i < tips.length; i++) {
            ImageView tip = new ImageView(this);
            tip.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tips[i] = tip;

            if (i == 0) {
                tip.setBackgroundResource(R.drawable.shape_tip_selected);
            } else {
                tip.setBackgroundResource(R.drawable.shape_tip_no_selected);

            }

            // These 14x14 parameters with 5-pixel side margins replace the 10x10 ones set above
            // when the dot is added.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(14, 14));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            tipsBox.addView(tip, layoutParams);
        }

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "_welcome;;;  ActivityGuide  onDestroy: ");
        currentPage = 0;
        iv_guide1 = null;
        iv_guide2 = null;
        iv_guide3 = null;

        views.clear();
        view1 = null;
        view2 = null;
        view3 = null;

        tipsBox = null;
        // Each bitmap is recycled only if it was decoded and is not already recycled, freeing its
        // pixel memory right away instead of waiting for collection.
        if (bitmap1 != null && !bitmap1.isRecycled()) {
            bitmap1.recycle();
            bitmap1 = null;
        }
        if (bitmap2 != null && !bitmap2.isRecycled()) {
            bitmap2.recycle();
            bitmap2 = null;
        }
        if (bitmap3 != null && !bitmap3.isRecycled()) {
            bitmap3.recycle();
            bitmap3 = null;
        }
        tips = null;
        adapter = null;

        guide_btn_start_use = null;

        viewPager = null;
        System.gc();
        System.runFinalization();
        super.onDestroy();
    }
}
