package com.caltefen.dinoconnect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The drawing overlay over the live view. Taps draw the shape of TopFragment.nDrawMode into the
 * view-sized bitmap mBitmap, which the snapshot draws into the saved picture too: 1 a line from two
 * taps, 2 a circle from its centre and a point on it, 3 a circle through three taps, 4 an angle
 * from three taps with the vertex in the middle. In modes 5 (clear) and 6 (after a resolution
 * change) a tap erases the drawing.
 */
public class GraphicOverLayDraw extends View {
    /**
     * Static so the snapshot can reach it; a size change replaces it and the drawing is lost.
     */
    public static Bitmap mBitmap;
    /**
     * Indexed by the mode itself, so row 0 is never used; each row holds up to three taps.
     */
    private static final PointF[][] points = new PointF[5][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicOverLayDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        text.setColor(Color.YELLOW);
        text.setTextSize(28);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap refuses a zero size, so the old bitmap is kept then.
        if (w > 0 && h > 0)
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null)
            canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press counts, so each tap adds one point; true keeps the rest of the gesture
        // coming here.
        if (event.getAction() != MotionEvent.ACTION_DOWN || mBitmap == null)
            return true;
        int mode = TopFragment.nDrawMode;
        if (mode == 5 || mode == 6) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        } else if (mode >= 1 && mode <= 4) {
            PointF[] p = points[mode];
            // The counters live in TopFragment; each tap raises the current mode's counter, and
            // taps - 1 is the slot.
            int taps = mode == 1 ? ++TopFragment.nDrawLine : mode == 2 ? ++TopFragment.nDraw2Circle
                    : mode == 3 ? ++TopFragment.nDraw3Circle : ++TopFragment.nDrawAre;
            p[taps - 1] = new PointF(event.getX(), event.getY());
            // A line or a centred circle needs two taps, the other shapes three.
            if (taps == (mode <= 2 ? 2 : 3)) {
                draw(new Canvas(mBitmap), mode, p);
                // All four reset, not only this mode's, so a half-begun shape of another mode
                // starts over.
                TopFragment.nDrawLine = TopFragment.nDraw2Circle = TopFragment.nDraw3Circle = TopFragment.nDrawAre = 0;
            }
        }
        invalidate();
        return true;
    }

    private void draw(Canvas canvas, int mode, PointF[] p) {
        if (mode == 1) {
            canvas.drawLine(p[0].x, p[0].y, p[1].x, p[1].y, paint);
        } else if (mode == 2) {
            canvas.drawCircle(p[0].x, p[0].y, (float) Math.hypot(p[1].x - p[0].x, p[1].y - p[0].y), paint);
        } else if (mode == 3) {
            // The centre is where the perpendicular bisectors meet; three points on a line have none.
            float d = 2 * (p[0].x * (p[1].y - p[2].y) + p[1].x * (p[2].y - p[0].y) + p[2].x * (p[0].y - p[1].y));
            if (d == 0)
                return;
            float s0 = p[0].x * p[0].x + p[0].y * p[0].y, s1 = p[1].x * p[1].x + p[1].y * p[1].y,
                    s2 = p[2].x * p[2].x + p[2].y * p[2].y;
            // Example: taps (0,0), (2,0), (0,2) give d 8 and centre (1,1), radius about 1.41.
            float cx = (s0 * (p[1].y - p[2].y) + s1 * (p[2].y - p[0].y) + s2 * (p[0].y - p[1].y)) / d;
            float cy = (s0 * (p[2].x - p[1].x) + s1 * (p[0].x - p[2].x) + s2 * (p[1].x - p[0].x)) / d;
            canvas.drawCircle(cx, cy, (float) Math.hypot(p[0].x - cx, p[0].y - cy), paint);
        } else {
            // p[1] is the vertex, so both arms start from it.
            canvas.drawLine(p[1].x, p[1].y, p[0].x, p[0].y, paint);
            canvas.drawLine(p[1].x, p[1].y, p[2].x, p[2].y, paint);
            double degrees = Math.abs(Math.toDegrees(Math.atan2(p[0].y - p[1].y, p[0].x - p[1].x)
                    - Math.atan2(p[2].y - p[1].y, p[2].x - p[1].x)));
            canvas.drawText(String.format("%.1f\u00b0", degrees > 180 ? 360 - degrees : degrees), p[1].x + 8, p[1].y - 8, text);
        }
    }
}
