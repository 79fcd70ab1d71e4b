/*
 * Turns a stock SeekBar upright by swapping width and height when it is sized and measured,
 * rotating the canvas before the base class draws, and working out progress from the touch's
 * height. It keeps its own reference to the change listener because its touch handling sends the
 * start and stop callbacks itself.
 */
package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An upright SeekBar: drawn turned a quarter, its progress follows a touch from the bottom (0) to
 * the top (max), and letting go calls the listener's onStopTrackingTouch.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Kept here because onTouchEvent replaces the base touch handling and calls the tracking
        // callbacks directly; the base class still gets the listener for progress changes.
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes the sizes swapped so the base class lays its track out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base class measured with the specs swapped, so its result is swapped back; a bar
        // measured as 300 wide and 40 tall reports 40 by 300.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The quarter turn makes x run upward; the shift by -height brings the drawing back inside
        // the view, so the track's start sits at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero height would divide by zero in the fraction below.
        if (!isEnabled() || getHeight() == 0)
            return false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN && listener != null)
            listener.onStartTrackingTouch(this);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Clamped fraction of the height above the touch: with height 200 and y 50 this gives
            // 0.75, so max 100 yields progress 75. Touches beyond either end stop at 0 or max.
            float fromBottom = Math.max(0f, Math.min(1f, 1f - event.getY() / getHeight()));
            setProgress(Math.round(getMax() * fromBottom));
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
        if (action == MotionEvent.ACTION_UP && listener != null)
            listener.onStopTrackingTouch(this);
        // Every action is claimed, so the gesture's later events keep arriving here; a cancel
        // changes nothing and sends no stop callback.
        return true;
    }
}
