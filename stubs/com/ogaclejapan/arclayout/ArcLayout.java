// Stand-in for ArcLayout (com.ogaclejapan:arclayout), which no registry serves. Written from this app's
// callers.
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a filled arc and lays its children out along a circle inside it: each child is centred
 * at the axis radius from the arc's origin, at evenly spread angles across the arc.
 */
public class ArcLayout extends ViewGroup {

    private static final int DEFAULT_RADIUS_DP = 168;
    private static final int DEFAULT_AXIS_RADIUS_DP = 120;
    /** Translucent dark grey, under white menu icons; setArcColor changes it. */
    private static final int DEFAULT_ARC_COLOR = Color.argb(0xCC, 0x42, 0x42, 0x42);

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private Arc arc = Arc.TOP_LEFT;
    private int radius;
    private int axisRadius;

    public ArcLayout(Context context) {
        this(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Here attrs is only passed on to ViewGroup, so arc_origin, arc_color, arc_radius and
     * arc_axisRadius set in XML have no effect in this stub, while the library's ArcLayout reads
     * them.
     */
    public ArcLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = dp(DEFAULT_RADIUS_DP);
        axisRadius = dp(DEFAULT_AXIS_RADIUS_DP);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(DEFAULT_ARC_COLOR);
        setWillNotDraw(false);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public void setArc(Arc arc) {
        if (arc != null && arc != this.arc) {
            this.arc = arc;
            requestLayout();
            invalidate();
        }
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    /**
     * Distance in pixels from the arc's origin to the centres of the children.
     */
    public void setAxisRadius(int axisRadius) {
        this.axisRadius = axisRadius;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        int size = Math.max(radius, axisRadius * 7 / 5);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int originX = arc.originX(width);
        int originY = arc.originY(height);
        int shown = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                shown++;
            }
        }
        int index = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            double angle = Math.toRadians(arc.childAngle(index, shown));
            int centerX = originX + (int) Math.round(axisRadius * Math.cos(angle));
            int centerY = originY + (int) Math.round(axisRadius * Math.sin(angle));
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = centerX - childWidth / 2;
            int childTop = centerY - childHeight / 2;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            index++;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arcPaint.getColor() == Color.TRANSPARENT) {
            return;
        }
        int originX = arc.originX(getWidth());
        int originY = arc.originY(getHeight());
        // The arc grows with a larger axis radius, so the children stay on it.
        int drawRadius = Math.max(radius, axisRadius * 7 / 5);
        arcBounds.set(originX - drawRadius, originY - drawRadius, originX + drawRadius, originY + drawRadius);
        canvas.drawArc(arcBounds, arc.startAngle, arc.sweepAngle, true, arcPaint);
    }
}
