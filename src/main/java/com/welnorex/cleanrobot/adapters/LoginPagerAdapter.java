/*
 * Feeds a ViewPager with fragments and titles passed in at construction. The page count comes from
 * the fragment list, and titles are read from a parallel array by the same index, so the array
 * needs at least as many entries.
 */
package com.welnorex.cleanrobot.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welnorex.cleanrobot.ui.welcome.ActivityWelcome;

import java.util.ArrayList;

/**
 * @ 功能描述:登录界面的适配器：用于填充登录界面的viewPager
 */
public class LoginPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "Robot/" + ActivityWelcome.class.getSimpleName();
    private ArrayList<Fragment> mFragments;
    private String[] mTitles;

    /**
     * @ 功能描述: 各参数意义:
     * 第一个参数 fm：用于管理Fragment的FragmentManager
     * 第二个参数 fragments：ViewPager中显示的各个界面
     * 第三个参数 titles：各界面对应的标题
     */
    public LoginPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    //返回对应页面的标题
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // The same prebuilt instances are returned; FragmentPagerAdapter calls this only when a
        // position has no fragment attached yet.
        return mFragments.get(position);
    }
}
