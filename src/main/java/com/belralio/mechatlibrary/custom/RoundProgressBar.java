/*
 * Draws a ring plus a clockwise arc from 12 o'clock whose length is progress over maxProgress. A
 * Runnable on a main-looper handler bumps progress and reposts itself every 100 ms until the
 * maximum. startProgress and resetProgress both cancel any pending step first, so only one chain
 * ever runs. Both colours are looked up by resource name through ResourceUtils.
 */
package com.belralio.mechatlibrary.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.belralio.mechatlibrary.utils.ResourceUtils;

/**
 * 语音播放进度圆环，每秒前进 10 格直到最大值。
 */
public class RoundProgressBar extends View {
    /**
     * Ten steps a second, so filling the ring in d seconds needs a maximum of 10 times d; for
     * example, 20 fills it in 2 seconds.
     */
    private static final int STEP_MILLIS = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int roundColor;
    private final int progressColor;
    private int maxProgress = 100;
    private int progress;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            progress++;
            invalidate();
            // Reposting stops once progress reaches the maximum, leaving a full ring drawn.
            if (progress < maxProgress) {
                handler.postDelayed(this, STEP_MILLIS);
            }
        }
    };

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundColor = getResources().getColor(ResourceUtils.getResourceId(context, "color",
                "mc_play_circle_round"));
        progressColor = getResources().getColor(ResourceUtils.getResourceId(context, "color",
                "mc_play_circle_progress"));
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Does not restart or redraw; a running chain sees the new maximum on its next step.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Starts again from 0; does nothing while the maximum is not positive.
     */
    public void startProgress() {
        // Removing the pending step first stops repeated calls from running two chains at double
        // speed.
        handler.removeCallbacks(step);
        progress = 0;
        invalidate();
        if (maxProgress > 0) {
            handler.postDelayed(step, STEP_MILLIS);
        }
    }

    public void resetProgress() {
        handler.removeCallbacks(step);
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side with a floor of 2 px; for example, a 48 px
        // view gets 4 px.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the whole stroke inside the view bounds.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(roundColor);
        canvas.drawOval(oval, paint);
        if (progress > 0 && maxProgress > 0) {
            paint.setColor(progressColor);
            // -90 degrees is the top; for example, progress 5 of 20 sweeps 90 degrees.
            canvas.drawArc(oval, -90, 360f * progress / maxProgress, false, paint);
        }
    }
}
