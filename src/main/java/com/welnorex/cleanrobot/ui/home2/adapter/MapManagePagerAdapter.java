/*
 * Builds the pages of a map-management pager, one page per saved memory map. Each page stacks two
 * images: the map bitmap cropped to 800 by 800, and a transparent 800 by 800 overlay with the
 * names of the plan's rooms. Room positions are converted from map coordinates using the map
 * head's minimums, resolution, offsets and width. The bitmap work is posted to the image view so
 * it runs after the page is added, and every page is rebuilt when the pager refreshes because each
 * item reports POSITION_NONE.
 */
package com.welnorex.cleanrobot.ui.home2.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivevo.utils.LogUtils;
import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.MapHeadInfo;
import com.caldabex.bean.MemoryMap;
import com.welnorex.cleanrobot.R;

import java.util.List;

public class MapManagePagerAdapter extends PagerAdapter {
    private static final String TAG = "MapManagePagerAdapter";
    private List<MemoryMap> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    public MapManagePagerAdapter(Context context, List<MemoryMap> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so changed maps or room names show up.
        return POSITION_NONE;
    }

    public Object instantiateItem(final ViewGroup container,
                                  final int position) {
        LogUtils.d(TAG, "instantiateItem position : " + position);
        if (mList == null || mList.size() == 0 || position >= mList.size()) {
            LogUtils.e(TAG, "mList : " + mList);
            return null;
        }
        final MemoryMap memoryMap = mList.get(position);
        if (memoryMap == null) {
            LogUtils.i(TAG, "info is null");
            return null;
        }
        final RelativeLayout layout = (RelativeLayout) mInflater
                .inflate(R.layout.map_manage_list_item, null);
        final ImageView mapImage = (ImageView) layout.findViewById(
                R.id.item_map_image);
        final ImageView mapImageText = (ImageView) layout.findViewById(
                R.id.item_map_image_Text);

        final Bitmap bitmap = memoryMap.getBitmap();
        final MapHeadInfo info = memoryMap.getMapHeadInfo();
        if (bitmap != null) {
            // Posted so the scaling and text drawing run later on the UI thread, after the page
            // has been returned and added to the container.
            mapImage.post(new Runnable() {
                @Override
                public void run() {
                    int bitmapW = bitmap.getWidth();
                    int bitmapH = bitmap.getHeight();
                    float ratio = 800f / (float) bitmapW;
                    // extractThumbnail scales the map to cover 800 by 800 and crops the centre, so
                    // a non-square map loses part of its longer side.
                    Bitmap newBitmap = scaleBitmap(bitmap, 800, 800);
                    mapImage.setAdjustViewBounds(true);
                    mapImage.setImageBitmap(newBitmap);

                    //画所有房间，填进去房间名，显示在这张图上
                    Bitmap overlay = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
                    // The overlay is the same 800 by 800 as the map image, so room positions are
                    // computed directly in that pixel space.
                    createRoomTexture(memoryMap.getCleanPlanInfo(), layout.getContext().getApplicationContext(),
                            overlay, info.getResolution(), info.getMinX(),
                            info.finalX, info.finalY, ratio, info);
                    Bitmap scaledOverlay = stretchBitmap(overlay, 800, 800);
                    mapImageText.setImageBitmap(scaledOverlay);

                }
            });
        }

        container.addView(layout);
        return layout;
    }

    public List<MemoryMap> getMList() {
        return mList;
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /**
     * Scales width and height independently, so the aspect ratio can change; for example, a 400 by
     * 200 source stretched to 800 by 800 gets factors 2 and 4.
     */
    private Bitmap stretchBitmap(Bitmap bitmap, int width, int height) {
        float scaleWidth = 0;
        float scaleHeight = 0;
        // 原图大小
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        scaleWidth = (float) width / bitmapWidth;
        scaleHeight = (float) height / bitmapHeight;
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, (int)bitmapWidth, (int)bitmapHeight,
                matrix, true);
    }

    /**
     * Does nothing without a plan, and a null room list draws no names.
     */
    public void createRoomTexture(CleanPlanInfo planInfo, Context context,
                                  Bitmap overlay, float resolution, float minX, float finalX,
                                  float finalY, float ratio, MapHeadInfo headInfo) {
        if (planInfo == null) {
            LogUtils.e(TAG, "createRoomTexture planInfo -> null");
            return;
        }
        List<CleanPlanInfo.CleanRoom> roomList = planInfo.getCleanRoomList();

        LogUtils.i(TAG, "createRoomTexture :  ,roomList = " + roomList);
        if (roomList != null) {
            for (int i = 0; i < roomList.size(); i++) {
                CleanPlanInfo.CleanRoom room = roomList.get(i);
                String roomStr = room.getCleanName();
                // Converts map units to grid cells by subtracting minX and dividing by resolution,
                // subtracts finalX, then scales by 800 over the head width; e.g. room x 5, minX 0,
                // resolution 0.05, finalX 20 and width 400 give (100 - 20) * 2 = 160.
                int x = (int) (1.0f * ((room.getX() - minX) / resolution - finalX * 1.0f) * 800f / headInfo.getWidth());
                // The y axis is flipped by subtracting the cell row from the head width, then
                // finalY is added; e.g. room y 5, minY 0, resolution 0.05, finalY 0 and width 400
                // give (400 - 100) * 2 = 600, so a larger map y lands higher on the image.
                int y = (int) (1.0f * (headInfo.getWidth() - (room.getY() - headInfo.getMinY()) / resolution
                        + finalY * 1.0f) * 800f / headInfo.getWidth());
                createRoomBitmap(context, overlay, roomStr, x, y, ratio);
            }
        }

    }

    private void createRoomBitmap(Context context, Bitmap bitmap, String text, int x, int y, float ratio) {
        final Resources res = context.getResources();
        final int defaultHeight = res.getDimensionPixelSize(R.dimen.room_item_height_map_manage);
        final int paddingRight = res.getDimensionPixelSize(R.dimen.room_item_padding_map_manage);
        final float scale = 0.4f;
        // Text size is 40 percent of the room item height dimension.
        final int textSize = (int) (defaultHeight * scale);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFF514E4E);

        final int textWidth = Math.round(textPaint.measureText(text));
        Canvas canvas = new Canvas(bitmap);

        // The text width cancels out, so width is paddingRight / 2 and the text starts
        // paddingRight / 4 pixels left of x; a padding of 20 gives a shift of 5.
        int width = (paddingRight + textWidth - textWidth) / 2;
        if (!TextUtils.isEmpty(text)) {
            // y is used as the text baseline, and empty or null names are skipped.
            canvas.drawText(text, x - width / 2, y, textPaint);
        }

        canvas.save();
        canvas.restore();
    }
}
