/*
 * Turns touches on a round pad into direction codes like RemoteView, but with three 120-degree
 * sectors (0 left, 1 forward, 2 right by their images) around the central disc (-1), a 90-degree
 * offset and one background image set. onDown classifies the press and notifies the click
 * listener, and GestureDetector callbacks re-send the state. On release, onTouchEvent sends code 6
 * to the click listener for a press under 300 ms, or to the long-click listener otherwise. Both
 * listeners must be set, and the view drawn once, before the first touch.
 */
package com.welnorex.cleanrobot.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.welnorex.cleanrobot.R;

import java.util.Date;

/*
* 自定义的远程控制器
* */


public class RemoteViewBak extends View implements GestureDetector.OnGestureListener {

    private static String TAG="song";

    private int onClickState=-2;//点击区域的标志 -1的时候点击的是圆心部分 0-2是选择区域的部分 -2是未点击
    private double radiusDistance;//半径
    private int coreX;//圆心X轴坐标
    private int coreY;//圆心Y轴坐标
    private int roundRadius;//圆心区域半径
    private float deviationDegree;//偏移角度


    public RemoteViewBak(Context context) {
        super(context);



    }

    public RemoteViewBak(Context context, AttributeSet attrs) {
        super(context, attrs);



    }

    public RemoteViewBak(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    private RemoteViewClickListener mlistener;

    private RemoteViewLongClickListener mLongClicklistener;




    public interface RemoteViewClickListener{
        void OnClickListener(int state);
    }


    public interface RemoteViewLongClickListener{
        void OnLongClickListener(int state);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        coreX=getWidth()/2;//获取
        coreY=getHeight()/2;
        roundRadius = 60;//圆形半径
        deviationDegree=90;//偏离角度 90度


    }

    private long touchTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action==MotionEvent.ACTION_DOWN){
            touchTime =new Date().getTime();//点击时间
        }else if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL){
            long currentTime=new Date().getTime();
            long keepTime=currentTime-touchTime;
            // If the detector also counts a short press as a tap, onSingleTapUp runs afterwards,
            // so the click listener gets 6 followed by -2.
            if (keepTime<300){//点击时间小于0.3秒 表示单击非长按
                mlistener.OnClickListener(6);//标志为6的时候表示按钮松手了  抬起了
            }else {
                mLongClicklistener.OnLongClickListener(6);//标志为6的时候表示按钮松手了  抬起了
            }
            //区分长短按完成
            setBackground(getResources().getDrawable(R.mipmap.img_remote));
            onClickState=-2;
            invalidate();
        }

        // Every event still goes to the detector after the release handling, so onDown
        // classification and the tap callbacks run too.
        return mygesture.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        float x=event.getX();
        float y=event.getY();

        /*
        * 先判断是否是触摸的圆心位置
        * */

        int range=(int)getDisForTwoSpot(coreX,coreY,x,y);

        // Compares the truncated touch distance with the 60 px disc set in onDraw; the outer ring
        // ends at half the view width.
        if (range<=roundRadius){//点击的是圆心位置
            onClickState=-1;
            setBackground(getResources().getDrawable(R.mipmap.img_remote));
        }else if (range<=this.getWidth()/2){//点击的是选择区域的部分
            // This is (180 + angle) % 360 / 120, with angle clockwise from straight up. Up (0)
            // gives 180/120 = 1, right (90) gives 270/120 = 2, left (270) gives 90/120 = 0, and
            // down (180) gives 0/120 = 0. So sector 0 spans angles 180 to 300, sector 1 spans 300
            // to 60, and sector 2 spans 60 to 180.
            onClickState=(int)((360-90+getRotationBetweenLines(coreX,coreY,x,y)-(int)deviationDegree)%360/120.0f);
            Log.d(TAG, "onTouchEvent: "+" "+" onClickState"+onClickState);
            if (onClickState==0){
                setBackground(getResources().getDrawable(R.mipmap.img_remote_left));
            }else if(onClickState==1){
                setBackground(getResources().getDrawable(R.mipmap.img_remote_forward));
            }else if(onClickState==2){
                setBackground(getResources().getDrawable(R.mipmap.img_remote_right));
            }
        }

        //既不是点击的自身区域也不是点击的选择区域

        else {

            onClickState=-2;
            setBackground(getResources().getDrawable(R.mipmap.img_remote));
        }

        mlistener.OnClickListener(onClickState);

        return true;

    }

    /**
     * Fires when the detector sees a held press, re-sending the state from onDown.
     */
    @Override
    public void onShowPress(MotionEvent e) {
        // 下面发送点击状态
        mlistener.OnClickListener(onClickState);
    }

    /**
     * Resets the pad to idle and reports -2 after a quick tap.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        setBackground(getResources().getDrawable(R.mipmap.img_remote));
        onClickState=-2;

        mlistener.OnClickListener(onClickState);
        invalidate();
        return true;
    }

    /**
     * Reports the sector chosen at onDown on every move; dragging into another sector does not
     * change it.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        mLongClicklistener.OnLongClickListener(onClickState);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLongClicklistener.OnLongClickListener(onClickState);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }




    /*
    * 获取两点之间的直线和中心的直线的转角  中心点是圆心坐标
    * */
    public static int getRotationBetweenLines(float centerX, float centerY, float xInView, float yInView) {
        double rotation = 0f;

        //两点之间的直线的斜率
        double k1 = (double) (centerY - centerY) / (centerX * 2f - centerX);
        //中心点和触点之间的直线的斜率
        double k2 = (double) (yInView - centerY) / (xInView - centerX);
        // k1 is 0 for a non-zero centerX, so tmpDegree is atan(|k2|), the touch's angle from
        // horizontal. The branches below map it to 0 to 360 clockwise from up.
        double tmpDegree = Math.atan((Math.abs(k1 - k2)) / (1 + k1 * k2)) / Math.PI * 180;

        if (xInView > centerX && yInView <= centerY) {  //第一象限
            rotation = 90 - tmpDegree;
        } else if (xInView > centerX && yInView > centerY) //第二象限
        {
            rotation = 90 + tmpDegree;
        } else if (xInView < centerX && yInView > centerY) { //第三象限
            rotation = 270 - tmpDegree;
        } else if (xInView < centerX && yInView <= centerY) { //第四象限
            rotation = 270 + tmpDegree;
        } else if (xInView == centerX && yInView < centerY) {
            rotation = 0;
        } else if (xInView == centerX && yInView > centerY) {
            rotation = 180;
        }

        return (int) rotation;
    }


    //获取两点之间的距离
    public static double getDisForTwoSpot(float x1,float y1,float x2,float y2){
        float a;
        float b;
        if (x1 > x2){
            a =  x1-x2;
        }else {
            a = x2-x1;
        }

        // Both branches give y2 - y1, and squaring makes the sign irrelevant.
        if (y1 > y2){
            b = y2-y1;
        }else {
            b = y2-y1;
        }

        double distance = Math.sqrt(a*a+b*b);

        return distance;
    }





    //设置点击监听
    public void setRemoteViewClickListener(RemoteViewClickListener listener){
        this.mlistener = listener;
    }


    public void setRemoteViewLongClickListener(RemoteViewLongClickListener listener) {
        this.mLongClicklistener = listener;
    }

    GestureDetector mygesture=new GestureDetector(this);




}
