/*
 * Pages through stored maps, each page holding a GlobalView that draws one map and lets the user
 * pick rooms for a cleaning plan. setList must run before pages are built: it replaces the map
 * list and creates one room-selection set per map, pre-filled only for the given position.
 * instantiateItem inflates a page, and initMap attaches a fresh GlobalView, registers it under its
 * map head id, loads it in the background and wires its room taps into that page's set.
 * getRoomSelectList copies a page's selection out, and clearRoomList pushes one stored selection
 * back into the matching live view.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mivevo.utils.LogUtils;
import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.MapHeadInfo;
import com.caldabex.bean.MemoryMap;
import com.caldabex.common.RobotMapApi;
import com.caldabex.glview.GlobalView;
import com.welnorex.cleanrobot.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanMapSelectPagerAdapter extends PagerAdapter {
    private static final String TAG = "PlanMapSelectAdapter";
    private List<MemoryMap> mList;
    /**
     * One set per map, in list order; room taps on page i add to or remove from entry i.
     */
    private List<Set<Byte>> mRoomSetList;
    private Set<Byte> mRoomSet;
    private int mMapId;
    private int mPosition;

    /**
     * Keyed by the map head id of each built page, so clearRoomList can reach the live views;
     * destroyItem removes entries by value.
     */
    private Map<Integer, GlobalView> mGlobalViewMap;
    /**
     * Holds every page's loading task so onDestroy can stop all of them at once.
     */
    private CompositeDisposable mDisposables;
    RobotMapApi mRobotMapApi;
    private LayoutInflater mInflater;
    private Context mContext;


    public PlanMapSelectPagerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mRoomSet = new HashSet<>();
        mRoomSetList = new ArrayList<>();
        mGlobalViewMap = new HashMap<>();
        mDisposables = new CompositeDisposable();
    }

    public void setList(int position, List<MemoryMap> list) {
        mList = list;
        mRoomSetList.clear();

        // Only the map at position gets a copy of its stored rooms; every other map starts with an
        // empty set, and a position outside the list leaves all sets empty.
        for (int i = 0; i < mList.size(); i++) {
            Set<Byte> set = new HashSet<>();
            Set<Byte> roomSet = null;
            if (i == position) {
                roomSet = mList.get(position).getmRoomSet();
            }

            LogUtils.e(TAG, "initMap: 11 setList  ---- " + roomSet + " , " + position);
            if (roomSet != null) {
                for (Byte b : roomSet) {
                    set.add(b);
                }
            }

            mRoomSetList.add(set);
        }
        LogUtils.i(TAG, "initMap setList: " + mRoomSetList);
    }

    public void setCurrentMapRoomSet(int position, int mapId, List<Byte> roomSet) {
        LogUtils.e(TAG, "setCurrentMapRoomSet: " + roomSet + " ,mapId " + mapId);
        // Null or empty input returns early and keeps the previous room set, map id and position.
        if (roomSet == null || roomSet.size() < 1) {
            return;
        }

        mRoomSet.clear();
        for (int i = 0; i < roomSet.size(); i++) {
            mRoomSet.add(roomSet.get(i));
        }

        mMapId = mapId;
        mPosition = position;
    }

    public void clearRoomList(int position) {
        // Returns early until setList has built the per-map sets; after that, position must be a
        // valid index.
        if (mRoomSetList.size() < 1) {
            return;
        }
        mList.get(position).getmMapId();

        LogUtils.e(TAG, "clearRoomList: --- mRoomSetList " + mRoomSetList);

        LogUtils.e(TAG, "clearRoomList: --------------position " + position + " ,mMapId  " + mMapId);
        for (Integer id : mGlobalViewMap.keySet()) {
            LogUtils.e(TAG, "clearRoomList: " + id);
            // Only the view registered under mMapId (0 until setCurrentMapRoomSet runs) receives
            // position's stored selection; every other live view has its selection reset. With
            // mMapId 3 and views for ids 3 and 5, view 3 shows mRoomSetList[position] and view 5
            // is cleared.
            if (id == mMapId) {
                mGlobalViewMap.get(id).setMapSelectRoom(mRoomSetList.get(position));
            } else {
                mGlobalViewMap.get(id).resetSelectRoom();
            }
        }
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // The page's map view leaves the map of views, and its loading task ends with it.
        FrameLayout frameLayout = view.findViewById(R.id.map_select_layout);
        mGlobalViewMap.values().remove(frameLayout.getChildAt(0));
        if (frameLayout.getTag() != null) {
            mDisposables.remove((Disposable) frameLayout.getTag());
        }
        ((ViewPager) container).removeView(view);
    }

    /**
     * Ends the pages' loading tasks when the screen closes.
     */
    public void onDestroy() {
        mDisposables.dispose();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
        // so pages are destroyed and rebuilt with new views and selections from mRoomSetList.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.d(TAG, "instantiateItem position : " + position);
        // A position past the list or a null entry returns null without adding any view to the
        // container.
        if (mList == null || mList.size() == 0 || position >= mList.size()) {
            LogUtils.e(TAG, "mList : " + mList);
            return null;
        }
        MemoryMap info = mList.get(position);
        if (info == null) {
            LogUtils.i(TAG, "info is null");
            return null;
        }
        RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.plan_map_select_list_item, null);
        FrameLayout frameLayout = view.findViewById(R.id.map_select_layout);
        initMap(frameLayout, position, info.getMapHeadInfo(), info.getCleanPlanInfo());

        container.addView(view);
        return view;

    }

    private void initMap(FrameLayout frameLayout, final int position, final MapHeadInfo info, final CleanPlanInfo planInfo) {
        // A new RobotMapApi replaces the field on every page build.
        mRobotMapApi = new RobotMapApi();
        // Without a map head the frame stays as inflated, and no view, task or room listener is
        // registered for this page.
        if (info == null) {
            return;
        }
        final GlobalView globalView = new GlobalView(mContext);
        if (frameLayout.getChildCount() != 0) {
            frameLayout.removeAllViews();
        }
        frameLayout.addView(globalView);
        // Two maps sharing a head id overwrite each other here, leaving only the later view
        // reachable from clearRoomList.
        mGlobalViewMap.put(info.getMapHeadId(), globalView);

        // Relies on setList having created an entry for this position; this same set object is
        // handed to the view inside the background task.
        final Set<Byte> roomSet = mRoomSetList.get(position);
        LogUtils.e(TAG, "initMap: 333   ---- roomSet: " + roomSet);
        // Loads the map, plan and selection on an io thread. After a 2000 ms sleep, the main
        // thread clears the background and calls reLocation(), unless the page or screen has
        // closed and disposed the task.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                globalView.setCleanMode(28);
                globalView.updateGlobalMap(info);
                globalView.updateCleanPlan(planInfo);

                globalView.setMapSelectRoom(roomSet);
                globalView.requestRender();
                sleepCurrentThread(2000);

                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                globalView.setBackground(null);
                globalView.reLocation();
            }
        });
        // Stored both in the composite and on the frame tag so destroyItem can remove just this
        // page's task.
        mDisposables.add(disposable);
        frameLayout.setTag(disposable);


        LogUtils.e(TAG, "initMap: ------------------ " + roomSet);
        // Room taps edit mRoomSetList[position] directly, which is the same set handed to the view
        // above as long as setList has not replaced the sets since.
        globalView.setRoomListener(new GlobalView.RoomListener() {
            @Override
            public void setSelect(byte roomId, boolean select) {
                LogUtils.e(TAG, "setSelect:  roomId " + roomId + " , select； " + select);
                if (select) {
                    mRoomSetList.get(position).add(roomId);

                    LogUtils.e(TAG, "setSelect: true " + String.valueOf(roomSet));
                } else {
                    mRoomSetList.get(position).remove(roomId);
                }
            }

            @Override
            public void clickRoomRect(int[] rect, byte roomId, int roomStatus) {

            }

            @Override
            public void setModeStatus(int status) {

            }
        });

        LogUtils.i(TAG, "initMap: mRoomSetList " + mRoomSetList);
    }


    /**
     * Returns a new list, so later taps do not change it. It returns null before setList, and its
     * order follows HashSet iteration, not tap order.
     */
    public ArrayList<Byte> getRoomSelectList(int position) {
        LogUtils.e(TAG, "getRoomSelectList:11 ---  postion " + position + " ," + mRoomSetList);
        if (mRoomSetList.size() < 1) {
            return null;
        }
        ArrayList<Byte> list = new ArrayList<>();

        for (Byte b : mRoomSetList.get(position)
                ) {
            list.add(b);
        }
        return list;
    }

    /**
     * An interrupt ends the sleep early and is only printed, so the task still goes on to emit.
     */
    private void sleepCurrentThread(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
