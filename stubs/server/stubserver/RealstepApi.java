/*
 * Stand-in for the Realstep server that the SDK under com.jalvavia talks to (Remote.java). It serves
 * POST /api/device/register, /api/v2/visit/checkin, /api/visit/checkin and /api/visit/locate
 * (matched on the path's end, so it can be mounted under any prefix) with the JSON of the SDK's
 * Jackson value classes (Response, DeviceData, VisitData, SpotData, LocateData). Check-ins and
 * locates match the posted Wi-Fi data (bssid, level) against the spots of the seed's
 * "realstep_spots" array (each: id, name, lat, lng, wifi: [{bssid, level}]). Like the real server it
 * wants an ApiKey header (401 without one) and answers 426 below the seed's optional
 * "realstep_min_app_version", 403 while the seed's optional "realstep_maintenance" is true, and 406
 * for a check-in or locate without a device uuid or Wi-Fi data. State lives in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the SDK's POST calls; handle rejects, in this order, a non-POST (405), a missing ApiKey
 * (401), an AppVersion below the seed minimum (426), maintenance (403) and a non-object body
 * (400). A missing or non-numeric AppVersion reads as -1, so even the default minimum of 0 rejects
 * it. handle then dispatches on the path's ending and always closes the exchange. best averages,
 * over a spot's access points, 1 - |scanned - seeded level| / 30, floored at 0 and 0 if unseen,
 * rounded to hundredths: seeded -50, -50 scanned as -50, -65 gives 0.75. Check-in remembers each
 * device's spot and when its stay began.
 */
public class RealstepApi implements HttpHandler {
    /** Levels this many dBm apart count as no match for an access point. */
    private static final double LEVEL_SPAN = 30.0;

    private final List<Spot> spots = new ArrayList<>();
    private final int minAppVersion;
    private final boolean maintenance;
    private final double minSimilarity;

    /** Registered devices: uuid to its record, and adid/identifier/shaId to uuid. */
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, String> identities = new HashMap<>();
    /** Per device: the spot of its current stay and when the stay began. */
    private final Map<String, String> staySpot = new HashMap<>();
    private final Map<String, Long> staySince = new HashMap<>();

