// Stands in for the fleet server (stand-in): its data. Loads fleet-data.json (orgs, users, devices,
// alarm types, settings) and generates, from the file's seed and relative to now, each device's
// track points over the last days and the alarms, so that they always span the last days.
package com.fennovel.standin;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class FleetData {

    static final String FILE = "fleet-data.json";
    static final String FILE_PATH = "stubs/com/fennovel/standin/" + FILE;

    // ---- as in the JSON file ----
    static class Org {
        String id, name, parentId, account;
    }

    static class User {
        String id, account, password, name, companyName, orgId, userType, parentFlag, userTel, email, language, timeZones;
        boolean orderFlag;
    }

    static class Owner {
        String carOwnerName, carOwnerPhone, carFrameNumber, carModel, carColor, homeAddress, workAddress, remark, deviceType;
        List<String> addressList;
        int files;
    }

    static class Dev {
        String imei, orgId, state, city;
        Double lat, lng;
        String deviceName, vehicleNumber, driverName, driverPhone, icon, mcType, equipType, sim, vehicleColor, totalKm;
        String electQuantity, powerStatus, accFlag, expiration, recordFlag;
        Owner owner;
        // ---- computed at load ----
        transient List<Point> track = new ArrayList<>();
        transient long lastSeen;     // ms of the last report
        transient long stoppedSince; // ms since when it has not moved
        transient double curLat, curLng, curSpeed;
        transient int curDir;
        transient boolean movementAlarm;
        transient List<String> files = new ArrayList<>();

        boolean activated() {
            return !"unbound".equals(state);
        }

        boolean hasPosition() {
            return activated() && lat != null && lng != null;
        }

        /** "0" offline, "1" static, "2" running, "3" dormant. */
        String status() {
            switch (state) {
                case "running":
                    return "2";
                case "static":
                    return "1";
                case "dormant":
                    return "3";
                default:
                    return "0";
            }
        }

        boolean online() {
            return activated() && !"0".equals(status());
        }

        boolean expired() {
            return "expired".equals(state);
        }

        boolean disabled() {
            return "disabled".equals(state);
        }
    }

    static class AlarmType {
        String id, alarmType, alarmName;
    }

    static class City {
        String district;
        List<String> streets;
    }

    static class Update {
        String appName, versionCode, versionNo, creationDate, newContent;
        int upgradeIdentity;
    }

    static class Question {
        String q, a;
    }

    /** count devices of an org made from generatedTemplate (see the JSON file). */
    static class Generated {
        String orgId, imeiFrom, namePrefix;
        int count;
        // Optional: a state and a first position; device i is step degrees further east.
        String state;
        Double lat, lng;
        double step;
    }

    static class Point {
        long t;
        double lat, lng, speed;
        int dir;
    }

    static class Alarm {
        String id, imei, alarmType;
        long t;
        double lat, lng;
    }

    String desKey;
    long seed;
    int trackDays, trackIntervalSeconds, trackPageSize, devicePageSize, alarmsPerDeviceDay;
    String smsCode, registerOrgId;
    List<Org> orgs;
    List<User> users;
    List<String> icons;
    Map<String, City> cities;
    List<Dev> devices;
    List<AlarmType> alarmTypes;
    Map<String, Map<String, String>> alarmReceive;
    Map<String, String> configure;
    Map<String, Map<String, String>> configureByUser;
    Update update;
    List<Question> questions;
    List<Generated> generatedDevices;
    Dev generatedTemplate;

    transient List<Alarm> alarms = new ArrayList<>();

    static FleetData load() {
        try {
            InputStream in = FleetServer.class.getResourceAsStream(FILE);
            if (in == null)
                in = new FileInputStream(FILE_PATH);
            FleetData d;
            try {
                d = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), FleetData.class);
            } finally {
                in.close();
            }
            d.addGenerated();
            d.generate(System.currentTimeMillis());
            return d;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + FILE, e);
        }
    }

    private void addGenerated() {
        if (generatedDevices == null || generatedTemplate == null)
            return;
        Gson gson = new Gson();
        String template = gson.toJson(generatedTemplate);
        for (Generated g : generatedDevices) {
            long imei = Long.parseLong(g.imeiFrom);
            for (int i = 0; i < g.count; i++) {
                Dev d = gson.fromJson(template, Dev.class);
                d.imei = String.valueOf(imei + i);
                d.orgId = g.orgId;
                d.deviceName = g.namePrefix + " " + (g.count - i);
                if (g.state != null)
                    d.state = g.state;
                if (g.lat != null) {
                    d.lat = g.lat;
                    d.lng = g.lng + i * g.step;
                }
                devices.add(d);
            }
        }
    }

    // ---- generation relative to now ----

    private void generate(long now) {
        Random rnd = new Random(seed);
        Calendar day0 = Calendar.getInstance();
        day0.setTimeInMillis(now);
        day0.set(Calendar.HOUR_OF_DAY, 0);
        day0.set(Calendar.MINUTE, 0);
        day0.set(Calendar.SECOND, 0);
        day0.set(Calendar.MILLISECOND, 0);
        long today = day0.getTimeInMillis();
        long dayMs = 24 * 3600 * 1000L;
        for (Dev d : devices) {
            d.track = new ArrayList<>();
            d.files = new ArrayList<>();
            d.movementAlarm = false;
            if (d.owner != null)
                for (int i = 1; i <= d.owner.files; i++)
                    d.files.add(d.imei + "_" + i);
            if (!d.hasPosition()) {
                d.lastSeen = 0;
                continue;
            }
            // the last report, by state
            switch (d.state) {
                case "running":
                    d.lastSeen = now - 30 * 1000L;
                    break;
                case "static":
                    d.lastSeen = now - 60 * 1000L;
                    break;
                case "dormant":
                    d.lastSeen = now - 5 * 60 * 1000L;
                    break;
                case "expired":
                    d.lastSeen = now - 10 * dayMs;
                    break;
                case "disabled":
                    d.lastSeen = now - 26 * 3600 * 1000L;
                    break;
                default: // offline
                    d.lastSeen = now - 50 * 3600 * 1000L;
            }
            Walker w = new Walker(d.lat, d.lng, rnd);
            long moveEnd = "running".equals(d.state) ? now - 30 * 1000L
                    : "static".equals(d.state) ? now - 3 * 3600 * 1000L
                    : "dormant".equals(d.state) ? now - 20 * 3600 * 1000L
                    : d.lastSeen;
            for (int k = trackDays - 1; k >= 0; k--) {
                long base = today - k * dayMs;
                long[] starts = {base + (7 * 60 + rnd.nextInt(90)) * 60 * 1000L, base + (17 * 60 + rnd.nextInt(60)) * 60 * 1000L};
                for (long start : starts) {
                    long end = start + (60 + rnd.nextInt(50)) * 60 * 1000L;
                    trip(d, w, start, Math.min(end, moveEnd));
                }
            }
            if ("running".equals(d.state)) {
                long start = Math.max(now - 40 * 60 * 1000L, d.track.isEmpty() ? 0 : d.track.get(d.track.size() - 1).t + 60 * 1000L);
                trip(d, w, start, moveEnd);
            }
            Point last = d.track.isEmpty() ? null : d.track.get(d.track.size() - 1);
            d.curLat = last == null ? d.lat : last.lat;
            d.curLng = last == null ? d.lng : last.lng;
            d.curDir = last == null ? 0 : last.dir;
            d.curSpeed = "running".equals(d.state) && last != null ? last.speed : 0;
            d.stoppedSince = "running".equals(d.state) ? 0 : (last == null ? now - trackDays * dayMs : last.t);
        }
        // alarms
        alarms = new ArrayList<>();
        int n = 0;
        for (Dev d : devices) {
            if (d.track.isEmpty())
                continue;
            for (int k = trackDays - 1; k >= 0; k--) {
                long base = today - k * dayMs;
                int count = rnd.nextInt(alarmsPerDeviceDay + 1);
                for (int i = 0; i < count; i++) {
                    long t = base + rnd.nextInt(24 * 3600) * 1000L;
                    if (t > d.lastSeen)
                        continue;
                    Point p = pointAt(d, t);
                    Alarm a = new Alarm();
                    a.id = String.valueOf(++n);
                    a.imei = d.imei;
                    a.alarmType = alarmTypes.get(rnd.nextInt(alarmTypes.size())).alarmType;
                    a.t = t;
                    a.lat = p == null ? d.lat : p.lat;
                    a.lng = p == null ? d.lng : p.lng;
                    alarms.add(a);
                }
            }
        }
        Collections.sort(alarms, (a, b) -> Long.compare(b.t, a.t));
    }

    private void trip(Dev d, Walker w, long start, long end) {
        long step = trackIntervalSeconds * 1000L;
        if (!d.track.isEmpty() && start <= d.track.get(d.track.size() - 1).t)
            start = d.track.get(d.track.size() - 1).t + step;
        for (long t = start; t <= end; t += step) {
            Point p = w.step(trackIntervalSeconds);
            p.t = t;
            d.track.add(p);
        }
    }

    /** The last track point at or before t. */
    static Point pointAt(Dev d, long t) {
        Point best = null;
        for (Point p : d.track) {
            if (p.t > t)
                break;
            best = p;
        }
        return best;
    }

    /** A random drive around a home point: heading drifts, it turns back beyond 12 km. */
    private static final class Walker {
        final double homeLat, homeLng;
        final Random rnd;
        double lat, lng, heading, speed = 30;

        Walker(double lat, double lng, Random rnd) {
            this.homeLat = lat;
            this.homeLng = lng;
            this.lat = lat;
            this.lng = lng;
            this.rnd = rnd;
            this.heading = rnd.nextInt(360);
        }

        Point step(int seconds) {
            double kmLat = 111.0, kmLng = 111.0 * Math.cos(Math.toRadians(lat));
            double dn = (lat - homeLat) * kmLat, de = (lng - homeLng) * kmLng;
            if (Math.sqrt(dn * dn + de * de) > 12) {
                heading = (Math.toDegrees(Math.atan2(-de, -dn)) + 360) % 360;
            } else {
                heading = (heading + rnd.nextGaussian() * 20 + 360) % 360;
            }
            speed = Math.max(5, Math.min(80, speed + rnd.nextGaussian() * 6));
            double km = speed * seconds / 3600.0;
            lat += km * Math.cos(Math.toRadians(heading)) / kmLat;
            lng += km * Math.sin(Math.toRadians(heading)) / kmLng;
            Point p = new Point();
            p.lat = round6(lat);
            p.lng = round6(lng);
            p.speed = Math.round(speed);
            p.dir = (int) Math.round(heading) % 360;
            return p;
        }
    }

    static double round6(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---- look-ups ----

    Org org(String id) {
        for (Org o : orgs)
            if (o.id.equals(id))
                return o;
        return null;
    }

    /** The org and all orgs below it, in tree order. */
    List<Org> subtree(String orgId) {
        List<Org> out = new ArrayList<>();
        Org root = org(orgId);
        if (root != null)
            addTree(root, out);
        return out;
    }

    private void addTree(Org o, List<Org> out) {
        out.add(o);
        for (Org c : orgs)
            if (o.id.equals(c.parentId))
                addTree(c, out);
    }

    boolean inTree(String rootOrgId, String orgId) {
        for (Org o : subtree(rootOrgId))
            if (o.id.equals(orgId))
                return true;
        return false;
    }

    int depth(Org o) {
        int n = 0;
        while (o != null && o.parentId != null && !o.parentId.isEmpty() && n < 50) {
            o = org(o.parentId);
            n++;
        }
        return n;
    }

    User userById(String id) {
        for (User u : users)
            if (u.id.equals(id))
                return u;
        return null;
    }

    User userByAccount(String account) {
        for (User u : users)
            if (u.account.equalsIgnoreCase(account) || (u.userTel != null && u.userTel.equals(account))
                    || (u.email != null && u.email.equalsIgnoreCase(account)))
                return u;
        return null;
    }

    Dev device(String imei) {
        for (Dev d : devices)
            if (d.imei.equals(imei))
                return d;
        return null;
    }

    /** Devices of the org and its sub-orgs. */
    List<Dev> devicesUnder(String orgId) {
        List<Dev> out = new ArrayList<>();
        for (Org o : subtree(orgId))
            for (Dev d : devices)
                if (o.id.equals(d.orgId))
                    out.add(d);
        return out;
    }

    /** The street address of a point: a street picked by the point's 500 m cell. */
    String address(Dev d, double lat, double lng) {
        City c = cities.get(d.city);
        if (c == null || c.streets == null || c.streets.isEmpty())
            return String.format(Locale.US, "%.5f,%.5f", lat, lng);
        long cell = Math.round(lat * 200) * 31 + Math.round(lng * 200);
        int i = (int) Math.floorMod(cell, (long) c.streets.size());
        int no = (int) Math.floorMod(cell * 7, 200L) + 1;
        return no + " " + c.streets.get(i) + ", " + c.district;
    }

    Map<String, String> configureOf(String userId) {
        Map<String, String> c = new LinkedHashMap<>(configure);
        if (configureByUser != null && configureByUser.get(userId) != null)
            c.putAll(configureByUser.get(userId));
        return c;
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    /** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or ms; -1 when none fits. */
    static long parseTime(String s) {
        if (s == null || s.trim().isEmpty())
            return -1;
        s = s.trim();
        if (s.matches("\\d{10,13}")) {
            long v = Long.parseLong(s);
            return s.length() == 10 ? v * 1000 : v;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setLenient(false);
                return f.parse(s).getTime();
            } catch (Exception ignored) {
            }
        }
        return -1;
    }
}
