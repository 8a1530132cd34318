/*
 * Moves a view along a Bezier curve given by its control points. Each frame evaluates the curve
 * with De Casteljau's method and translates the view by the curve point minus the first control
 * point. The offset is therefore zero at the start and reaches the last point minus the first at
 * the end.
 */
package com.melmevio.waka.common.animation;

import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BezierAnimation extends Animation {

    private float translateX;
    private float translateY;

    private int xType = ABSOLUTE;
    private int yType = ABSOLUTE;

    private float startX = 0.0F;
    private float startY = 0.0F;

    private Point[] controlPoints;
    private int pointCount;

    /**
     * Only the start coordinates are kept; the other values are ignored.
     */
    public BezierAnimation(float fromXDelta, float toXDelta, float fromXValue, float toXValue,
                           float fromYDelta, float toYDelta, float fromYValue, float toYValue) {
        this.startX = fromXDelta;
        this.startY = fromYDelta;
        // With a single control point the curve-reduction loops never run, so the translation
        // stays zero for the whole animation.
        this.controlPoints = new Point[] { new Point((int) fromXDelta, (int) fromYDelta) };
        this.pointCount = 1;
        this.xType = ABSOLUTE;
        this.yType = ABSOLUTE;
    }

    public BezierAnimation(Point[] ctrlPoints) {
        this.controlPoints = ctrlPoints;
        this.pointCount = ctrlPoints.length;
        // startX and startY are taken from the first point only when there are at least two
        // points; a one-point array leaves them at 0.
        if (this.pointCount > 1) {
            this.startX = ctrlPoints[0].x;
            this.startY = ctrlPoints[0].y;
        }
        this.xType = ABSOLUTE;
        this.yType = ABSOLUTE;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float startX = this.translateX;
        float startY = this.translateY;

        // The points are copied first because De Casteljau overwrites them in place; without the
        // copy every frame would corrupt controlPoints for the next one.
        Point[] tempCtrlPoints = new Point[pointCount];
        for (int i = 0; i < pointCount; i++) {
            tempCtrlPoints[i] = new Point(this.controlPoints[i].x, this.controlPoints[i].y);
        }
        // De Casteljau evaluation of the curve at interpolatedTime
        for (int k = 1; k <= pointCount - 1; k++) {
            for (int i = 0; i <= pointCount - 1 - k; i++) {
                // Each step truncates to int. For example, points (0,0), (10,0), (10,10) at t=0.5
                // give (5,0), (10,5), then (7,2) after 7.5 and 2.5 are cut down.
                tempCtrlPoints[i].x = (int) ((1 - interpolatedTime) * tempCtrlPoints[i].x + interpolatedTime * tempCtrlPoints[i + 1].x);
                tempCtrlPoints[i].y = (int) ((1 - interpolatedTime) * tempCtrlPoints[i].y + interpolatedTime * tempCtrlPoints[i + 1].y);
            }
        }

        float dx = tempCtrlPoints[0].x;
        float dy = tempCtrlPoints[0].y;
        // Subtracting the first point makes the offset relative to where the view already is: t=0
        // yields (0,0), and t=1 yields the last point minus the first.
        t.getMatrix().setTranslate(dx - controlPoints[0].x, dy - controlPoints[0].y);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        // All types are ABSOLUTE, so resolveSize returns startX and startY unchanged, whatever the
        // view and parent sizes.
        this.translateX = resolveSize(xType, startX, width, parentWidth);
        this.translateY = resolveSize(yType, startY, height, parentHeight);
    }

}
