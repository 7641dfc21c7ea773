/*
 * Draws a circular download indicator with three parts: a thin outer ring, an arc from the top
 * whose sweep follows progress, and a status icon centered in the ring. onBoundsChange derives the
 * square ring area and the inset arc rectangle, so bounds must be set before draw runs. Progress
 * arrives through setProgress, which maps 0..maxValues to degrees, or through setProgressAngle.
 * The state methods ok, waiting and farils pick an icon and reset the sweep to zero, while pause
 * keeps the sweep. On every draw, the icon for the current state is decoded from resources and
 * recentered.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.telvolio.kmqeafd.R;

public class DowloadDrawable extends Drawable {

    /** 下载ID */
    private int downloadId = R.mipmap.downloading;
    /** 暂停 */
    private int pause = R.mipmap.download_pause;
    /** 完成 */
    private int finish = R.mipmap.finish;
    /** 等待 */
    private int waiting = R.mipmap.waiting;
    /** 失败 */
    private int farils = R.mipmap.failure;

    /**
     * These state codes go to setCurrentState. A value outside 1 to 5 gives no icon.
     */
    public static final int downloading_state = 1;
    public static final int pause_state = 2;
    public static final int finish_state = 3;
    public static final int waiting_state = 4;
    public static final int farils_state = 5;


    private int currentState = downloading_state;



    private RectF mArcRectF;
    private Paint mCircalPaint;
    private Paint mArcPaint;
    /**
     * On a Canvas, 270 degrees points straight up because angles run clockwise from three o'clock.
     * Because swipeAngle also starts at 270, a three-quarter arc shows until progress is first
     * set.
     */
    private float startAngle = 270.0f;
    private float swipeAngle = startAngle;

    /** 完成的总进度 */
    private int maxValues = 100;
    /** 每增加的角度段 */
    private float angleStep;
    /** 进度条的宽度 */
    private final float DEF_PROGRESS_WIDTH = 4.0f;
    /** 园外围线的宽度 */
    private final float DEF_CIRCALE_WIDTH = 1.0f;

    private float mProgressWidth = DEF_PROGRESS_WIDTH;

    /** 保存bitmap左上角的x和y */
    private int statuStartX, statuStartY;

    private Rect mBounds;
    /** 保存显示内容的bitmap */
    private Bitmap mStatuBitmap;

    private Context context;


    /**
     * For example, process 50 gives 3.6*50 = 180, a half ring. Process 101 gives 363.6, which
     * setProgressAngle clamps to a full turn.
     */
    public void setProgress(int process){
        // With maxValues 100, angleStep is 360/100 = 3.6, so progress 100 gives a full turn.
        swipeAngle = angleStep*process;
        setProgressAngle(swipeAngle);
    }

    public DowloadDrawable(Context context) {
        this.context = context;
        mCircalPaint = new Paint();
        mCircalPaint.setAntiAlias(true);
        mCircalPaint.setStyle(Paint.Style.STROKE);
        mCircalPaint.setColor(ContextCompat.getColor(context,R.color.circle_color));
        mCircalPaint.setStrokeCap(Paint.Cap.ROUND);
        mCircalPaint.setStrokeWidth(DEF_CIRCALE_WIDTH);

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setColor(ContextCompat.getColor(context,R.color.progress_color));
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(mProgressWidth);
        // A full turn spread over maxValues steps.
        angleStep = 360f/maxValues;

    }

    /**
     * 设置显示的bitmap
     * @param res   资源
     * @param id    资源ID
     */
    public void setStatuBitmap(@NonNull Resources res, int id){
        mStatuBitmap = BitmapFactory.decodeResource(res,id);
        setStatuBitmap(mStatuBitmap);
    }


    /**
     * A null bitmap is ignored and the previous one is kept.
     */
    public void setStatuBitmap(Bitmap bitmap){
        if (bitmap != null){
            mStatuBitmap = bitmap;
            calcuBitmapCentor();
            invalidateSelf();
        }
    }

    /**
     * 计算图片左上角相对于园形外院左上角距离
     */
    private void calcuBitmapCentor() {
        if (mStatuBitmap != null){
            int srcWidth = mStatuBitmap.getWidth();
            int srcHeight = mStatuBitmap.getHeight();

            if (mArcRectF != null){
                    // 计算左上角园点
                    statuStartX = (int) (mArcRectF.right/2 - srcWidth/2);
                    statuStartY = (int) (mArcRectF.bottom/2 - srcHeight/2);

            }
        }
    }

    /**
     * Angles up to 361 pass through unchanged, so a full 360 is not clamped.
     */
    public void setProgressAngle(float angle){
        // Anything above 361 is set to angleStep*maxValues, a full turn, so the arc draws as a
        // closed ring.
        if (angle > 361){
            swipeAngle = angleStep*maxValues;
            invalidateSelf();
        }else {
            swipeAngle =angle;
            invalidateSelf();
        }


    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);


        int circleLength;
        if (bounds != null){
            // The side uses right and bottom rather than width and height, so it assumes bounds
            // start at 0. For example, bounds (0,0,120,80) give a side of 80.
            circleLength = Math.min(bounds.right,bounds.bottom);
        }else {
            circleLength = 0;
        }

        mBounds = new Rect(bounds.left,bounds.top,circleLength,circleLength);
        // A 3-pixel inset keeps the 4-pixel arc stroke, half of which lies outside its path,
        // inside the square. For example, a side of 100 gives an arc rectangle from 3 to 97.
        int offset = 3;
        mArcRectF = new RectF(offset,offset,circleLength-offset,circleLength-offset);


    }


    @Override
    public void draw(Canvas canvas) {
        // Taking half the stroke width off the radius keeps the 1-pixel ring inside mBounds.
        canvas.drawCircle(mBounds.centerX(),mBounds.centerY(),(mBounds.width()/2)-DEF_CIRCALE_WIDTH/2,mCircalPaint);
        // With useCenter false, only the curved stroke is drawn, not a pie wedge.
        canvas.drawArc(mArcRectF,startAngle,swipeAngle,false,mArcPaint);


        // This replaces any bitmap given to setStatuBitmap with the current state's icon, decoded
        // anew on each draw.
        mStatuBitmap = getCurrentBitmap(currentState);
        calcuBitmapCentor();
        if (mStatuBitmap != null)
            canvas.drawBitmap(mStatuBitmap,statuStartX,statuStartY,null);



    }

    /**
     * 获取当前显示的bitmap
     */
    private Bitmap getCurrentBitmap(int currentState){
        // An unknown state leaves resId at 0, so null is returned and no icon is drawn.
        int resId = 0;
        switch (currentState){
            case downloading_state:
                // 下载
                resId = downloadId;
                break;
            case pause_state:
                // 暂停
                resId = pause;
                break;
            case waiting_state:
                // 等待
                resId = waiting;
                break;
            case finish_state:
                // 完成
                resId = finish;
                break;
            case farils_state:
                // 失败
                resId = farils;
                break;


        }

       return resId > 0 ? BitmapFactory.decodeResource(context.getResources(),resId):null;
    }


    /**
     * This only stores the state without invalidating, so the new icon appears on the next draw.
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    /**
     * The sweep is reset to 0, so the finished state shows only the ring and its icon.
     */
    public void ok() {
        setCurrentState(finish_state);
        swipeAngle = 0;
        invalidateSelf();

    }

    /**
     * The sweep is kept, so the arc still shows how far the download got.
     */
    public void pause() {
        setCurrentState(pause_state);
        invalidateSelf();
    }

    public void cancle(){

    }

    public void waiting(){
        setCurrentState(waiting_state);
        swipeAngle = 0;
        invalidateSelf();

    }

    /**
     * 失败
     */
    public void farils(){
        setCurrentState(farils_state);
        swipeAngle = 0;
        invalidateSelf();

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // A return of 0 equals PixelFormat.UNKNOWN.
        return 0;
    }
}
