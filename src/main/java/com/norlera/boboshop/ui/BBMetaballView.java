/*
 * Draws a looping loading indicator: three fixed circles spaced evenly across the view, plus one
 * slightly larger circle that slides from the first to the last and back. The moving circle is
 * joined to any nearby fixed circle by a curved bridge. The constructor starts a ValueAnimator
 * whose updates store its 0–1 value in fraction and call invalidate, and onDraw turns fraction
 * into the moving circle's position. stopAnimation cancels the animator and clears the field, and
 * nothing in the class creates it again.
 */
package com.norlera.boboshop.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.norlera.wenbao.R;

/**
 * 加载等待动画：一个小球在三个固定小球之间来回移动，靠近时与其融合在一起。
 */
public class BBMetaballView extends View {

    /*固定小球个数*/
    private static final int BALL_COUNT = 3;

    /**
     * Shared by every circle and bridge; filled with the main colour set in the constructor.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for each bridge and reset before every use, so earlier bridges do not pile up in it.
     */
    private final Path path = new Path();
    private ValueAnimator animator;

    /*移动小球的位置，0到1*/
    private float fraction = 0f;

    public BBMetaballView(Context context) {
        this(context, null);
    }

    public BBMetaballView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.Main_Color));
        paint.setStyle(Paint.Style.FILL);
        // Runs 0 to 1 over 1.5 s, and REVERSE then runs it back to 0, forever, so the ball sweeps
        // across and back without jumping.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The animation starts as soon as the view is constructed, not when it is attached.
        animator.start();
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field turns a second call into a no-op.
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float radius = h / 4;
        float step = getWidth() / (float) (BALL_COUNT + 1);
        float cy = h / 2;
        // With width 400 and three balls, step is 100 and the fixed centres sit at 100, 200 and
        // 300; movingX runs from 100 at fraction 0 to 300 at fraction 1, and is 200 at fraction
        // 0.5.
        float movingX = step * (1 + fraction * (BALL_COUNT - 1));
        float movingRadius = radius * 1.2f;
        canvas.drawCircle(movingX, cy, movingRadius, paint);
        for (int i = 1; i <= BALL_COUNT; i++) {
            float cx = step * i;
            canvas.drawCircle(cx, cy, radius, paint);
            float distance = Math.abs(movingX - cx);
            // 距离足够近时用两条曲线连接两个小球，形成融合的效果
            if (distance > 0 && distance < step * 0.8f) {
                // The bridge's half-height shrinks linearly from radius at zero distance to 0 at
                // the 0.8·step cutoff; with step 100 and distance 40, neck = radius·(1 − 40/80) =
                // radius/2.
                float neck = radius * (1 - distance / (step * 0.8f));
                float midX = (movingX + cx) / 2;
                path.reset();
                // The outline goes from the top of the fixed ball, curves through the pinched
                // midpoint to the top of the moving ball, runs down its vertical diameter, and
                // curves back to the bottom of the fixed ball.
                path.moveTo(cx, cy - radius);
                path.quadTo(midX, cy - neck, movingX, cy - movingRadius);
                path.lineTo(movingX, cy + movingRadius);
                path.quadTo(midX, cy + neck, cx, cy + radius);
                path.close();
                canvas.drawPath(path, paint);
            }
        }
    }
}
