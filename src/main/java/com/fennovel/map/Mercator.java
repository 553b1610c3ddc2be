package com.fennovel.map;

/**
 * Web Mercator arithmetic: world pixel coordinates for 256-pixel tiles, so the world is
 * 256 * 2^zoom pixels wide at a zoom level.
 */
final class Mercator {
    static final double TILE_SIZE = 256.0;
    /**
     * Latitude where the square Web Mercator world ends; clamping to it keeps sin below 1, so the
     * log in latToY stays finite.
     */
    private static final double MAX_LAT = 85.05112878;
    /** Earth radius in metres of spherical Mercator: the WGS-84 equatorial radius. */
    static final double EARTH_RADIUS = 6378137.0;

    private Mercator() {
    }

    static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2.0, zoom);
    }

    static double lngToX(double lng, double world) {
        // Linear: -180 maps to 0 and 180 to world. At zoom 0 (world 256), longitude 90 gives 192.
        return (lng + 180.0) / 360.0 * world;
    }

    static double latToY(double lat, double world) {
        double l = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        double s = Math.sin(Math.toRadians(l));
        // y grows southward: the equator gives world/2, and north of it gives less.
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }

    static double xToLng(double x, double world) {
        return x / world * 360.0 - 180.0;
    }

    static double yToLat(double y, double world) {
        // Inverse of latToY: y 0 gives the clamp latitude, and y world/2 gives 0.
        double n = Math.PI - 2.0 * Math.PI * y / world;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /** Ground metres covered by one screen pixel at a latitude and zoom. */
    static double metersPerPixel(double lat, double zoom) {
        // At the equator at zoom 0 this is 2π·6378137/256, about 156543 m; each zoom step halves
        // it.
        return Math.cos(Math.toRadians(lat)) * 2 * Math.PI * EARTH_RADIUS / worldSize(zoom);
    }

    /**
     * Screen position of a point for a camera centred on (centerLat, centerLng) at zoom, with a
     * view width x height. @return {x, y}
     */
    static double[] toScreen(double lat, double lng, double centerLat, double centerLng, double zoom,
                             int width, int height) {
        double world = worldSize(zoom);
        double cx = lngToX(centerLng, world);
        double cy = latToY(centerLat, world);
        double x = lngToX(lng, world) - cx;
        // Takes the shorter way round the antimeridian.
        if (x > world / 2)
            x -= world;
        else if (x < -world / 2)
            x += world;
        // Only x wraps; y is not wrapped because latitude does not go round.
        return new double[]{x + width / 2.0, latToY(lat, world) - cy + height / 2.0};
    }

    /** Inverse of {@link #toScreen}. @return {lat, lng} */
    static double[] fromScreen(double sx, double sy, double centerLat, double centerLng, double zoom,
                               int width, int height) {
        double world = worldSize(zoom);
        double x = lngToX(centerLng, world) + sx - width / 2.0;
        double y = latToY(centerLat, world) + sy - height / 2.0;
        double lng = xToLng(x, world);
        // Screen points past the world's edge still give a longitude within -180..180.
        while (lng > 180)
            lng -= 360;
        while (lng < -180)
            lng += 360;
        // Clamped so points above or below the world give the edge latitude.
        y = Math.max(0, Math.min(world, y));
        return new double[]{yToLat(y, world), lng};
    }
}
