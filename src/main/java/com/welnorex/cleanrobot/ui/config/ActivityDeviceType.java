/*
 * Lists two robot models in a grid and records the choice in a global field before opening the
 * next setup screen. A tap on position 1 sets UrlInfo.WIFI_SSID_SUFFIX to the G90 suffix, and any
 * other position sets the G85 suffix. UrlInfo.isAddDevice then chooses between the first-time
 * guide and the GIF guide, and the GIF guide reads the suffix to pick its help image.
 */
package com.welnorex.cleanrobot.ui.config;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.adapters.DeviceTypeAdapter;
import com.welnorex.cleanrobot.bean.Device;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备型号
 */

public class ActivityDeviceType extends BaseActivity {

    /* GridView 可以使用 recyclerView代替*/
    private GridView mGridView;

    private DeviceTypeAdapter mGridAdapter;

    private List<Device> mList;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_device_type);
        setTitleName(R.string.choose_device);

        mGridView = findViewById(R.id.device_type_grid_view);

        // Order matters: the click handler decides the model by index, so the second entry added
        // here must stay the G90 model.
        mList = new ArrayList<Device>();
        // 构造设备型号列表
        Device g85Device = new Device();
        g85Device.setAlias("ACMEBOT G85");
        g85Device.setImageRes(R.drawable.device_img200a);

        Device g90Device = new Device();
        g90Device.setAlias("ACMEBOT G90");
        g90Device.setImageRes(R.drawable.device_200s);

        mList.add(g85Device);
        mList.add(g90Device);

        mGridAdapter = new DeviceTypeAdapter(this, mList);
        mGridView.setAdapter(mGridAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Device device = mList.get(position);
                // Position, not the Device object, picks the suffix, so reordering mList must keep
                // this index in step.
                if (position == 1) {
                    UrlInfo.WIFI_SSID_SUFFIX = UrlInfo.WIFI_SSID_SUFFIX_G90;
                } else {
                    UrlInfo.WIFI_SSID_SUFFIX = UrlInfo.WIFI_SSID_SUFFIX_G85;
                }

                // When isAddDevice is false the first-time guide opens, otherwise the GIF guide;
                // either way the suffix is already set before the next screen reads it.
                if (!UrlInfo.isAddDevice) {
                    startActivity(new Intent(ActivityDeviceType.this, ActivityFirstConfigGuide.class));
                } else {
                    startActivity(new Intent(ActivityDeviceType.this, ActivityConfigGifGuide.class));
                }
            }
        });
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {

    }
}
