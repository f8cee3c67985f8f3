/*
 * Pages through devices in a ViewPager, showing one centered image per device from its image
 * resource. Each page object is the ImageView itself, which is how isViewFromObject matches pages
 * and how destroyItem removes them.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welnorex.cleanrobot.bean.Device;

import java.util.ArrayList;

public class DevicePageAdapter extends PagerAdapter {

    private Activity mActivity;
    private ArrayList<Device> mDeviceList;


    public DevicePageAdapter(Activity activity, ArrayList<Device> deviceList) {
        this.mActivity = activity;
        this.mDeviceList = deviceList;
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions outside the list get no page, and null is returned.
        if (mDeviceList.size() > 0&& position < mDeviceList.size()) {
            ImageView image = new ImageView(mActivity);
            image.setImageResource(mDeviceList.get(position).getImageRes());
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            container.addView(image);
            return image;
        } else {
            return null;
        }

    }

    //将视图删除
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned for this page.
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so the images
        // follow changes to the device list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
