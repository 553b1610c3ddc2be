/*
 * Static conversions between WGS-84, GCJ-02 and BD-09 points, taken as latitude and longitude and
 * returned as {lat, lng}. wgs84ToGcj02 adds offsets from the two transform functions, turned into
 * degrees with A, EE and the latitude. gcj02ToWgs84 has no closed form here and iterates the
 * forward step. The BD-09 steps work on the point in polar form. The WGS-84/BD-09 pair chains
 * through GCJ-02.
 */
package com.fennovel.map;

/**
 * Conversions between WGS-84 (GPS), GCJ-02 and BD-09 (the map's coordinates), with the published
 * standard formulas. Outside mainland China no offset applies and points are passed through.
 */
final class CoordConverter {
    private static final double PI = Math.PI;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    /** Krasovsky 1940 ellipsoid. */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private CoordConverter() {
    }

    /**
     * A plain rectangle test; a point exactly on a bound counts as inside.
     */
    static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /** @return {lat, lng} */
    static double[] wgs84ToGcj02(double lat, double lng) {
        if (outOfChina(lat, lng))
            return new double[]{lat, lng};
        // Both transforms take the point relative to longitude 105, latitude 35, with x east and y
        // north.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    /** Inverse of {@link #wgs84ToGcj02}, refined by iteration (error well under a metre). */
    static double[] gcj02ToWgs84(double lat, double lng) {
        if (outOfChina(lat, lng))
            return new double[]{lat, lng};
        double wLat = lat;
        double wLng = lng;
        // Fixed-point iteration: each pass maps the guess forward and subtracts the error. It
        // stops once both errors are below 1e-9 degrees, or after 10 passes regardless.
        for (int i = 0; i < 10; i++) {
            double[] g = wgs84ToGcj02(wLat, wLng);
            double eLat = g[0] - lat;
            double eLng = g[1] - lng;
            wLat -= eLat;
            wLng -= eLng;
            if (Math.abs(eLat) < 1e-9 && Math.abs(eLng) < 1e-9)
                break;
        }
        return new double[]{wLat, wLng};
    }

    static double[] gcj02ToBd09(double lat, double lng) {
        if (outOfChina(lat, lng))
            return new double[]{lat, lng};
        double x = lng;
        double y = lat;
        // Radius and angle of (lng, lat), each nudged by a small term that depends on the other
        // coordinate.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        // x is longitude, so sine gives the latitude side and cosine the longitude side, each then
        // shifted.
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    static double[] bd09ToGcj02(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        // Tests the unshifted point. Out-of-box input comes back unchanged, matching gcj02ToBd09,
        // which adds no shift there.
        if (outOfChina(y, x))
            return new double[]{lat, lng};
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    static double[] wgs84ToBd09(double lat, double lng) {
        double[] g = wgs84ToGcj02(lat, lng);
        return gcj02ToBd09(g[0], g[1]);
    }

    static double[] bd09ToWgs84(double lat, double lng) {
        double[] g = bd09ToGcj02(lat, lng);
        return gcj02ToWgs84(g[0], g[1]);
    }

    private static double transformLat(double x, double y) {
        // A polynomial plus sine terms in the offsets from the reference point; its result feeds
        // the latitude scaling in wgs84ToGcj02.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