    public RealstepApi(JsonObject seed) {
        JsonArray array = seed != null && seed.has("realstep_spots") ? seed.getAsJsonArray("realstep_spots") : new JsonArray();
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            Spot spot = new Spot(o.get("id").getAsString(), string(o, "name"),
                    o.get("lat").getAsDouble(), o.get("lng").getAsDouble());
            if (o.has("wifi")) {
                for (JsonElement w : o.getAsJsonArray("wifi")) {
                    JsonObject ap = w.getAsJsonObject();
                    spot.wifi.put(ap.get("bssid").getAsString().toLowerCase(Locale.ROOT), ap.get("level").getAsInt());
                }
            }
            spots.add(spot);
        }
        minAppVersion = seed != null && seed.has("realstep_min_app_version") ? seed.get("realstep_min_app_version").getAsInt() : 0;
        maintenance = seed != null && seed.has("realstep_maintenance") && seed.get("realstep_maintenance").getAsBoolean();
        minSimilarity = seed != null && seed.has("realstep_min_similarity") ? seed.get("realstep_min_similarity").getAsDouble() : 0.3;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, error("POST only"));
                return;
            }
            String apiKey = ex.getRequestHeaders().getFirst("ApiKey");
            if (apiKey == null || apiKey.isEmpty()) {
                send(ex, 401, error("ApiKey header missing"));
                return;
            }
            if (appVersion(ex) < minAppVersion) {
                send(ex, 426, error("app version below " + minAppVersion));
                return;
            }
            if (maintenance) {
                send(ex, 403, error("maintenance"));
                return;
            }
            JsonObject body;
            try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonElement e = JsonParser.parseReader(in);
                if (!e.isJsonObject()) throw new IllegalArgumentException();
                body = e.getAsJsonObject();
            } catch (RuntimeException e) {
                send(ex, 400, error("body is not a JSON object"));
                return;
            }
            if (path.endsWith("/api/device/register")) {
                send(ex, 200, ok(register(body)));
            } else if (path.endsWith("/api/v2/visit/checkin") || path.endsWith("/api/visit/checkin")) {
                String device = deviceUuid(body);
                Map<String, Integer> scan = scan(body);
                if (device == null || scan == null) {
                    send(ex, 406, error("deviceUuid and Wi-Fi data are needed"));
                    return;
                }
                send(ex, 200, ok(checkIn(device, scan)));
            } else if (path.endsWith("/api/visit/locate")) {
                Map<String, Integer> scan = scan(body);
                if (deviceUuid(body) == null || scan == null) {
                    send(ex, 406, error("deviceUuid and Wi-Fi data are needed"));
                    return;
                }
                Match match = best(scan);
                if (match == null) {
                    send(ex, 404, error("no spot matches the Wi-Fi data"));
                    return;
                }
                // LocateData has only data {latitude, longitude}: no status field.
                JsonObject data = new JsonObject();
                data.addProperty("latitude", match.spot.lat);
                data.addProperty("longitude", match.spot.lng);
                JsonObject res = new JsonObject();
                res.add("data", data);
                send(ex, 200, res);
            } else {
                send(ex, 404, error("no such endpoint"));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject register(JsonObject req) {
        String uuid = uuidOrNull(string(req, "deviceUuid"));
        String identity = null;
        for (String key : new String[]{"adid", "identifier", "shaId"}) {
            String v = string(req, key);
            if (v != null && !v.isEmpty()) {
                identity = key + ":" + v;
                break;
            }
        }
        if (uuid == null && identity != null) uuid = identities.get(identity);
        if (uuid == null) uuid = UUID.randomUUID().toString();
        if (identity != null) identities.put(identity, uuid);

        long now = System.currentTimeMillis();
        JsonObject device = devices.get(uuid);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("deviceUuid", uuid);
            device.addProperty("registeredDate", now);
            device.addProperty("disabled", false);
            devices.put(uuid, device);
        }
        for (String key : new String[]{"model", "identifier", "adid", "shaId", "osType", "osVersion"}) {
            if (req.has(key) && !req.get(key).isJsonNull()) device.add(key, req.get(key));
        }
        device.addProperty("updatedDate", now);
        device.addProperty("enableWifi", true);
        return device.deepCopy();
    }

    private synchronized JsonObject checkIn(String device, Map<String, Integer> scan) {
        Match match = best(scan);
        JsonObject data = new JsonObject();
        data.addProperty("enableWifi", true);
        if (match == null) {
            staySpot.remove(device);
            staySince.remove(device);
            data.addProperty("similarity", 0f);
            return data;
        }
        if (!match.spot.id.equals(staySpot.get(device))) {
            staySpot.put(device, match.spot.id);
            staySince.put(device, System.currentTimeMillis());
        }
        JsonObject spot = new JsonObject();
        spot.addProperty("spotId", match.spot.id);
        spot.addProperty("name", match.spot.name);
        spot.addProperty("lat", match.spot.lat);
        spot.addProperty("lng", match.spot.lng);
        data.add("spot", spot);
        data.addProperty("lastCheckInTime", staySince.get(device));
        data.addProperty("similarity", (float) match.similarity);
        return data;
    }

    /**
     * The spot whose Wi-Fi the scan resembles most, if it reaches minSimilarity. Each of a spot's
     * access points scores 1 at the seeded level, falling to 0 at LEVEL_SPAN dBm away or when the
     * scan lacks it; the spot's similarity is the mean over its access points.
     */
    private Match best(Map<String, Integer> scan) {
        Match best = null;
        for (Spot spot : spots) {
            if (spot.wifi.isEmpty()) continue;
            double sum = 0;
            for (Map.Entry<String, Integer> ap : spot.wifi.entrySet()) {
                Integer level = scan.get(ap.getKey());
                if (level != null) sum += Math.max(0, 1 - Math.abs(level - ap.getValue()) / LEVEL_SPAN);
            }
            double similarity = Math.round(sum / spot.wifi.size() * 100) / 100.0;
            if (similarity >= minSimilarity && (best == null || similarity > best.similarity)) {
                best = new Match(spot, similarity);
            }
        }
        return best;
    }

    /** bssid (lower case) to level from wlanData (V2) or wlanDatas (V1); null when neither is there. */
    private static Map<String, Integer> scan(JsonObject body) {
        JsonElement list = body.has("wlanData") ? body.get("wlanData") : body.get("wlanDatas");
        if (list == null || !list.isJsonArray()) return null;
        Map<String, Integer> scan = new HashMap<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject ap = e.getAsJsonObject();
            String bssid = string(ap, "bssid");
            if (bssid != null && ap.has("level")) scan.put(bssid.toLowerCase(Locale.ROOT), ap.get("level").getAsInt());
        }
        return scan;
    }

    private static String deviceUuid(JsonObject body) {
        return uuidOrNull(string(body, "deviceUuid"));
    }

    private static String uuidOrNull(String s) {
        try {
            return s == null ? null : UUID.fromString(s).toString();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int appVersion(HttpExchange ex) {
        try {
            return Integer.parseInt(ex.getRequestHeaders().getFirst("AppVersion"));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject res = new JsonObject();
        res.add("data", data);
        res.addProperty("status", 0);
        return res;
    }

    private static JsonObject error(String message) {
        JsonObject res = new JsonObject();
        res.addProperty("status", 999);
        res.addProperty("error", message);
        return res;
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class Spot {
        final String id;
        final String name;
        final double lat;
        final double lng;
        final Map<String, Integer> wifi = new HashMap<>();

        Spot(String id, String name, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static class Match {
        final Spot spot;
        final double similarity;

        Match(Spot spot, double similarity) {
            this.spot = spot;
            this.similarity = similarity;
        }
    }
}
