/*
 * An ImageView that, once switched on, draws its image clipped to the largest circle centred in
 * the view; otherwise it draws normally.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可切换为圆形显示的ImageView（左侧菜单顶部图片）
 */
public class CircleImageView extends ImageView {

    private boolean isCircle;
    private final Path mClipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param circle true 圆形裁剪显示，false 正常显示
     */
    public void setCircleImageView(boolean circle) {
        // Redraws only when the mode actually changes.
        if (isCircle != circle) {
            isCircle = circle;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isCircle) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth();
        float h = getHeight();
        mClipPath.reset();
        // The radius is half the shorter side: a 200 x 100 view gets centre (100, 50) and radius
        // 50; the one path is reset and reused on every frame.
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
