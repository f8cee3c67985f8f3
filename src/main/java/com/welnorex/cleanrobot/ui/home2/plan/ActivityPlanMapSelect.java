/*
 * Lets the user pick a map, one per page of a ViewPager, and the rooms on it for a plan, then
 * returns the chosen room ids. onCreate reads the map list from the local cache, finds the page of
 * the incoming MapId, preselects the incoming room ids there and gives each map its display name.
 * Paging by swipe or by the arrow buttons updates mCurrentPosition, the name header and the dots,
 * and calls clearRoomList for the new page. Save returns the selected rooms of the current page
 * with result code 1.
 */
package com.welnorex.cleanrobot.ui.home2.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivevo.utils.LogUtils;
import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.MemoryMap;
import com.caldabex.common.RobotMapApi;
import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.home2.adapter.PlanMapSelectPagerAdapter;
import com.welnorex.cleanrobot.utils.CacheMemoryMapUtil;
import com.welnorex.cleanrobot.utils.RobotToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityPlanMapSelect extends BaseActivity {

    private static final String TAG = "ActivityPlanMapSelect";

    private TextView mMapNameText;
    private TextView mMapSaveText;
    private ImageView mMapLeftImage;
    private ImageView mMapRightImage;
    private ViewPager mMapViewPager;
    private LinearLayout mMapPointLayout;             //地图小标点View

    private RobotMapApi mRobotMapApi;

    /**
     * Name of the current map, shown in the header.
     */
    private String mMapName;
    /**
     * Index into mMemoryMapList and into the pager pages; stays 0 when no map matches the incoming
     * MapId.
     */
    private int mCurrentPosition = 0;//当前选择地图索引

    private PlanMapSelectPagerAdapter mMapSelectAdapter;

    /**
     * Read from the cache that the plan list screen writes; when it is null the screen has no
     * pages.
     */
    private List<MemoryMap> mMemoryMapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mMapViewPager is used below, so the views from initViews must be bound by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        mMemoryMapList = CacheMemoryMapUtil.getInstance().getMemoryMapListByLocalCache(this);

        Intent intent = getIntent();
        // MapId must be present as an extra; it picks the page the screen opens on.
        int mapId = (int) intent.getExtras().get("MapId");
        List<Byte> selectRoomsId = (List<Byte>) intent.getExtras().get("SelectRoomsId");
        LogUtils.i(TAG, "onCreate:MapId " + mapId + " , SelectRoomsId: " + selectRoomsId);

        // The incoming ids go into a set, so duplicates collapse.
        Set<Byte> roomSet = new HashSet<Byte>();
        if (selectRoomsId != null) {
            for (int index = 0; index < selectRoomsId.size(); index++) {
                roomSet.add(selectRoomsId.get(index));
            }
        }

        if (mMemoryMapList != null) {
            for (int i = 0; i < mMemoryMapList.size(); i++) {
                MemoryMap memoryMap = mMemoryMapList.get(i);
                // If several maps share the id, the last of them becomes the current page.
                if (mapId == memoryMap.getmMapId()) {
                    mCurrentPosition = i;
                    memoryMap.setmRoomSet(roomSet);
                }
                // The name comes from the first head entry whose id equals the map's id; an empty
                // name falls back to the default map name string.
                List<CleanPlanInfo.MapInfo> mapInfoList = memoryMap.getCleanPlanInfo().getMapList();
                for (int position = 0; position < mapInfoList.size(); position++) {
                    int headId = mapInfoList.get(position).getMapHeadId();
                    if (headId == memoryMap.getmMapId()) {
                        String mapname = mapInfoList.get(position).getMapName();
                        if (TextUtils.isEmpty(mapname)) {
                            memoryMap.setMapName(getString(R.string.home_map_name));
                        } else {
                            memoryMap.setMapName(mapname);
                        }
                        break;
                    }
                }
            }
            LogUtils.e(TAG, "onCreate: mMemoryMapList-->>.mMemoryMapList " + mMemoryMapList.size() + ",  " + mMemoryMapList);
            mMapSelectAdapter = new PlanMapSelectPagerAdapter(this);
            // The adapter receives the starting page together with the list.
            mMapSelectAdapter.setList(mCurrentPosition, mMemoryMapList);
            mMapViewPager.setAdapter(mMapSelectAdapter);

            mMapViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    
                }

                @Override
                public void onPageSelected(int position) {
                    // Swipes and setCurrentItem both end up here, which keeps mCurrentPosition in
                    // step with the page shown.
                    mCurrentPosition = position;
                    updateView();
                    mMapSelectAdapter.clearRoomList(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        // Without cached maps there is no adapter and no page to preselect.
        if (mMapSelectAdapter != null) {
            mMapSelectAdapter.setCurrentMapRoomSet(mCurrentPosition, mapId, selectRoomsId);
        }
        updateView();
        // Jumps to the matched page, or to page 0 if no map matched.
        mMapViewPager.setCurrentItem(mCurrentPosition);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_plan_map_select);

        mMapNameText = findViewById(R.id.map_select_name_text);
        mMapSaveText = findViewById(R.id.plan_map_save_text);
        mMapViewPager = findViewById(R.id.plan_map_view_pager);
        mMapPointLayout = findViewById(R.id.plan_map_point_layout);

        mMapLeftImage = findViewById(R.id.plan_map_left_imageview);
        mMapRightImage = findViewById(R.id.plan_map_right_imageview);
    }

    @Override
    protected void setListeners() {
        mMapSaveText.setOnClickListener(this);
        mMapLeftImage.setOnClickListener(this);
        mMapRightImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.plan_map_save_text) {//保存该地图选中房间列表
            Intent intent = new Intent();
            ArrayList<Byte> list = mMapSelectAdapter == null ? null : mMapSelectAdapter.getRoomSelectList(mCurrentPosition);
            // At least one room must be chosen before saving; with no maps there is none to choose.
            if (list == null || list.size() == 0) {
                RobotToast.getInsance().show(getString(R.string.home_room_at_least));
                return;
            }
            LogUtils.e(TAG, "onClick: " + list);
            intent.putExtra("SelectRoom", list);
            // The caller receives the page index, not the map id.
            intent.putExtra("Position", mCurrentPosition);
            // The caller must check for result code 1 rather than RESULT_OK.
            setResult(1, intent);
            finish();
        } else if (id == R.id.plan_map_left_imageview) {
            mCurrentPosition--;
            // Clamped at the first page: a left tap at index 0 stays at 0.
            if (mCurrentPosition < 0) {
                mCurrentPosition = 0;
            }
            mMapViewPager.setCurrentItem(mCurrentPosition);
        } else if (id == R.id.plan_map_right_imageview) {
            mCurrentPosition++;
            // Clamped at the last page: with 3 maps, a right tap at index 2 stays at 2.
            if (mMemoryMapList != null && mCurrentPosition > mMemoryMapList.size() - 1) {
                mCurrentPosition = mMemoryMapList.size() - 1;
            }
            mMapViewPager.setCurrentItem(mCurrentPosition);
        }
    }

    @Override
    protected void onDestroy() {
        // The pages' map loading tasks end with the screen.
        if (mMapSelectAdapter != null) {
            mMapSelectAdapter.onDestroy();
        }
        super.onDestroy();
    }

    private void updateView() {
        LogUtils.i(TAG, "updateView mMapList : " + mMemoryMapList);
        // With no maps, the header and the dots are left unchanged.
        if (mMemoryMapList == null || mMemoryMapList.isEmpty()) {
            return;
        }
        // mCurrentPosition must be a valid index here; the arrow clamps and the pager callback
        // keep it in range.
        mMapName = mMemoryMapList.get(mCurrentPosition).getMapName();
        mMapNameText.setText(mMapName);
        updatePointLayout();//更新地图选择标记位图片
    }

    /**
     * 更新点View信息
     */
    public void updatePointLayout() {
        // Rebuilt on every call with one dot per map, and the current map's dot drawn with the
        // selected shape.
        mMapPointLayout.removeAllViews();
        int size = mMemoryMapList.size();
        for (int i = 0; i < size; i++) {
            ImageView iv = new ImageView(this);
            // Each dot is a square pointSize wide, with layoutMargin on both sides.
            int pointSize = getResources().getDimensionPixelSize(R.dimen.device_list_point_size);
            int layoutMargin = getResources().getDimensionPixelSize(R.dimen.device_list_layout_margin);
            LinearLayout.LayoutParams layoutParams = null;
            if (i == mCurrentPosition) {
                iv.setLayoutParams(new ViewGroup.LayoutParams(pointSize, pointSize));
                layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pointSize, pointSize));
                iv.setBackgroundResource(R.drawable.shape_tip_selected);
            } else {
                iv.setLayoutParams(new ViewGroup.LayoutParams(pointSize, pointSize));
                layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(pointSize, pointSize));
                iv.setBackgroundResource(R.drawable.shape_tip_no_selected);
            }
            layoutParams.leftMargin = layoutMargin;
            layoutParams.rightMargin = layoutMargin;
            mMapPointLayout.addView(iv, layoutParams);
        }
    }
}
