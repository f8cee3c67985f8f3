/*
 * Places a robot position marker bitmap from each pose through the inherited two-argument
 * processPose, with type 8, or with type 4 through processPose_2.
 */
package com.mivevo.main;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.mivevo.R;

public class RobotMap extends BaseMap {
    private static final String TAG = "RobotMap";
    private static final int RES_ID = R.drawable.map_position;

    public RobotMap(Context context) {
        super(context);

        mBitmap = BitmapFactory.decodeResource(context.getResources(), RES_ID, null);
    }

    @Override
    public void processPose(float[] pose) {
        // The coordinate pair (1100, 1100) resets the map instead of placing the marker; it is
        // also the starting pose in PointMap.
        if (pose[0] == 1100 && pose[1] == 1100) {
            resetMap();
        } else {
            processPose(pose, 8);
        }
    }

    public void processPose_2(float[] pose) {
        if (pose[0] == 1100 && pose[1] == 1100) {
            resetMap();
        } else {
            //机器位置类型的绘制：8，导航绘制类型：16
            processPose(pose, 4);
        }
    }
}
