/*
 * Turns touches on a round remote-control pad into direction codes: -1 for the central disc, 0 to
 * 3 for the four 90-degree sectors around it (back, left, forward, right by their images), and -2
 * for no region. onDown classifies the press, swaps the language-specific background and notifies
 * the click listener. onTouchEvent resets the pad on release and feeds every event to a
 * GestureDetector whose callbacks re-send the state. The language and both listeners must be set,
 * and the view drawn once, before the first touch.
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

public class RemoteView extends View implements GestureDetector.OnGestureListener {
    private static String TAG="song";

    private int onClickState=-2;//点击区域的标志 -1的时候点击的是圆心部分 0-3是四个区域的部分 -2是未点击
    private double radiusDistance;//半径
    private int coreX;//圆心X轴坐标
    private int coreY;//圆心Y轴坐标
    private int roundRadius;//圆心区域半径
    private float deviationDegree;//偏移角度

    private RemoteViewClickListener mlistener;
    private RemoteViewLongClickListener mLongClicklistener;
    private long touchTime;

    private String language;

    public RemoteView(Context context) {
        super(context);
    }

    public RemoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface RemoteViewClickListener{
        void OnClickListener(int state);
    }


    public interface RemoteViewLongClickListener{
        void OnLongClickListener(int state);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // These values are set only when drawing, so until the first draw coreX, coreY and
        // roundRadius are all 0.
        coreX=getWidth()/2;//获取
        coreY=getHeight()/2;
        roundRadius = 60;//圆形半径
        deviationDegree=45;//偏离45度
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action==MotionEvent.ACTION_DOWN){
            touchTime =new Date().getTime();//点击时间
        }else if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL){
            long currentTime=new Date().getTime();
            long keepTime=currentTime-touchTime;

            // Hold time is measured by wall clock. A release after 300 ms or more sends code 6 to
            // the long-click listener; a shorter release sends nothing from this branch.
            if (keepTime>=300){
                mLongClicklistener.OnLongClickListener(6);//标志为6的时候表示按钮松手了  抬起了
            }


            //区分长短按完成
            if (language.equals("zh")) {
                setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
            }else {
                setBackground(getResources().getDrawable(R.mipmap.img_remote));
            }
            onClickState=-2;
            invalidate();
        }

        // Runs after the release handling above, so on ACTION_UP the state is already -2 when the
        // detector calls onSingleTapUp.
        return mygesture.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        float x=e.getX();
        float y=e.getY();

        /*
        * 先判断是否是触摸的圆心位置
        * */

        int range=(int)getDisForTwoSpot(coreX,coreY,x,y);

        // range is the touch distance truncated to whole pixels. The outer ring ends at half the
        // view width, so touches beyond that radius fall to the -2 branch.
        if (range<=roundRadius){//点击的是圆心位置
            onClickState=-1;
            if (language.equals("zh")) {
                setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
            }else {
                setBackground(getResources().getDrawable(R.mipmap.img_remote));
            }
        }else if (range<=this.getWidth()/2){//点击的是四个选择区域的部分
            // With the 45-degree offset this is (225 + angle) % 360 / 90, where angle runs
            // clockwise from straight up. Right (90) gives 315/90 = 3, up (0) gives 225/90 = 2,
            // left (270) gives 135/90 = 1, and down (180) gives 45/90 = 0, so each sector is
            // centered on one axis.
            onClickState=(int)((360-90+getRotationBetweenLines(coreX,coreY,x,y)-(int)deviationDegree)%360/90.0f);
            Log.d(TAG, "onTouchEvent: "+" "+" onClickState"+onClickState);
            if (language.equals("zh")) {
                if (onClickState==0){
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_back_cn));
                }else if(onClickState==1){
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_left_cn));
                }else if(onClickState==2){
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_forward_cn));
                }else if(onClickState==3){
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_right_cn));
                }else {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
                }
            }else {
                if (onClickState==0){
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_back));
                }else if(onClickState==1){
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_left));
                }else if(onClickState==2){
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_forward));
                }else if(onClickState==3){
                    setBackground(getResources().getDrawable(R.mipmap.img_remote_right));
                }else {
                    setBackground(getResources().getDrawable(R.mipmap.img_remote));
                }
            }
        }

        //既不是点击的自身区域也不是点击的四个选择区域

        else {

            onClickState=-2;
            //区分语言
            if (language.equals("zh")) {
                setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
            }else {
                setBackground(getResources().getDrawable(R.mipmap.img_remote));
            }
        }

        mlistener.OnClickListener(onClickState);

        return true;

    }

    /**
     * Fires once the detector decides the press is being held, re-sending the state chosen in
     * onDown.
     */
    @Override
    public void onShowPress(MotionEvent e) {
        // 下面发送点击状态
        mlistener.OnClickListener(onClickState);
    }

    /**
     * A quick tap ends the command: the pad returns to its idle image and -2 goes to the click
     * listener.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        //区分语言
        if (language.equals("zh")) {
            setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
        }else {
            setBackground(getResources().getDrawable(R.mipmap.img_remote));
        }
        onClickState=-2;

        mlistener.OnClickListener(onClickState);
        invalidate();
        return true;
    }

    /**
     * Each move reports the sector chosen at onDown, not the finger's current position, because
     * onClickState is set only on press and release.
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
        // k1 is the slope of the horizontal through the center, so it is 0 for a non-zero centerX
        // and tmpDegree reduces to atan(|k2|), the touch's angle from horizontal. The branches
        // turn it into an angle clockwise from straight up in screen coordinates: right-above
        // gives 90 - tmp, right-below 90 + tmp, left-below 270 - tmp, left-above 270 + tmp.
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
            // On the vertical through the center k2 is infinite, so these branches set the angle
            // directly. The center point itself matches no branch and stays 0.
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

        // Both branches give y2 - y1; b is squared, so the sign does not matter and the result is
        // the ordinary Euclidean distance.
        if (y1 > y2){
            b = y2-y1;
        }else {
            b = y2-y1;
        }

        double distance = Math.sqrt(a*a+b*b);

        return distance;
    }


    /**
     * Any value other than "zh" selects the default image set. The value is kept for every later
     * background swap, so it must not be null.
     */
    public void setRemoteViewLanguage(String language) {
        this.language = language;
        if (language.equals("zh")) {
            setBackground(getResources().getDrawable(R.mipmap.img_remote_cn));
        }else {
            setBackground(getResources().getDrawable(R.mipmap.img_remote));
        }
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
