/*
 * Gives the compass direction and great-circle distance from a centre point to a target point.
 * getAngleAndDistance works out a bearing with spherical trigonometry, maps it to one of eight
 * localized direction strings from the application's resources, and adds the distance from
 * getDistance. Points that share a latitude or a longitude skip the bearing and get a cardinal
 * string, or the middle string when both coordinates match.
 */
package com.sylatia.TTag.util;

import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.R;

public class PositioningLocationUtil {
    /**
     * 计算目标点相对中心点的方向和距离
     *
     * @param centerLat 中心点的纬度
     * @param centerLng 中心点的经度
     * @param targetLat 目标点的纬度
     * @param targetLng 目标点的经度
     * @return Object[0]存放的是方向，Object[1]存放的是相对距离
     */
    public static Object[] getAngleAndDistance(double centerLat, double centerLng, double targetLat, double targetLng) {
        // Index 0 holds the direction String and index 1 holds the distance in kilometres as a
        // Double.
        Object[] objects = new Object[2];
        // The colatitudes of both points and the longitude difference, all in radians, feed the
        // spherical law of cosines below.
        double calcA = Math.toRadians(90 - targetLat);
        double calcB = Math.toRadians(90 - centerLat);
        double calcC = Math.toRadians(targetLng - centerLng);
        double cosA = Math.cos(calcA);
        double cosB = Math.cos(calcB);
        double sinA = Math.sin(calcA);
        double sinB = Math.sin(calcB);
        double c = Math.cos(calcC);
        // This is the cosine of the central angle between the points. Rounding can push it just
        // outside [-1, 1], which is why it is clamped before acos.
        double cosa = cosA * cosB + sinA * sinB * c;
        // 限制在acos的定义域内
        cosa = cosa < -1.0D ? -1.0D : cosa;
        double acos = Math.acos(cosa > 1.0D ? 1.0D : cosa);
        // The spherical law of sines gives the sine of the bearing. It is clamped for the same
        // rounding reason before asin, which yields degrees in [-90, 90].
        double sin = (sinA * Math.sin(calcC) / Math.sin(acos));
        double sin1 = sin < -1.0D ? -1.0D : sin;
        sin1 = sin1 > 1.0D ? 1.0D : sin1;
        double asin = Math.toDegrees(Math.asin(sin1));
        double angle = asin;
        if (targetLng == centerLng) {
            if (targetLat > centerLat) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_true_north);
            } else if (targetLat < centerLat) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_true_south);
            } else {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_true_middle);
            }
        } else if (targetLat == centerLat) {
            if (targetLng > centerLng) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_true_east);
            } else if (targetLng < centerLng) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_true_west);
            } else {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_true_middle);
            }
        } else if (!(targetLng > centerLng && targetLat > centerLat)) {
            if (targetLng < centerLng && targetLat > centerLat) {
                angle += 360D;
            } else {
                angle = 180D - angle;
            }
        }
        if (objects[0] == null) {
            // The circle is split into eight 45-degree sectors centred on the compass points. For
            // example, a bearing of 150 falls in 112.5 to 157.5 and picks direction_north_south,
            // and 330 picks direction_west_north.
            if (angle <= 22.5 || angle > 337.5) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_true_north);
            } else if (angle > 22.5 && angle <= 67.5) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_north_north);
            } else if (angle > 67.5 && angle <= 112.5) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_true_east);
            } else if (angle > 112.5 && angle <= 157.5) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_north_south);
            } else if (angle > 157.5 && angle <= 202.5) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_true_south);
            } else if (angle > 202.5 && angle <= 247.5) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_west_south);
            } else if (angle > 247.5 && angle <= 292.5) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_true_west);
            } else if (angle > 292.5 && angle <= 337.5) {
                objects[0] = MyApplication.getInstance().getString(R.string.direction_west_north);
            }
        }
        objects[1] = getDistance(centerLat, centerLng, targetLat, targetLng);
        return objects;
    }

    /**
     * 计算两个点的实际距离，
     *
     * @param lat1 起点纬度
     * @param lat2 终点纬度
     * @param lng1 起点经度
     * @param lng2 终点经度
     * @return 距离千米
     */
    private static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Arguments are read in the order lat1, lng1, lat2, lng2 and converted to radians.
        double radLat1 = (lat1 * Math.PI / 180.0D);
        double radLat2 = (lat2 * Math.PI / 180.0D);
        double a = radLat1 - radLat2;
        double b = lng1 * Math.PI / 180.0D - Math.PI * lng2 / 180.0D;
        // 两点重合
        if (Math.abs(a) < 1.0E-006D && Math.abs(b) < 1.0E-006D) {
            // When both differences are below 1e-6 radians (about 6 m at this radius), the points
            // count as the same and the result is exactly 0.
            return 0.0D;
        }
        // Uses the haversine formula with an Earth radius of 6378.137 km and rounds to four
        // decimals by scaling by 10000. For example, points one degree of latitude apart give
        // 0.0174533 rad × 6378.137 ≈ 111.3195 km.
        double distanceM = Math.round(
                2.0D * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0D), 2.0D) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2.0D), 2.0D))) *
                        6378.137D * 10000.0D) *
                1.0D / 10000.0D;
        return distanceM;
    }
}
