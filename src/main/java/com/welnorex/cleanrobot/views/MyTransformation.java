/*
 * Gives ViewPager pages a shrink-and-tilt effect based on their offset from the current page.
 * Scale is 1 - |position|, never below 0.85. Each page turns about its Y axis by |position| × 20
 * degrees: positive for pages on the left, negative for the current and right-hand ones.
 */
package com.welnorex.cleanrobot.views;

import android.graphics.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;

public class MyTransformation implements ViewPager.PageTransformer {
    private Camera camera = new Camera();

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;
    private static final float MAX_ROTATE = 30.0F;


    @Override
    public void transformPage(View page, float position) {
        //position为0时显示的是当前页，为负时是左侧的页，为正时是右侧的页
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        int centerX = pageWidth / 2;
        int centerY = pageHeight / 2;

        //缩放参数,最小为MIN_SCALE  最大为1.0
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        // Example: position -0.5 gives scale max(0.85, 0.5) = 0.85 and offset 10, so the left page
        // turns +10 degrees. Position 0.1 gives scale 0.9 and turns -2.
        float offset = Math.abs(position) * 20;

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            // 因为自身的原因无法显示在屏幕上。
        } else if (position < 0) { // [-1,0)
            //用户从右到左滑动时的动画
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(offset);

        } else if (position >= 0 && position < 1) { // [0,1)

            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(-offset);
        } else if (position >= 1) { // [1,+Infinity)
            // This page is way off-screen to the right.
            // 因为自身的原因无法显示在屏幕上。
            page.setScaleX(scale);
            // From position 1 onward 1 - |position| is at most 0, so scale stays at the 0.85 floor
            // while the tilt keeps growing, e.g. -40 degrees at position 2.
            page.setScaleY(scale);
            page.setRotationY(-offset);
        }
    }
}
