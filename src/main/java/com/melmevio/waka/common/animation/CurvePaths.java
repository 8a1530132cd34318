package com.melmevio.waka.common.animation;

import android.graphics.Point;
import android.view.animation.Animation;

public class CurvePaths {

    /**
     * Builds a cubic Bezier path from orgin to end. The two control points are
     * placed at fixed ratios of the distance between orgin and end.
     */
    public static BezierAnimation createCubicPath(Point orgin, Point end) {
        // With orgin (0,0) and end (100,200), the control points are (5,162) and (63,275). The int
        // casts truncate toward zero.
        Point firstCtrlPoint = new Point();
        firstCtrlPoint.x = (int) (orgin.x - (orgin.x - end.x) * 0.05140187f);
        firstCtrlPoint.y = (int) (orgin.y - (orgin.y - end.y) * 0.8125f);
        Point secondCtrlPoint = new Point();
        secondCtrlPoint.x = (int) (orgin.x - (orgin.x - end.x) * 0.63084114f);
        secondCtrlPoint.y = (int) (end.y - (orgin.y - end.y) * 0.375f);

        Point[] ctrlPoints = {orgin, firstCtrlPoint, secondCtrlPoint, end};

        BezierAnimation rotateAnimation = new BezierAnimation(ctrlPoints);

        return rotateAnimation;
    }

    /**
     * Builds a quadratic Bezier path from orgin to end. The single control point
     * is placed at fixed ratios of the distance between orgin and end.
     */
    public static Animation createQuadraticPath(Point orgin, Point end) {
        Point firstCtrlPoint = new Point();
        // Ratios above 1 put the control point past end on x and past orgin on y. For example,
        // orgin (0,0) and end (100,200) give (116,-86).
        firstCtrlPoint.x = (int) (orgin.x - (orgin.x - end.x) * 1.1696428f);
        firstCtrlPoint.y = (int) (end.y - (end.y - orgin.y) * 1.4302671f);

        Point[] ctrlPoints = {orgin, firstCtrlPoint, end};

        BezierAnimation rotateAnimation = new BezierAnimation(ctrlPoints);

        return rotateAnimation;
    }

}
