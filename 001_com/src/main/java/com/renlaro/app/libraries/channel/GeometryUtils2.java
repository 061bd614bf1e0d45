package com.renlaro.app.libraries.channel;

import android.graphics.PointF;

import java.util.List;

/**
 * Helpers for plane geometry on screen coordinates, where y grows downward. Quadrant numbers
 * therefore follow the table in getQuadrant, not the usual math convention.
 */
public class GeometryUtils2 {
    
    public static final double TWO_PI = 2 * Math.PI;

    /**
     *
     * Subtract coordinates to determine the signs of the result x and y
     * (resultX and resultY correspond in the code below);
     * Those signs give the quadrant according to the table:
     *      resultX	resultY	Q
     *      +	-       1
     *      -	-       2
     *      -	+       3
     *      +	+       4
     *
     * 'y' coordinate numbers are usually growing right and down on the screen.
     */

    public static int getQuadrant(PointF p1, PointF p2) {
        // -1 means no quadrant: the points share an x or a y, or either coordinate is NaN, since
        // every comparison with NaN is false.
        int quadrant = -1;

        if (p1.x > p2.x) { // only the difference sign matters but not the value
            if (p1.y > p2.y) {
                quadrant = 4;
            } else if (p1.y < p2.y) {
                quadrant = 1;
            } else {
                // p1.y == p2.y && p1.x > p2.x
                quadrant = -1;
            }
        } else if (p1.x < p2.x) {
            if (p1.y > p2.y) {
                quadrant = 3;
            } else if (p1.y < p2.y) {
                quadrant = 2;
            } else {
                // p1.y == p2.y && p1.x < p2.x
                quadrant = -1;
            }
        } else {
            // (p1.x == p2.x) and either (p1.y > p2.y) or (p1.y <= p2.y),
            // means either a
            // vertical or undefined or zero case.
            quadrant = -1;
        }

        return quadrant;
    }


    public static float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2)
                + Math.pow(p1.y - p2.y, 2));
    }

    public static void addSymmetricPoints(PointF center,
                                           float distance,
                                           Double tangent,
                                           List<PointF> symmPoints) {

        float Dx = 0.0f;
        float Dy = 0.0f;

        if (tangent != null) {

            // Casting to float before storing in a double loses precision. The angle lies in
            // (-pi/2, pi/2), so Dx is never negative. A null tangent leaves both offsets 0, so
            // both added points equal center.
            double tang = (float)Math.atan(tangent);

            Dx = (float)(distance * Math.cos(tang));
            Dy = (float)(distance * Math.sin(tang));
        }

        symmPoints.add(new PointF(center.x + Dx, center.y + Dy));
        // Always adds two points, at center plus and minus the offset, so they are symmetric about
        // center. Example: distance 5, tangent 0.75 gives Dx=4, Dy=3, adding (cx+4, cy+3) and
        // (cx-4, cy-3).
        symmPoints.add(new PointF(center.x - Dx, center.y - Dy));
    }

    /**
     * Convert radians to degrees
     */

    public static double toDegrees(double angle) {
        // Same as multiplying by 180/pi. For example, pi/2 gives 90.
        return angle / TWO_PI * 360;
    }

    /**
     * Converts natural (0 to pi/2, absolute value) angle to an actual angle
     * in the specified quadrant
     */

    public static double quadrantAngle(double trueAngle, int quadrant) {
        // A negative input is shifted up by pi/2 before the quadrant offset is added. Example:
        // -pi/6 in quadrant 2 gives pi/3 + pi/2 = 5pi/6. A quadrant of -1 subtracts pi.
        double realAngle = (trueAngle < 0) ? trueAngle + Math.PI/2 :
                trueAngle;

        // Angles go from 0 to 360 from 1st to 4th quadrant
        realAngle += (quadrant - 1) * Math.PI/2;
        return realAngle;
    }
}
