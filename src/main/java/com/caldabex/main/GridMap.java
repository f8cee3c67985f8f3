/*
 * Turns an occupancy grid with room ids into one RGBA texture, drawn as a single quad in GL units.
 * update stores the grid, copies of the room, selection and chain lists, and the quad corners,
 * then sets a dirty flag. drawMap calls createTexture every frame on the GL thread, which rebuilds
 * the bitmap and texture only when that flag was set. The synchronized methods keep the stored
 * fields consistent between the two threads, while the GL upload itself happens outside the lock.
 */
package com.caldabex.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.caldabex.bean.CleanPlanInfo;
import com.caldabex.bean.CleanRoomChain;
import com.caldabex.glview.GlobalView;
import com.mivevo.main.BaseMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The grid of the map as one texture: each cell coloured by its value, rooms in ROOM_COLOR,
 * selected rooms highlighted, disabled rooms grey, door points of the room chains and the room
 * names on top. The texture is rebuilt on the GL thread after a change.
 */
public class GridMap extends BaseMap {

    /**
     * Room colours; room cell value v (10..59, or 60..109 for the same room) takes index
     * (v - 10) or (v - 60) modulo the length.
     */
    public static final int[] ROOM_COLOR = {
            0xffffc993, 0xff9fd6a4, 0xff9fc3f0, 0xfff7a8b8, 0xffc7b3ea, 0xfff2dd8c, 0xff8fd9d3, 0xffe9b99a,
            0xffb5d98a, 0xffa6b8e8, 0xfff0b3de, 0xffd6c7a1, 0xff9ed0e6, 0xffe8a3a3, 0xffbfe3b4, 0xffd9b8f2,
    };
    /**
     * A selected room overrides its palette colour, and selection wins over disabled.
     */
    private static final int SELECTED_COLOR = 0xff3f8ee8;
    private static final int DISABLED_COLOR = 0xffc4c4c4;
    private static final int DOOR_COLOR = 0xff514e4e;
    private static final int SHARED_DOOR_COLOR = 0xffe84c3d;
    private static final int TEXT_COLOR = 0xff514e4e;
    /** The texture is at most this many pixels on a side; each cell takes a whole pixel block. */
    private static final int MAX_SIZE = 2048;
    /**
     * Example: a 400 by 300 grid gives 2048 / 400 = 5 pixels per cell and a 2000 by 1500 bitmap. A
     * 100 by 80 grid gives 20, which is capped to 8. A grid wider than 2048 cells still gets 1.
     */
    private static final int MAX_CELL_PIXELS = 8;

    private int mSizeX, mSizeY;
    private float mMinX, mMinY;
    /**
     * One byte per cell, indexed x + y * sizeX with row 0 at minY. The caller's array is kept, not
     * copied.
     */
    private byte[] mGrid;
    private List<CleanPlanInfo.CleanRoom> mRooms;
    /**
     * Room ids, compared against cell values after values of 60 and up are mapped down by 50.
     */
    private Set<Byte> mSelected = new HashSet<>();
    private List<CleanRoomChain.ChainPoint> mChain;
    /**
     * Set under the lock by update, clear and invalidate, and read and reset by createTexture.
     */
    private boolean mDirty;

    public GridMap(Context context) {
        super(context);
    }

    /**
     * Takes a new grid and what is drawn on it; the texture follows on the next frame.
     */
    public synchronized void update(int sizeX, int sizeY, float minX, float minY, float resolution, byte[] grid,
                                    List<CleanPlanInfo.CleanRoom> rooms, Set<Byte> selected,
                                    List<CleanRoomChain.ChainPoint> chain) {
        mSizeX = sizeX;
        mSizeY = sizeY;
        mMinX = minX;
        mMinY = minY;
        mResolution = resolution;
        mGrid = grid;
        // The lists and the set are copied, so the caller may change its own afterwards without
        // affecting the next rebuild.
        mRooms = rooms == null ? null : new ArrayList<>(rooms);
        mSelected = selected == null ? new HashSet<Byte>() : new HashSet<>(selected);
        mChain = chain == null ? null : new ArrayList<>(chain);
        float unit = GlobalView.mScreenResolution;
        // Cells from the origin times GL units per cell. With minX -5 m, 0.05 m per cell and
        // mScreenResolution 2, left is -200, and a grid 400 cells wide gives right 600.
        float left = minX / resolution * unit;
        float bottom = minY / resolution * unit;
        float right = left + sizeX * unit;
        float top = bottom + sizeY * unit;
        float[] position = {left, bottom, left, top, right, bottom, right, top};
        System.arraycopy(position, 0, mPosition, 0, 8);
        // A v of 1 pairs with the bottom corners, which is the end of the bitmap where
        // createBitmap puts grid row 0.
        float[] coordinate = {0, 1, 0, 0, 1, 1, 1, 0};
        System.arraycopy(coordinate, 0, mCoordinate, 0, 8);
        mPositionBuffer.put(mPosition, 0, 8).position(0);
        mCoordinateBuffer.put(mCoordinate, 0, 8).position(0);
        // With an empty or missing grid, the quad is still set but stays hidden.
        mVisible = grid != null && sizeX > 0 && sizeY > 0;
        mDirty = true;
    }

    public float getResolution() {
        return mResolution;
    }

    public synchronized void clear() {
        mGrid = null;
        mVisible = false;
        mDirty = true;
    }

