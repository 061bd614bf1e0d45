package com.renlaro.app.libraries.channel;

/**
 * Angle, distance and clamping helpers for the on-screen joystick and direction keys.
 */
public class GeometryUtils {

    /**
     * Equals 180 divided by pi.
     */
    private static final double RAD_TO_DEG = 57.2957795;

    /**
     * 键盘方向按键检测角度
     * @param x 摇杆x
     * @param y 摇杆y
     * @param anchorX 锚点X
     * @param anchorY 锚点Y
     * @param direction 方向
     */
    public static int getDirectionAngle(int x, int y, float anchorX, float anchorY, int direction) {
        // x 在锚点右方时
        if (x > anchorX) {
            // 右上
            if (y < anchorY) {
                // Screen y grows downward, so up is 0, right is 90 and left is -90. A point up and
                // to the right at 45 degrees gives atan(-1) * 57.3 + 90 = 45.
                return (int) (Math.atan((y - anchorY) / (x - anchorX)) * RAD_TO_DEG + 90.0);
            }
            // 右下
            else if (y > anchorY) {
                return (int) (Math.atan((y - anchorY) / (x - anchorX)) * RAD_TO_DEG) + 90;
            }
            else {
                return 90;
            }
        }
        // x 在锚点左方时
        else if (x < anchorX) {
            // 左上
            if (y < anchorY) {
                return (int) (Math.atan((y - anchorY) / (x - anchorX)) * RAD_TO_DEG - 90.0);
            }
            // 左下
            else if (y > anchorY) {
                return (int) (Math.atan((y - anchorY) / (x - anchorX)) * RAD_TO_DEG) - 90;
            }
            else {
                return -90;
            }
        }
        // x 与锚点重合时
        else {
            if (y > anchorY) {
                // Straight down is reported as 180 or -180, depending on the sign of direction, so
                // the caller can choose which side of the wrap to use.
                return direction < 0 ? -180 : 180;
            } else if (y < anchorY) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 计算摇杆当前距离锚点的百分比
     * @param anchorX 锚点X坐标
     * @param anchorY 锚点Y坐标
     * @param stickX 摇杆实际X坐标
     * @param stickY 摇杆实际Y坐标
     * @param areaRadius 按钮有效区域半径
     * @return percent 百分比
     */
    public static int getDistancePercent(
            int anchorX,
            int anchorY,
            double stickX,
            double stickY,
            int areaRadius
    ) {
        // 计算到原点距离
        double tx = stickX - anchorX;
        double ty = stickY - anchorY;
        double length = Math.sqrt(tx * tx + ty * ty);
        // Capped at 100. For example, a radius of 50 and a distance of 30 gives 60. An areaRadius
        // of 0 gives division by zero, and the resulting infinity or NaN casts to 100 or 0
        // respectively.
        int percent = (int) (100d * length / areaRadius);
        return percent >= 100 ? 100 : percent;
    }

    /**
     * 方向转换
     * @param ang 方向角度
     * @return 方向角度对应的索引
     */
    public static int getDirectionIndex(int ang) {
        if (ang == 0) {
            return 0;
        }
        // Converts the angle from the 0 = up convention into a 0 to 360 range. The +22 then
        // centres each 45 degree sector, giving an index from 1 to 8. For example, -90 becomes
        // 180, then 202, and 202 / 45 + 1 = 5.
        ang = ang <= 0 ? ang * -1 + 90 : ang > 0 ? ang <= 90 ? 90 - ang : 360 - ang + 90 : 0;
        ang += 22;
        int temp = 1;
        if (ang / 45 + 1 <= 8) {
            temp = ang / 45 + 1;
        } else {
            temp = 1;
        }
        return temp;
    }

    /**
     * Scales the x component down so the vector is no longer than radius. For example, with radius
     * 5 and stick (6, 8), magnitude 10 gives x = 3.
     */
    public static float clampX(double radius, float stickX, float stickY) {
        // Calculates the magnitude of the stick's tilt, relative to the centre point.
        double magnitude = Math.sqrt(stickX * stickX + stickY * stickY);
        if (magnitude > radius) {
            stickX = (float) (radius / magnitude * stickX);
        }
        return stickX;
    }

    public static float clampY(double radius, float stickX, float stickY) {
        // Calculates the magnitude of the stick's tilt, relative to the centre point.
        double magnitude = Math.sqrt(stickX * stickX + stickY * stickY);
        if (magnitude > radius) {
            stickY = (float) (radius / magnitude * stickY);
        }
        return stickY;
    }

    public static float enforceMinMagnitudeX(float deadZoneRadius, float stickX, float stickY) {
        // Calculates the magnitude of the stick's tilt, relative to the centre point.
        double magnitude = Math.sqrt(stickX * stickX + stickY * stickY);
        if (magnitude < deadZoneRadius) {
            // Inside the dead zone, x keeps its sign but takes the full vector magnitude. An x of
            // 0 stays 0.
            stickX = (float) (Math.signum(stickX) * magnitude);
        }
        return stickX;
    }

    public static float enforceMinMagnitudeY(float deadZoneRadius, float stickX, float stickY) {
        // Calculates the magnitude of the stick's tilt, relative to the centre point.
        double magnitude = Math.sqrt(stickX * stickX + stickY * stickY);
        if (magnitude < deadZoneRadius) {
            stickY = (float) (Math.signum(stickY) * magnitude);
        }
        return stickY;
    }

    /**
     * The angle is in degrees and is measured from the +x axis toward +y, so it differs from the 0
     * = up convention of getDirectionAngle.
     */
    public static double polarX(float anchorX, float radius, double angle) {
        return anchorX + radius * Math.cos(angle * Math.PI / 180D);
    }

    public static double polarY(float anchorY, float radius, double angle) {
        return anchorY + radius * Math.sin(angle * Math.PI / 180D);
    }


}
