/*
 * Shows a navigation marker bitmap at the most recently given pose. It passes the pose to the
 * inherited two-argument processPose with type 16, or with type 8 through processPose_2, and
 * clearPose hides the marker by making drawMap return early.
 */
package com.mivevo.main;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.mivevo.R;

public class PointMap extends BaseMap {
    private static final int RES_ID = R.drawable.map_navigation;


    /**
     * Starts at (1100, 1100, 0); it holds the caller's array itself, not a copy.
     */
    private float[] mCurrPose = {1100, 1100, 0};

    public PointMap(Context context) {
        super(context);

        mBitmap = BitmapFactory.decodeResource(context.getResources(), RES_ID, null);
    }

    @Override
    public void processPose(float[] pose) {
        mCurrPose = pose;
        processPose(mCurrPose, 16);
    }

    public void processPose_2(float[] pose) {
        mCurrPose = pose;
        processPose(mCurrPose, 8);
    }

    public float[] getPoseArray() {
        return mCurrPose;
    }

    public void clearPose() {
        mCurrPose = null;
    }

    @Override
    public void drawMap(int width, int height) {
        if (mCurrPose == null) {
            return;
        }
        super.drawMap(width, height);
    }

}