    /**
     * The colour of one cell value; 0 when the cell is not drawn.
     */
    public static int cellColor(byte value) {
        if (value >= 10) {
            // Values of 60 and up share colours with their room: 65 and 15 both take index 5.
            int index = value >= 60 ? value - 60 : value - 10;
            return ROOM_COLOR[index % ROOM_COLOR.length];
        } else if (value == 1 || value == 2) {
            return 0xffa2def1;
        } else if (value == 0) {
            return 0xffe2e3e5;
        } else if (value == -1) {
            return 0xff666666;
        }
        // Any other value, including 3 to 9 and anything below -1, gives 0, a fully transparent
        // pixel.
        return 0;
    }

    /**
     * The grid as a bitmap, row 0 at the top (maxY), cellPixels pixels per cell.
     */
    synchronized Bitmap createBitmap() {
        // The length check keeps the index x + y * sizeX inside the array.
        if (mGrid == null || mSizeX <= 0 || mSizeY <= 0 || mGrid.length < mSizeX * mSizeY) {
            return null;
        }
        int cell = Math.max(1, Math.min(MAX_CELL_PIXELS, MAX_SIZE / Math.max(mSizeX, mSizeY)));
        Set<Byte> disabled = new HashSet<>();
        if (mRooms != null) {
            for (CleanPlanInfo.CleanRoom room : mRooms) {
                if (!room.isEnable()) {
                    disabled.add(room.getRoomId());
                }
            }
        }
        int[] pixels = new int[mSizeX * mSizeY];
        for (int y = 0; y < mSizeY; y++) {
            for (int x = 0; x < mSizeX; x++) {
                byte value = mGrid[x + y * mSizeX];
                // A value of 65 becomes room id 15, the id used in the selected and disabled sets.
                byte room = (byte) (value >= 60 ? value - 50 : value);
                int color = cellColor(value);
                if (value >= 10 && mSelected.contains(room)) {
                    color = SELECTED_COLOR;
                } else if (value >= 10 && disabled.contains(room)) {
                    color = DISABLED_COLOR;
                }
                // Rows are flipped: grid row 0, at minY, lands in the last bitmap row.
                pixels[x + (mSizeY - 1 - y) * mSizeX] = color;
            }
        }
        Bitmap small = Bitmap.createBitmap(pixels, mSizeX, mSizeY, Bitmap.Config.ARGB_8888);
        // Scaled without filtering, so each cell stays one solid block of cell by cell pixels.
        Bitmap bitmap = Bitmap.createScaledBitmap(small, mSizeX * cell, mSizeY * cell, false);
        if (bitmap != small) {
            small.recycle();
        }
        // A Canvas needs a mutable bitmap, and the scaled one is not guaranteed to be mutable.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mChain != null) {
            for (CleanRoomChain.ChainPoint point : mChain) {
                // Chain points with value -1 are not drawn. Value -2 takes the shared door colour
                // and any other value the door colour, each drawn as a circle with a radius of one
                // cell.
                if (point.getValue() == -1) {
                    continue;
                }
                paint.setColor(point.getValue() == -2 ? SHARED_DOOR_COLOR : DOOR_COLOR);
                canvas.drawCircle(pixelX(point.getX(), cell), pixelY(point.getY(), cell), cell, paint);
            }
        }
        if (mRooms != null) {
            paint.setColor(TEXT_COLOR);
            // Text grows with the cell size, four cells high but never under 10 pixels.
            paint.setTextSize(Math.max(10, cell * 4));
            paint.setTextAlign(Paint.Align.CENTER);
            for (CleanPlanInfo.CleanRoom room : mRooms) {
                if (!TextUtils.isEmpty(room.getCleanName())) {
                    canvas.drawText(room.getCleanName(), pixelX(room.getX(), cell), pixelY(room.getY(), cell), paint);
                }
            }
        }
        return bitmap;
    }

    private float pixelX(float x, int cell) {
        // Converts metres to bitmap pixels. For example, x = minX + 1 m at 0.05 m per cell and 5
        // pixels per cell gives 100.
        return (x - mMinX) / mResolution * cell;
    }

    private float pixelY(float y, int cell) {
        // Measured from the top to match the row flip, so y = minY gives the bottom edge at sizeY
        // * cell.
        return (mSizeY - (y - mMinY) / mResolution) * cell;
    }

    /**
     * Rebuilds the texture when the grid or its rooms changed. GL thread only.
     */
    @Override
    public int createTexture() {
        boolean dirty;
        synchronized (this) {
            // The flag is read and reset under the lock, so an update that arrives during the
            // rebuild sets it again and is picked up on the next frame.
            dirty = mDirty;
            mDirty = false;
        }
        if (!dirty) {
            return mTextureId;
        }
        if (mTextureId != 0) {
            // The old texture is deleted before a new one is built, so repeated updates do not
            // pile up textures.
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = 0;
        }
        mBitmap = createBitmap();
        super.createTexture();
        // The bitmap is released once uploaded, and the next rebuild makes a fresh one.
        recycleBitmap();
        return mTextureId;
    }

    @Override
    public void drawMap(int aPosition, int aCoordinate) {
        // Cheap on frames with no change, since createTexture then returns at once.
        createTexture();
        if (mVisible) {
            super.drawMap(aPosition, aCoordinate);
        }
    }

    /**
     * Forces a new texture, e.g. after the GL context was created again.
     */
    public synchronized void invalidate() {
        // The id is dropped without glDeleteTextures, because it belonged to the earlier context.
        mTextureId = 0;
        mDirty = true;
    }
}
