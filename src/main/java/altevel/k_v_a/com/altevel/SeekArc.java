/*
 * Draws a grey 270 degree track with a teal arc over it, whose sweep is in proportion to progress,
 * and turns touches into progress. A touch point becomes an angle around the view's centre, then a
 * value from 0 to 255. setProgress and touches both go through updateProgress, which clamps the
 * value, tells the one listener and schedules a redraw. The listener's start and stop calls
 * bracket each gesture: start before the first value of a press, stop on release or cancel.
 */
package altevel.k_v_a.com.altevel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The entry form's brightness arc. A 270 degree arc, open at the bottom, whose filled part shows
 * the progress 0..255. A touch or drag sets the progress from the angle of the touch.
 */
public class SeekArc extends View {

    /**
     * Progress runs from 0 to MAX; at MAX the teal arc covers the whole 270 degrees.
     */
    private static final int MAX = 255;
    // Degrees clockwise from three o'clock, as Canvas.drawArc counts them.
    private static final int START_ANGLE = 135;
    private static final int SWEEP_ANGLE = 270;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;
    private OnSeekArcChangeListener onSeekArcChangeListener;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels, so the stroke keeps its physical width: density 2 gives 24 px.
        float width = 12 * getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(width);
        arcPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(Color.parseColor("#009688"));
    }

    public void setProgress(int progress) {
        // fromUser is false here, so a listener can tell code-set values from touches.
        updateProgress(progress, false);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        onSeekArcChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The square is inset by one full stroke width on each side so the stroke, which is
        // centred on the path, is not clipped: w 400, h 300, stroke 12 gives side 276 and rect
        // (62, 12, 338, 288).
        float inset = arcPaint.getStrokeWidth();
        float side = Math.min(w, h) - 2 * inset;
        arcRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // Sweep is 270 * progress / 255 in floating point: progress 127 draws about 134.5 degrees.
        canvas.drawArc(arcRect, START_ANGLE, (float) SWEEP_ANGLE * progress / MAX, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true for the press is what makes the view receive the following move and
            // up events.
            case MotionEvent.ACTION_DOWN:
                if (onSeekArcChangeListener != null) {
                    onSeekArcChangeListener.onStartTrackingTouch(this);
                }
                // The listener hears onStartTrackingTouch before the first progress change of the
                // gesture.
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            // Release changes no value; the last down or move position stands.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onSeekArcChangeListener != null) {
                    onSeekArcChangeListener.onStopTrackingTouch(this);
                }
                return true;
        }
        // Any other action goes to View's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * A touch in the open gap at the bottom goes to the nearer end of the arc.
     */
    private int progressAt(float x, float y) {
        // atan2 on screen coordinates, where y grows downward, gives degrees clockwise from three
        // o'clock in -180..180, the same frame as drawArc.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Adding 720 keeps the left side non-negative before the modulo, since angle - 135 can be
        // as low as -315. Three o'clock: (0 - 135 + 720) % 360 = 225, which gives 213.
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // The gap spans 270..360 from the start; its midpoint is 315. Below 315 is nearer the
            // arc's end and gives 255; 315 and above, straight down included, gives 0.
            fromStart = fromStart < (360 + SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        return (int) Math.round(fromStart * MAX / SWEEP_ANGLE);
    }

    private void updateProgress(int value, boolean fromUser) {
        // Clamping to 0..255 holds for both setProgress and touches, so the listener never sees a
        // value outside that range.
        progress = Math.max(0, Math.min(MAX, value));
        if (onSeekArcChangeListener != null) {
            // The listener is called on every update, even when the value has not changed.
            onSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }
}
