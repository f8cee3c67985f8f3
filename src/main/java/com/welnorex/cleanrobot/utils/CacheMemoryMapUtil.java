/*
 * Stores a list of saved maps through SerializUtil under the key "memoryMap", reads it back, and
 * turns each map's raw cell grid into a picture. Rendering runs parseMemoryMapList, then
 * createBitmap (cell values to RGBA bytes), then updateBitmap (bytes to an ARGB Bitmap), then
 * ImageCrop (a square cut around the area RobotMapApi reports, also written into MapHeadInfo),
 * then mirrorConvert (a vertical flip). createRoomTexture and createRoomTexture2 draw room names
 * onto a caller's bitmap, converting room coordinates to pixels in two different ways. getInstance
 * returns the one shared instance.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.mivevo.utils.LogUtils;
import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.MapHeadInfo;
import com.caldabex.bean.MemoryMap;
import com.caldabex.common.RobotMapApi;
import com.caldabex.main.GridMap;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.bean.MemoryMapListCache;

import java.util.ArrayList;
import java.util.List;

public class CacheMemoryMapUtil {
    private static final String     TAG = "CacheMemoryMapUtil";

    private CacheMemoryMapUtil(){}

    /**
     * Holder idiom: the instance is built when ClassHolder is first initialized, which happens on
     * the first getInstance call, and the JVM runs that initialization once.
     */
    private static final class ClassHolder{
        private static final CacheMemoryMapUtil CACHEMEMORYMAPUTIL = new CacheMemoryMapUtil();
    }

    public static CacheMemoryMapUtil getInstance(){
        return ClassHolder.CACHEMEMORYMAPUTIL;
    }

    /**
     * Overwrites whatever is stored under "memoryMap", the same key that getMemoryMapByLocalCache
     * and both getMemoryMapListByLocalCache overloads read.
     */
    public void setMemoryMapListLocalCache(Context context, MemoryMapListCache list){
        SerializUtil.serializ(list, context, "memoryMap");
    }

    /**
     * Returns null both when nothing readable is stored and when the stored list is null or empty,
     * so callers never get an empty list from here.
     */
    public List<MemoryMap> getMemoryMapListByLocalCache(Context context){
        MemoryMapListCache cache = getMemoryMapByLocalCache(context);
        if (null == cache)
            return  null;

        List<MemoryMap> list = cache.getList();
        if(null != list && list.size() > 0){
            return list;
        }
        return null;
    }

    /**
     * A stored object of any other type is treated like a missing one and gives null.
     */
    public MemoryMapListCache getMemoryMapByLocalCache(Context context){
        Object object = SerializUtil.derializObject(context, "memoryMap");
        if (null == object)
            return null;

        if (object instanceof MemoryMapListCache){
            return (MemoryMapListCache) object;
        }
        return null;
    }

    /**
     * Unlike the one-argument overload, this rebuilds every entry's name and bitmap through
     * parseMemoryMapList. It returns the cache even when the list is null or empty.
     */
    public MemoryMapListCache getMemoryMapListByLocalCache(Context context, RobotMapApi mapApi){
        Object object = SerializUtil.derializObject(context, "memoryMap");
        if (null == object)
            return null;

        if (object instanceof MemoryMapListCache){
            MemoryMapListCache list = (MemoryMapListCache) object;
            list.setList(parseMemoryMapList(context, list.getList(), mapApi));
            return list;
        }
        return null;
    }

    /**
     * Edits each MemoryMap in place and returns the same list. Every entry needs a non-null
     * CleanPlanInfo with a non-null map list. The name comes from the first plan entry whose head
     * id equals the entry's map id, and it stays unchanged if none matches.
     */
    public List<MemoryMap> parseMemoryMapList(Context context, List<MemoryMap> list, RobotMapApi mapApi){
        if (null == list || list.size() <= 0)
            return list;

        for(MemoryMap memory : list){

            CleanPlanInfo planInfo = memory.getCleanPlanInfo();
            List<CleanPlanInfo.MapInfo> mapList = planInfo.getMapList();

            for (CleanPlanInfo.MapInfo mapInfo : mapList){
                if (mapInfo.getMapHeadId() == memory.getmMapId()){
                    memory.setMapName(mapInfo.getMapName());
                    break;
                }
            }

            MapHeadInfo headInfo = memory.getMapHeadInfo();
            // Null when sizeX or sizeY is 0, or when the square crop does not fit the map; the map
            // then has no picture.
            Bitmap bitmap = createBitmap(headInfo);
            // When getValidArea gives null, the full uncropped bitmap is kept. Otherwise xy holds
            // centre x, centre y, width and height for the crop.
            int[] xy = mapApi.getValidArea(headInfo);
            if (null != xy)
                bitmap = ImageCrop(xy, bitmap, true, headInfo);
            // The flip runs after cropping, so the crop rectangle stored in MapHeadInfo is in
            // unflipped coordinates.
            if (null != bitmap)
                bitmap = mirrorConvert(bitmap);
            memory.setBitmap(bitmap);
        }

        return list;
    }

    /**
     * Turns each signed cell byte into four colour bytes. A value of 60 and up picks
     * ROOM_COLOR[(v-60) % length], and 10–59 picks ROOM_COLOR[(v-10) % length], so 63 and 13 both
     * give index 3 when the table has more than three entries. Values 1 or 2, 0 and (byte)255
     * (that is, -1) each get a fixed colour. Any other value, including other negatives, stays
     * all-zero, which is a fully transparent pixel.
     */
    private Bitmap createBitmap(MapHeadInfo mapHeadInfo){
        byte[] data = mapHeadInfo.getMap();
        byte[] colorData = new byte[data.length * 4];
        for (int i=0; i<data.length; i++)
        {
            if (data[i] >= 60) {
                setColorData(colorData, i, GridMap.ROOM_COLOR[(data[i] - 60) % GridMap.ROOM_COLOR.length]);
            }else if (data[i] >= 10) {
                int j = (data[i] - 10);
                if (data[i] >= 60){
                    j = (data[i] - 60);
                }
                setColorData(colorData, i, GridMap.ROOM_COLOR[(j) % GridMap.ROOM_COLOR.length]);
            }else if (data[i] == 1 || data[i] == 2) {
                setColorData(colorData, i, 0xffa2def1);
            } else if (data[i] == 0) {
                setColorData(colorData, i, 0xffe2e3e5);
            } else if (data[i] == (byte) 255) {
                setColorData(colorData, i, 0xff666666);
            }
        }
        // getMap() must hold at least sizeX*sizeY cells, since updateBitmap reads four bytes per
        // pixel from colorData.
        return updateBitmap(mapHeadInfo.getSizeX(), mapHeadInfo.getSizeY(),
                colorData );
    }

    /**
     * Splits an ARGB int into bytes in R, G, B, A order, so 0xffa2def1 becomes a2, de, f1, ff.
     * updateBitmap packs them back in that same order.
     */
    private void setColorData(byte []colorData,int i, int color) {
        int offset = i * 4;
        colorData[offset] = (byte) (color >> 16);
        colorData[offset + 1] = (byte) (color >> 8);
        colorData[offset + 2] = (byte) color;
        colorData[offset + 3] = (byte) (color >> 24);
    }

    /**
     * 将RGBA字节数据生成Bitmap
     */
    private Bitmap updateBitmap( int sx,int sy,byte[] data)
    {
        if (sx == 0 || sy == 0){
            LogUtils.i(TAG, "sx == 0 or sy == 0");
            return null;
        }

        LogUtils.i(TAG, "createBitmap " + " sx: " + sx + " , sy: " + sy);
        Bitmap bitmap = Bitmap.createBitmap(sx, sy, Bitmap.Config.ARGB_8888);
        int []pixels = new int[sx*sy];
        for (int i=0; i<pixels.length; i++)
        {
            int offset = i* 4;
            int r = (data[offset] & 0xff);
            int g = (data[offset+1] & 0xff);
            int b = (data[offset+2] & 0xff);
            int a = (data[offset+3] &0xff);
            // The & 0xff above stops sign extension, so a stored byte 0xff comes back as 255 and
            // not -1 before it is shifted into place.
            pixels[i] = (a<<24) | (r<<16) | ( g<<8)| b;
        }
        if (!bitmap.isRecycled())
            bitmap.setPixels(pixels, 0, sx, 0, 0, sx, sy);
        return bitmap;
    }

    /**
     * A y scale of -1 flips the image top to bottom. The result is a new bitmap of the same size,
     * and the source is not recycled.
     */
    private Bitmap mirrorConvert(Bitmap srcBmp){
        Matrix matrix = new Matrix();
        matrix.setScale(1f, -1f);
        return Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(),
                srcBmp.getHeight(), matrix, true);
    }


    /**
     * Cuts a square centred on (xy[0], xy[1]). Its side is the larger of width and height, capped
     * at the bitmap's size in that direction. Example: xy {100, 80, 120, 60} on a 200×150 bitmap
     * gives side 120 and start (40, 20), which fits since 160 ≤ 200 and 140 ≤ 150.
     */
    private Bitmap ImageCrop(int[] xy, Bitmap bitmap, boolean isRecycled ,MapHeadInfo mapHeadInfo){
        if(bitmap == null)
        {
            return null;
        }
        Bitmap resizeBitmap = null;

        int center_X = xy[0];
        int center_Y = xy[1];
        int width = xy[2];
        int height = xy[3];

        LogUtils.e(TAG, "ImageCrop: " + center_X + " , " + center_Y);
        int start_x = 0;
        int start_y = 0;
        int final_width = 0;
        int final_height = 0;
        if(width > height){
            final_width = ((width > bitmap.getWidth()) ? bitmap.getWidth() : width);

            start_x = center_X - (final_width / 2);
            start_y = center_Y - (final_width / 2);
            final_height = final_width;
        }else{
            final_height = ((height > bitmap.getHeight()) ? bitmap.getHeight() : height);

            start_x = center_X - (final_height / 2);
            start_y = center_Y - (final_height / 2);
            final_width = final_height;
        }

        // Past any edge, null is returned before headInfo or the source is touched.
        if(start_x < 0 || start_x + final_width > bitmap.getWidth())
        {
            return null;
        }
        if(start_y < 0 || start_y + final_height > bitmap.getHeight())
        {
            return null;
        }
        try {
            resizeBitmap = Bitmap.createBitmap(bitmap, start_x, start_y, final_width, final_height, null, false);
        }catch (Exception e){
           e.printStackTrace();
        }

        // Records the crop origin, the requested centre and the square side, given as both width
        // and height, on the MapHeadInfo that the caller passed in.
        mapHeadInfo.finalX = start_x;
        mapHeadInfo.finalY = start_y;
        mapHeadInfo.center_x = xy[0];
        mapHeadInfo.center_y = xy[1];
        mapHeadInfo.setWidth(final_width);
        mapHeadInfo.setHeght(final_width);
        // Bitmap.createBitmap may return the source itself when the cut covers all of it. So the
        // source is recycled only when it is a different object, and only when the caller asked
        // for that.
        if(isRecycled &&!bitmap.equals(resizeBitmap) &&!bitmap.isRecycled()){
            bitmap.recycle();
        }
        return resizeBitmap;
    }

    /**
     * Places each room at x = (roomX - xCloud) / mapScale and y = (height - roomY) / mapScale, so
     * y is flipped. For example, roomX 5, xCloud 1 and mapScale 0.05 give x 80, and roomY 2 with
     * height 6 gives y 80. Drawing changes surfaceBitmap itself, which must be mutable for Canvas.
     */
    public void createRoomTexture(CleanPlanInfo planInfo, Context context, Bitmap surfaceBitmap, float mapScale, float xCloud, float yCloud, float height){
        if (null == planInfo){
            LogUtils.e(TAG, "createRoomTexture planInfo -> null");
            return;
        }

        List<CleanPlanInfo.CleanRoom> roomList = planInfo.getCleanRoomList();

        LogUtils.i(TAG,"createRoomTexture :  ,roomList = " + roomList);
        if (null == roomList){
            return;
        }
        //绘制房间名称
        for (int i = 0; i<roomList.size(); i++){
            CleanPlanInfo.CleanRoom room = roomList.get(i);

            String name = room.getCleanName();
            int x = (int) ((room.getX() - xCloud) / mapScale);
            int y = (int) ((height - room.getY()) / mapScale);

            LogUtils.i(TAG,"updateCleanPlan -> i : " + i + ", name : " + name);
            createRoomBitmap(context, surfaceBitmap, name, x, y);
        }
    }

    /**
     * Works like createRoomTexture, but subtracts minMaxXY[0] and minMaxXY[1], divides by the map
     * resolution and does not flip y. Room (3, 2) with minimum (1, 1) and resolution 0.05 gives
     * pixel (40, 20).
     */
    public void createRoomTexture2(CleanPlanInfo planInfo, Context context, Bitmap surfaceBitmap, MapHeadInfo mapHeadInfo, int[] minMaxXY){
        if (null == planInfo){
            LogUtils.e(TAG, "createRoomTexture planInfo -> null");
            return;
        }


        List<CleanPlanInfo.CleanRoom> roomList = planInfo.getCleanRoomList();

        LogUtils.i(TAG,"createRoomTexture :  ,roomList = " + roomList);
        if (null == roomList){
            return;
        }
        //绘制房间名称
        for (int i = 0; i<roomList.size(); i++){
            CleanPlanInfo.CleanRoom room = roomList.get(i);

            String name = room.getCleanName();
            int x = (int) ((room.getX() - minMaxXY[0]) / mapHeadInfo.getResolution());
            int y = (int) ((room.getY() - minMaxXY[1]) / mapHeadInfo.getResolution());

            LogUtils.i(TAG,"updateCleanPlan -> i : " + i + ", name : " + name);
            createRoomBitmap(context, surfaceBitmap, name, x, y);
        }
    }


    /**
     * 在Bitmap指定位置渲染房间名字
     *
     * @param context
     * @param roomBitIcon
     */
    private void createRoomBitmap(Context context, Bitmap roomBitIcon, String text, int x, int y) {
        // Text size is 12% of the room_item_height_map_manage dimension, so 100 px gives 12 px
        // text.
        int textIconWidth = context.getResources().getDimensionPixelSize(R.dimen.room_item_height_map_manage);

        int iconSpacing = context.getResources().getDimensionPixelSize(R.dimen.room_item_padding_map_manage);
        int mapTextSize = (int) (textIconWidth * 0.12f);

        // 准备Paint
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        mPaint.setTextSize(mapTextSize);
        mPaint.setColor(0xFF514E4E);

        int textWidth = Math.round(mPaint.measureText(text));
        // 在传入的Bitmap上绘制名称
        Canvas canvas = new Canvas(roomBitIcon);
        // 水平方向的偏移量
        int locationX = (iconSpacing + textWidth - textWidth) / 2;
        // 居中绘制的最高位置
        int locationY = (textIconWidth - mapTextSize) / 2;

        // textWidth cancels out of locationX, so the text starts a quarter of iconSpacing left of
        // x, with its baseline at y. A spacing of 20 px gives locationX 10 and a 5 px shift. Empty
        // or null names are not drawn.
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, x - locationX / 2, y, mPaint);
        }

        canvas.save();
        canvas.restore();
    }

    /**
     * Enlarges the bitmap 50 times, painting each source pixel as a 50×50 block on a white
     * background. A 4×3 source becomes 200×150, and pixel (1, 2) fills columns 50–99 of rows
     * 100–149. The buffer holds width*height*2500 ints.
     */
    private Bitmap createBitmap2(Bitmap srcBmp){
        List<Point> points = new ArrayList<>();
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        int []pixels = new int[width * height];
        int index = 0;
        for (int h = 0; h < height; h++){
            for (int w = 0; w < width; w++){
                pixels[index] = srcBmp.getPixel(w, h);
                points.add(new Point(w, h, pixels[index]));
                index++;
            }
        }

        int scale = 50;
        int newWidth = width * scale;
        int newHeight = height * scale;
        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        int length = newWidth * (height * scale);
        pixels = new int[length];
        for (int i = 0; i < pixels.length; i++){
            pixels[i] = 0xFFFFFFFF;
        }

        for (Point point : points){
            for (int h = 0; h < scale; h++){
                for (int w = 0; w < scale; w++){
                    // The row is y*scale + w and the column is x*scale + h. Both loops run to the
                    // same scale, so together they cover the whole block.
                    pixels[(point.getY() * scale + w) * (width * scale) + (point.getX() * scale + h)] = point.getPix();
                }
            }
        }
        newBitmap.setPixels(pixels, 0, newWidth, 0, 0, newWidth, newHeight);

        LogUtils.e(TAG, "createBitmap: " + newBitmap);
        Matrix matrix = new Matrix();
        return Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(),
                newBitmap.getHeight(), matrix, true);
    }

    /**
     * Holds one source pixel's position and its ARGB colour for createBitmap2.
     */
    public class Point{
        private int x;
        private int y;
        private int pix;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getPix() {
            return pix;
        }

        public void setPix(int pix) {
            this.pix = pix;
        }

        public Point(int x, int y, int pix){
            this.x = x;
            this.y = y;
            this.pix = pix;
        }

    }

}
