/*
 * Stand-in for the app's backend server (ApiManager's base URL), which cannot be had here.
 * A small HTTP server on the loopback interface serving the REST paths of api/ApiService.kt with the
 * JSON shapes of the models/ classes. State lives in memory: shops, ads, tags, notices, FAQ, events
 * and Realstep Wi-Fi spots come from a seed file (system property stub.seed, default
 * stubs/server/seed.json); users are made by sign-up. Sessions are a "sessionid" cookie; errors are
 * non-2xx replies with {"code":"<CODE>"}. Start: java -cp <classes>:<gson jar> stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a loopback HttpServer whose /app/, /v1/, /v2/ and /v3/ contexts go through exchange, which
 * parses a Req (query, form, JSON or multipart body, sessionid cookie). exchange matches the
 * request against the Route list built by routes and runs the handler under this object's lock, so
 * handlers run one at a time; /api/ goes to RealstepApi. An ApiError becomes its status with
 * {code, message}, and any other runtime exception becomes 500 SERVER_ERROR. Points are not stored
 * as a balance: they are summed from each user's history entries, whose type and status decide the
 * sign.
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Last SMS code issued per phone number, across instances (no SMS can be sent here). */
    private static final Map<String, String> AUTH_CODES = new ConcurrentHashMap<>();

    /** The code the last POST /v1/users/auth issued for this phone number, or null. */
    public static String lastAuthCode(String phoneNumber) {
        return AUTH_CODES.get(digits(phoneNumber));
    }

    public static StubServer start(int port) throws IOException {
        String file = System.getProperty("stub.seed", "stubs/server/seed.json");
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(file)), StandardCharsets.UTF_8)) {
            return new StubServer(port, GSON.fromJson(in, JsonObject.class));
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new CountDownLatch(1).await();
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject seed, settings, messages;
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonObject> shops = new LinkedHashMap<>(), ads = new LinkedHashMap<>(), feelingTags = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Auth> auths = new HashMap<>();
    private final Map<String, Long> withdrawnPhones = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();          // "<day>/<ad id>" grants, "views/<ad id>"
    private final Map<String, Set<String>> deviceUsers = new HashMap<>();   // device uuid -> user ids
    private final Map<String, String> checkIns = new HashMap<>();           // device id -> check-in id
    private final List<JsonObject> installs = new ArrayList<>();
    private int nextId = 1000;
    private long verifySeq;
    private volatile boolean down;

    private StubServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        this.settings = seed.getAsJsonObject("settings");
        this.messages = seed.getAsJsonObject("messages");
        for (JsonElement e : arr(seed, "shops")) shops.put(str(e, "id"), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "ads")) ads.put(str(e, "id"), e.getAsJsonObject());
        for (JsonElement e : arr(seed, "feeling_tags")) feelingTags.put(str(e, "id"), e.getAsJsonObject());
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String prefix : new String[]{"/app/", "/v1/", "/v2/", "/v3/"}) server.createContext(prefix, this::exchange);
        server.createContext("/api/", new RealstepApi(seed));
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** For tests: grants points to the user with this e-mail or phone number, as a finished visit would. */
    public synchronized int grantPoints(String emailOrPhone, int point, String name) {
        User u = null;
        for (User v : users.values()) if (v.email.equalsIgnoreCase(emailOrPhone) || !v.phone.isEmpty() && v.phone.equals(digits(emailOrPhone))) u = v;
        if (u == null) throw new IllegalArgumentException("no user " + emailOrPhone);
        entry(u, null, "D", point, name, null, "");
        return points(u);
    }

    /** For tests: the operator posts a notice of this type ("C" for customers), newest id. */
    public synchronized void postNotice(String type, String title) {
        arr(seed, "notices").add(obj("id", ++nextId, "type", type, "title", title, "text", title, "tag", "", "created_at", stamp()));
    }

    /** For tests: the operator records a cancelled visit (one abuse strike) against this user. */
    public synchronized void recordAbuse(String email, String shopName) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) u.abuseLogs.add(obj("id", newId("log"), "shop_name", shopName, "mining_date", stamp(), "status", "W"));
        }
    }

    /** For tests: what the server holds for this user (push token, last alive check, inquiries). */
    public synchronized JsonObject account(String emailOrPhone) {
        User u = testUser(emailOrPhone);
        JsonArray feedbacks = new JsonArray();
        for (JsonObject f : u.feedbacks) feedbacks.add(f.deepCopy());
        return obj("token", u.token, "last_alive_check", u.lastAliveCheck, "feedbacks", feedbacks);
    }

    /** For tests: the customer centre answers this user's newest inquiry, as its staff would. */
    public synchronized void answerFeedback(String emailOrPhone, String text) {
        JsonObject f = testUser(emailOrPhone).feedbacks.get(0);
        f.getAsJsonArray("answers").add(obj("id", newId("a"), "created_at", stamp(), "text", text));
    }

    /** For tests: the installations POST /v1/customer/installation recorded. */
    public synchronized List<JsonObject> installs() {
        return new ArrayList<>(installs);
    }

    private User testUser(String emailOrPhone) {
        for (User v : users.values()) if (v.email.equalsIgnoreCase(emailOrPhone) || !v.phone.isEmpty() && v.phone.equals(digits(emailOrPhone))) return v;
        throw new IllegalArgumentException("no user " + emailOrPhone);
    }

    /** For tests: the operator publishes this app version, which GET /app/version answers from now on. */
    public synchronized void publishVersion(int version, String name) {
        seed.add("app_version", obj("version", version, "version_name", name, "alert_level", 0));
    }

    /** For tests: while set, every connection is closed unanswered, as if the server were unreachable. */
    public void setDown(boolean down) { this.down = down; }

    /** For tests: the push token the server keeps for the user with this e-mail, or null. */
    public synchronized String tokenOf(String email) {
        User u = userByEmail(email);
        return u == null ? null : u.token;
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        // app and account
        on("GET", "/app/version", r -> seed.get("app_version"));
        on("POST", "/v1/customers/sign-in", this::signInEmail);
        on("POST", "/v2/customers/sign-in", this::signInKakao);
        on("POST", "/v1/customers/email", this::emailCheck);
        on("POST", "/v1/users/auth", this::issueAuthCode);
        on("POST", "/v1/customers/sign-up", this::signUp);
        on("POST", "/v2/customers/sign-up", this::signUp);
        on("PATCH", "/v2/customers/sign-up", this::registerUserInfo);
        on("PATCH", "/v1/customers/sign-up", this::registerEmail);
        on("GET", "/v1/customers/me", r -> userInfo(r.user()));
        on("PATCH", "/v1/customers/me", this::changeInfo);
        on("PUT", "/v1/customers/me", this::changePhone);
        on("POST", "/v1/tokens", this::updateToken);
        on("GET", "/v1/users/sign-out", this::signOut);
        on("GET", "/v1/user/session", r -> { r.user(); return new JsonObject(); });
        on("POST", "/v1/users/password", r -> {
            if (!r.user().password.equals(r.p("password"))) throw err(400, "INVALID_PASSWORD");
            return new JsonObject();
        });
        on("POST", "/v1/customers/forgot-password", r -> {
            if (userByEmail(r.p("email")) == null) throw err(404, "USER_NOT_FOUND");
            return obj("code", "SUCCESS", "expire_time", 0);
        });
        on("DELETE", "/v1/users/withdrawal", this::withdrawMember);
        on("POST", "/v1/users/inviter", r -> { applyInvitation(r.user(), r.p("invitation_code")); return new JsonObject(); });
        // shops, ads and content
        on("GET", "/v1/ads/near/main", this::nearMain);
        on("GET", "/v1/ads/near/lock", this::nearLock);
        on("GET", "/v1/ads/mining-banners", r -> {
            JsonArray urls = new JsonArray();
            for (JsonObject ad : ads.values()) if (!str(ad, "image_url").isEmpty()) urls.add(str(ad, "image_url"));
            return obj("image_urls", urls);
        });
        on("GET", "/v1/ads/{ad_id}", this::adDetail);
        on("GET", "/v1/tags", r -> seed.get("tags"));
        on("GET", "/v1/notices", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement n : arr(seed, "notices")) if (r.p("type").isEmpty() || r.p("type").equals(str(n, "type"))) out.add(n);
            return out;
        });
        on("GET", "/v1/customers/events", r -> seed.get("events"));
        on("GET", "/v1/customers/faq-keywords", r -> seed.get("faq_keywords"));
        on("GET", "/v1/customers/faq", r -> {
            String k = r.p("keyword");
            JsonArray out = new JsonArray();
            for (JsonElement f : arr(seed, "faq")) {
                if (k.isEmpty() || k.equals(str(f, "category")) || str(f, "question").contains(k) || str(f, "answer").contains(k)) out.add(f);
            }
            return out;
        });
        on("GET", "/v1/realsteps/regions", r -> {
            JsonArray region = new JsonArray();
            for (JsonElement s : arr(seed, "realstep_spots")) region.add(obj("name", str(s, "name"), "lat", str(s, "lat"), "lng", str(s, "lng")));
            return obj("region", region, "sub_region", new JsonArray());
        });
        // points, visits and feeling tags
        on("GET", "/v1/customers/points", this::myPoints);
        on("POST", "/v1/customers/points/withdrawal", this::withdrawPoints);
        on("GET", "/v1/customer/invitee-count", r -> {
            User u = r.user();
            int n = 0;
            for (User v : users.values()) if (v.invitedBy.equals(u.id)) n++;
            return obj("count", n, "code", u.invitationCode);
        });
        on("GET", "/v1/customers/visit/shops", this::visitedShops);
        on("GET", "/v3/customers/feelingtag", this::shopFeelingTags);
        on("POST", "/v3/customers/feelingtag", this::setFeelingTags);
        on("GET", "/v2/customers/feelingtag", this::myFeelingTags);
        on("GET", "/v1/customers/stamps", this::stamps);
        // support
        on("GET", "/v3/feedbacks", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : r.user().feedbacks) if (r.p("type").isEmpty() || r.p("type").equals(str(f, "type"))) out.add(f);
            return obj("feedback", out);
        });
        on("POST", "/v3/feedbacks", r -> {
            User u = r.user();
            if (r.p("text").trim().isEmpty()) throw err(400, "INVALID_PARAMETER");
            JsonObject q = obj("id", newId("q"), "text", r.p("text"), "status", "W", "created_at", stamp());
            u.feedbacks.add(0, obj("question", q, "answers", new JsonArray(), "type", r.p("type").isEmpty() ? "C" : r.p("type"),
                    "has_image", r.files.contains("feedback_image"), "image_bytes", r.fileSizes.getOrDefault("feedback_image", 0)));
            return new JsonObject();
        });
        // notification consent
        on("GET", "/v1/users/me/agreements", r -> {
            User u = r.user();
            return obj("C_MARKETING_NOTIFICATION", u.marketing, "C_TASK_NOTIFICATION", u.taskNotification);
        });
        on("PUT", "/v1/users/me/agreements/c-marketing-notification", r -> { r.user().marketing = true; return new JsonObject(); });
        on("DELETE", "/v1/users/me/agreements/c-marketing-notification", r -> { r.user().marketing = false; return new JsonObject(); });
        on("PUT", "/v1/users/me/agreements/c-task-notification", r -> { r.user().taskNotification = true; return new JsonObject(); });
        on("DELETE", "/v1/users/me/agreements/c-task-notification", r -> { r.user().taskNotification = false; return new JsonObject(); });
        // lock screen, banning, mining
        on("PUT", "/v1/customers/ban/shop", r -> { r.user().bannedShops.add(shop(r.p("shop_id")).get("id").getAsString()); return new JsonObject(); });
        on("DELETE", "/v1/customers/ban/shop", r -> { r.user().bannedShops.remove(shop(r.p("shop_id")).get("id").getAsString()); return new JsonObject(); });
        on("POST", "/v1/customer/ads/{ad_id}/viewcount", r -> {
            add("views/" + str(ad(r.group(1)), "id"), 1);
            return new JsonObject();
        });
        on("POST", "/v1/customer/ad/cpm/granting", r -> cpm(r, true));
        on("POST", "/v1/customer/ad/cpm/pass", r -> cpm(r, false));
        on("POST", "/v2/customer/ads/mining-candidates", this::miningCandidates);
        on("POST", "/v1/customer/ad/granting", this::startMining);
        on("PATCH", "/v1/customer/ad/granting", this::finishMining);
        on("POST", "/v1/customer/ad/granting/blame", this::blame);
        on("GET", "/v1/customer/ad/granting/blame/abusing", this::abusing);
        on("POST", "/v1/customer/ad/granting/blame/abusing", r -> {
            for (JsonObject log : r.user().abuseLogs) {
                if (str(log, "id").equals(r.p("log_id"))) { log.addProperty("status", "C"); return new JsonObject(); }
            }
            throw err(404, "NOT_FOUND");
        });
        on("POST", "/v1/customer/granting/image", r -> { r.user(); shop(r.p("shop_id")); return new JsonObject(); });
        on("GET", "/v1/customer/trial", r -> {
            User u = r.user();
            if (u.trialGiven) throw err(409, "DATA_EXISTS");
            u.trialGiven = true;
            entry(u, null, "D", num(settings, "trial_point"), str(messages, "trial_name"), null, "");
            return new JsonObject();
        });
        on("POST", "/v2/shops", this::searchShops);
        // devices and liveness
        on("GET", "/v1/customers/alive-check/{check_id}", r -> {
            User u = r.userOrNull();
            if (u != null) u.lastAliveCheck = r.group(1);
            return new JsonObject();
        });
        on("POST", "/v1/customer/installation", r -> {
            installs.add(obj("ad_id", r.p("ad_id"), "path", r.p("path"), "created_at", stamp()));
            return new JsonObject();
        });
        on("POST", "/app/device/register", this::registerDevice);
        on("POST", "/v1/users/me/apps", r -> {
            User u = r.user();
            u.apps.clear();
            u.apps.addAll(r.all("apps[]"));
            return new JsonObject();
        });
    }

    // ---------------------------------------------------------------- sign-up, sign-in, account

    private JsonElement signInEmail(Req r) {
        User u = userByEmail(r.p("email"));
        if (u == null) throw err(404, "USER_NOT_FOUND");
        if (!u.password.equals(r.p("password"))) throw err(400, "INVALID_PASSWORD");
        return completeSignIn(r, u);
    }

    private JsonElement signInKakao(Req r) {
        if (r.p("kakao_id").isEmpty() || r.p("kakao_token").isEmpty()) throw err(400, "KAKAO_AUTH_FAILED");
        User u = null;
        for (User v : users.values()) if (v.kakaoId.equals(r.p("kakao_id"))) u = v;
        if (u == null) throw err(404, "USER_NOT_FOUND");
        return completeSignIn(r, u);
    }

    /** A phone number given with its SMS code is (re)verified; a number a newer account took must be re-verified. */
    private JsonElement completeSignIn(Req r, User u) {
        String phone = digits(r.p("phone_number"));
        if (!phone.isEmpty()) {
            checkCode(phone, r.p("auth_code"));
            auths.remove(phone);
            takePhone(u, phone);
        } else if (phoneTakenByOther(u)) {
            throw err(409, "DUPLICATED_PHONENUMBER");
        }
        if (!r.p("token").isEmpty()) u.token = r.p("token");
        if (!r.p("ad_id").isEmpty()) u.adId = r.p("ad_id");
        r.signInAs(u);
        return obj("code", "SUCCESS");
    }

    private JsonElement emailCheck(Req r) {
        String email = r.p("email").trim();
        if (!validEmail(email)) throw err(400, "INVALID_EMAIL");
        if (userByEmail(email) != null) throw err(409, "DATA_EXISTS");
        return new JsonObject();
    }

    private JsonElement issueAuthCode(Req r) {
        String phone = digits(r.p("phone_number"));
        if (!phone.matches("01\\d{8,9}")) throw err(400, "INVALID_PHONE_NUMBER");
        if (r.p("purpose").isEmpty()) throw err(400, "INVALID_PARAMETER");
        String code = String.format("%04d", random.nextInt(10000));
        int minutes = num(settings, "auth_code_minutes");
        auths.put(phone, new Auth(code, System.currentTimeMillis() + minutes * 60000L));
        AUTH_CODES.put(phone, code);
        r.session(true).authPhone = phone;
        return obj("code", "SUCCESS", "expire_time", minutes);
    }

    /** v1 (birth, sex), v2 Kakao (name, kakao_id, kakao_token) and v2 e-mail (name, email, password) sign-up. */
    private JsonElement signUp(Req r) {
        String code = r.p("auth_code");
        Session s = r.session(false);
        String phone = s != null && s.authPhone != null ? s.authPhone : null;
        if (phone == null) for (Map.Entry<String, Auth> a : auths.entrySet()) if (a.getValue().code.equals(code)) phone = a.getKey();
        if (phone == null) throw err(400, "SMS_AUTH_FAILED");
        checkCode(phone, code);
        Long gone = withdrawnPhones.get(phone);
        if (gone != null && System.currentTimeMillis() - gone < num(settings, "rejoin_block_days") * 86400000L) throw err(403, "WITHDRAWN_RECENTLY");
        String email = r.p("email").trim(), kakao = r.p("kakao_id");
        if (!email.isEmpty() && !validEmail(email)) throw err(400, "INVALID_EMAIL");
        if (!email.isEmpty() && r.p("password").isEmpty()) throw err(400, "INVALID_PASSWORD");
        if (!email.isEmpty() && userByEmail(email) != null) throw err(409, "DATA_EXISTS");
        if (!kakao.isEmpty()) for (User v : users.values()) if (v.kakaoId.equals(kakao)) throw err(409, "DATA_EXISTS");
        if (!r.p("birth").isEmpty() && !r.p("birth").matches("\\d{6}")) throw err(400, "INVALID_PARAMETER");
        auths.remove(phone);
        User u = new User();
        u.id = newId("");
        u.email = email;
        u.password = r.p("password");
        u.name = r.p("name");
        u.kakaoId = kakao;
        u.sex = r.p("sex");
        u.birth = r.p("birth");
        u.token = r.p("token");
        u.adId = r.p("ad_id");
        u.marketing = Boolean.parseBoolean(r.p("marketing"));
        u.username = !email.isEmpty() ? email : !u.name.isEmpty() ? u.name : "user" + u.id;
        u.dateJoined = stamp();
        do u.invitationCode = Long.toString(Math.abs(random.nextLong()) % 2176782336L, 36).toUpperCase(); while (userByCode(u.invitationCode) != null);
        takePhone(u, phone);
        users.put(u.id, u);
        r.signInAs(u);
        return obj("code", "SUCCESS", "user", obj("id", u.id, "name", u.name, "email", u.email, "username", u.username,
                "phone_number", u.phone, "point", points(u), "lock_screen_forced", settings.get("lock_screen_forced").getAsBoolean()));
    }

    private JsonElement registerUserInfo(Req r) {
        User u = r.user();
        if (!r.p("birth").isEmpty() && !r.p("birth").matches("\\d{6}")) throw err(400, "INVALID_PARAMETER");
        if (!r.p("invitation_code").isEmpty()) applyInvitation(u, r.p("invitation_code"));
        if (!r.p("sex").isEmpty()) u.sex = r.p("sex");
        if (!r.p("birth").isEmpty()) u.birth = r.p("birth");
        if (!r.p("token").isEmpty()) u.token = r.p("token");
        return new JsonObject();
    }

    private JsonElement registerEmail(Req r) {
        User u = r.user();
        String email = r.p("email").trim();
        if (!validEmail(email)) throw err(400, "INVALID_EMAIL");
        User other = userByEmail(email);
        if (other != null && other != u) throw err(409, "DATA_EXISTS");
        if (r.p("password").isEmpty()) throw err(400, "INVALID_PASSWORD");
        if (!r.p("invitation_code").isEmpty()) applyInvitation(u, r.p("invitation_code"));
        u.email = email;
        u.password = r.p("password");
        u.username = r.p("username").isEmpty() ? email : r.p("username");
        if (!r.p("token").isEmpty()) u.token = r.p("token");
        return new JsonObject();
    }

    private JsonElement changeInfo(Req r) {
        User u = r.user();
        String email = r.p("email").trim(), name = r.p("name"), newPassword = r.p("new_password");
        if (!email.isEmpty() && !email.equalsIgnoreCase(u.email)) {
            if (!validEmail(email)) throw err(400, "INVALID_EMAIL");
            if (userByEmail(email) != null) throw err(409, "DATA_EXISTS");
        }
        if (!newPassword.isEmpty() && !u.password.isEmpty() && !u.password.equals(r.p("old_password"))) throw err(400, "INVALID_PASSWORD");
        if (!email.isEmpty()) u.email = email;
        if (!name.isEmpty()) u.name = name;
        if (!newPassword.isEmpty()) u.password = newPassword;
        return userInfo(u);
    }

    /** The number is the one this session last asked a code for; the form carries only the code. */
    private JsonElement changePhone(Req r) {
        User u = r.user();
        String phone = r.session(false).authPhone;
        if (phone == null) throw err(400, "SMS_AUTH_FAILED");
        checkCode(phone, r.p("auth_code"));
        auths.remove(phone);
        takePhone(u, phone);
        return userInfo(u);
    }

    private JsonElement updateToken(Req r) {
        User u = r.user();
        if (r.p("token").isEmpty()) throw err(400, "INVALID_PARAMETER");
        u.token = r.p("token");
        return obj("code", "SUCCESS");
    }

    private JsonElement signOut(Req r) {
        r.user();
        sessions.remove(r.session(false).id);
        r.cookies.add("sessionid=; Path=/; Max-Age=0");
        return new JsonObject();
    }

    private JsonElement withdrawMember(Req r) {
        User u = r.user();
        users.remove(u.id);
        if (!u.phone.isEmpty()) withdrawnPhones.put(u.phone, System.currentTimeMillis());
        sessions.values().removeIf(s -> u.id.equals(s.userId));
        r.cookies.add("sessionid=; Path=/; Max-Age=0");
        return new JsonObject();
    }

    private void applyInvitation(User u, String code) {
        User inviter = userByCode(code.trim());
        if (inviter == null || inviter == u) throw err(400, "INVALID_INVITATION_CODE");
        if (!u.invitedBy.isEmpty()) throw err(409, "DATA_EXISTS");
        u.invitedBy = inviter.id;
        int reward = num(settings, "invitation_reward");
        entry(u, null, "D", reward, str(messages, "invitation_name"), null, "");
        entry(inviter, null, "D", reward, str(messages, "invitation_name"), null, "");
    }

    private JsonObject userInfo(User u) {
        JsonObject last = obj("status", "", "created_at", "");
        for (JsonObject h : u.history) if ("W".equals(str(h, "type"))) last = obj("status", str(h, "status"), "created_at", str(h, "created_at"));
        JsonObject event = null;
        for (JsonElement e : arr(seed, "events")) if ("FIRST_MINING".equals(str(e, "key"))) event = e.getAsJsonObject();
        long kakao = 0;
        try { kakao = Long.parseLong(u.kakaoId); } catch (NumberFormatException ignored) { }
        return obj("id", u.id, "name", u.name, "email", u.email, "phone_number", u.phone, "point", points(u),
                "invitation_code", u.invitationCode, "kakao_id", kakao, "date_joined", u.dateJoined, "can_use_giftshop", false,
                "withdrawable_point", points(u), "today_mining_count", minedToday(u), "last_withdrawal", last,
                "events", obj("first_mining", obj("message", event == null ? "" : str(event, "description"),
                        "is_active", event != null && minings(u) == 0, "point", num(settings, "first_mining_bonus"),
                        "expired_date", "", "user_group", 0)),
                "has_trial_point", u.trialGiven, "has_been_identified", identified(u), "has_first_mining_point", minings(u) > 0,
                "tmp_event_coffee", false, "is_purchase_requirement_fulfilled", false, "has_purchased_recently", false, "sex", u.sex);
    }

    // ---------------------------------------------------------------- shops and ads

    /** Ads in the distance band [min_distance, max_distance); the band widens until it holds some or reaches the limit. */
    private JsonElement nearMain(Req r) {
        double lat = r.d("lat"), lng = r.d("lng");
        int min = Math.max(0, r.i("min_distance", 0)), limit = num(settings, "search_limit_meters");
        Set<String> tags = new HashSet<>();
        for (String t : r.p("tags").split(",")) if (!t.trim().isEmpty()) tags.add(t.trim());
        User u = r.userOrNull();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject ad : ads.values()) {
            JsonObject shop = shops.get(str(ad, "shop_id"));
            if (!tags.isEmpty() && !tags.contains(str(shop, "tag_id"))) continue;
            if (u != null && u.bannedShops.contains(str(shop, "id"))) continue;
            if ("true".equals(r.p("is_open")) && !open(shop)) continue;
            int d = (int) Math.round(meters(lat, lng, shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble()));
            if (d >= min && d < limit) rows.add(adRow(ad, shop, d));
        }
        rows.sort(Comparator.comparingInt(o -> o.get("distance").getAsInt()));
        int max = min + num(settings, "first_page_meters");
        List<JsonObject> page;
        while (true) {
            page = new ArrayList<>();
            for (JsonObject o : rows) if (o.get("distance").getAsInt() < max) page.add(o);
            if (!page.isEmpty() || max >= limit) break;
            max = Math.min(limit, min + (max - min) * 2);
        }
        return obj("ads", page, "is_end", page.isEmpty(), "max_distance", max, "min_distance", min,
                "marker_boundary", num(settings, "marker_boundary"));
    }

    private JsonObject adRow(JsonObject ad, JsonObject shop, int distance) {
        boolean event = bool(ad, "is_event");
        return obj("id", str(ad, "id"), "lat", shop.get("lat"), "lng", shop.get("lng"), "shop_id", str(shop, "id"),
                "shop_name", str(shop, "name"), "point", point(ad), "type", str(ad, "type"), "category", str(shop, "category"),
                "root_category", str(shop, "root_category"), "is_event", event, "is_event_shop", event, "is_event_marker", event,
                "is_starbucks", bool(shop, "is_starbucks"), "is_high_reward", point(ad) >= num(settings, "marker_boundary"),
                "is_open", open(shop), "is_mining_available_now", hotNow(ad), "distance", distance,
                "remain_time_message", remainTimeMessage(ad), "icon", shop.get("icon"), "keywords", shop.get("keywords"),
                "remain_reward_count", remaining(ad));
    }

    /** One page per nearby ad (nearest first), a summary page when there are several, an empty page when none. */
    private JsonElement nearLock(Req r) {
        User u = r.user();
        double lat = r.d("lat"), lng = r.d("lng");
        List<JsonObject> near = new ArrayList<>();
        Map<JsonObject, Double> dist = new HashMap<>();
        for (JsonObject ad : ads.values()) {
            JsonObject shop = shops.get(str(ad, "shop_id"));
            double d = meters(lat, lng, shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble());
            if (d <= num(settings, "lock_radius_meters") && !u.bannedShops.contains(str(shop, "id"))) { near.add(ad); dist.put(ad, d); }
        }
        near.sort(Comparator.comparingDouble(dist::get));
        JsonArray screens = new JsonArray();
        if (near.size() > 1) {
            JsonArray list = new JsonArray();
            for (JsonObject ad : near) list.add(obj("id", str(ad, "id"), "shop_name", str(shops.get(str(ad, "shop_id")), "name"), "point", point(ad)));
            screens.add(screen("MULTI_SHOPS", String.format(str(messages, "lock_multi"), near.size()), "", list, new JsonObject()));
        }
        for (JsonObject ad : near) {
            JsonObject shop = shops.get(str(ad, "shop_id"));
            JsonObject hours = today(shop);
            // A single-shop page is a CPM page: its points are the ad's CPM points, minable until granted or passed today.
            boolean event = bool(ad, "is_event");
            JsonObject one = obj("id", str(ad, "id"), "point", event ? point(ad) : num(ad, "cpm_point"),
                    "is_minable", event ? notMinable(ad, u) == null : !u.cpmDays.contains(LocalDate.now() + "/" + str(ad, "id")), "shop_id", str(shop, "id"),
                    "shop_name", str(shop, "name"), "show_shop_view", true, "start_time", hours == null ? "" : str(hours, "open_time"),
                    "end_time", hours == null ? "" : str(hours, "close_time"), "start_date", str(ad, "start_date"),
                    "end_date", str(ad, "end_date"), "image_url", str(ad, "image_url"), "link_url", str(ad, "link_url"));
            String type = (event ? "EVENT_" : "") + (str(ad, "link_url").isEmpty() ? "SINGLE_SHOP" : "SINGLE_SHOP_LINK");
            screens.add(screen(type, String.format(str(messages, "lock_single"), str(shop, "name")), str(ad, "link_url"), new JsonArray(), one));
        }
        if (near.isEmpty()) screens.add(screen("EMPTY_SHOP", str(messages, "lock_empty"), "", new JsonArray(), new JsonObject()));
        return obj("screens", screens);
    }

    private JsonObject screen(String type, String message, String link, JsonArray ads, JsonObject ad) {
        return obj("screen_type", type, "image_url", ad.has("image_url") ? ad.get("image_url") : "", "message", message,
                "action", type.equals("EMPTY_SHOP") ? "GUIDE" : "", "link", link, "ads", ads, "ad", ad);
    }

    private JsonElement adDetail(Req r) {
        JsonObject ad = ad(r.group(1)), shop = shops.get(str(ad, "shop_id"));
        User u = r.userOrNull();
        Map<String, Integer> tagCounts = new HashMap<>();
        for (User v : users.values()) {
            for (JsonObject h : v.history) {
                if (!str(shop, "id").equals(str(h, "shop_id")) || !h.has("tag_ids")) continue;
                for (JsonElement t : h.getAsJsonArray("tag_ids")) tagCounts.merge(t.getAsString(), 1, Integer::sum);
            }
        }
        List<String> top = new ArrayList<>(tagCounts.keySet());
        top.sort((a, b) -> tagCounts.get(b) - tagCounts.get(a));
        JsonArray tagNames = new JsonArray();
        for (String id : top.subList(0, Math.min(3, top.size()))) tagNames.add(str(feelingTags.get(id), "name"));
        String business = "";
        for (JsonElement t : arr(seed, "tags")) if (str(t, "id").equals(str(shop, "tag_id"))) business = str(t, "name");
        return obj("id", str(ad, "id"), "type", str(ad, "type"), "status", str(ad, "status"), "valid_point", String.valueOf(point(ad)),
                "remain_time_message", remainTimeMessage(ad), "shop_id", str(shop, "id"), "shop_name", str(shop, "name"),
                "period_message", str(ad, "period_message"), "regular_holiday", str(shop, "regular_holiday"),
                "shop_holidays", shop.get("holidays"), "shop_phone_number", str(shop, "phone_number"), "amenities", shop.get("amenities"),
                "shop_address", str(shop, "address"), "shop_lat", shop.get("lat"), "shop_lng", shop.get("lng"),
                "keywords", shop.get("keywords"), "shop_business_type_name", business, "images", shop.get("images"),
                "vr_url", str(shop, "vr_url"), "mobile_web_url", str(shop, "mobile_web_url"), "introduction", str(shop, "introduction"),
                "menus", shop.get("menus"), "shop_work_hours", shop.get("work_hours"), "is_open", open(shop),
                "is_blocked_shop", u != null && u.bannedShops.contains(str(shop, "id")), "is_mining_available_now", hotNow(ad),
                "feeling_tag", tagNames, "remain_reward_count", remaining(ad));
    }

    private JsonElement searchShops(Req r) {
        User u = r.user();
        String keyword = r.p("keyword").trim().toLowerCase();
        double lat = r.d("lat"), lng = r.d("lng");
        List<JsonObject> found = new ArrayList<>();
        Map<JsonObject, Double> dist = new HashMap<>();
        for (JsonObject ad : ads.values()) {
            JsonObject shop = shops.get(str(ad, "shop_id"));
            boolean hit = str(shop, "name").toLowerCase().contains(keyword);
            for (JsonElement k : arr(shop, "keywords")) hit |= k.getAsString().toLowerCase().contains(keyword);
            double d = meters(lat, lng, shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble());
            if (hit && d <= num(settings, "search_shops_meters")) { found.add(ad); dist.put(ad, d); }
        }
        found.sort(Comparator.comparingDouble(dist::get));
        JsonArray out = new JsonArray();
        for (JsonObject ad : found) out.add(staying(ad, u));
        return out;
    }

    // ---------------------------------------------------------------- points, visits, feeling tags

    private JsonElement myPoints(Req r) {
        User u = r.user();
        String month = r.p("month"), type = r.p("type");
        String since = month.matches("\\d+") ? LocalDateTime.now().minusMonths(Integer.parseInt(month)).format(TIME) : "";
        JsonArray out = new JsonArray();
        for (int i = u.history.size() - 1; i >= 0; i--) {
            JsonObject h = u.history.get(i);
            boolean withdrawal = "W".equals(str(h, "type"));
            if (type.equals("point") && withdrawal || type.equals("withdrawal") && !withdrawal) continue;
            if (str(h, "created_at").compareTo(since) >= 0) out.add(h);
        }
        int accumulated = 0;
        for (JsonObject h : u.history) if (str(h, "type").isEmpty() && "D".equals(str(h, "status"))) accumulated += num(h, "point");
        return obj("point", points(u), "accumulated_point", accumulated, "withdrawable_point", points(u), "history", out);
    }

    private JsonElement withdrawPoints(Req r) {
        User u = r.user();
        int point;
        try { point = Integer.parseInt(r.p("point")); } catch (NumberFormatException e) { throw err(400, "INVALID_PARAMETER"); }
        // the bank is the picker's label, which may be blank in this tree, so it is recorded as given
        if (point <= 0 || r.p("name").isEmpty() || r.p("bank_account").isEmpty()) throw err(400, "INVALID_PARAMETER");
        if (!identified(u)) throw err(403, "NOT_CONFIRMED_IDENTITY");
        if (u.birth.matches("\\d{6}")) {
            int yy = Integer.parseInt(u.birth.substring(0, 2)), now = LocalDate.now().getYear();
            int year = yy + (2000 + yy > now ? 1900 : 2000);
            LocalDate born = LocalDate.of(year, Math.max(1, Math.min(12, Integer.parseInt(u.birth.substring(2, 4)))), 1);
            if (born.plusYears(num(settings, "min_age")).isAfter(LocalDate.now())) throw err(403, "NOT_AGE_OVER_14");
        }
        if (!u.name.equals(r.p("name").trim())) throw err(403, "NAME_NOT_MATCHED");
        String since = LocalDateTime.now().minusDays(num(settings, "withdraw_interval_days")).format(TIME);
        for (JsonObject h : u.history) {
            if ("W".equals(str(h, "type")) && ("WR".equals(str(h, "status")) || str(h, "created_at").compareTo(since) > 0)) throw err(400, "DATE_LIMIT");
        }
        if (point < num(settings, "withdraw_min") || point > points(u)) throw err(400, "NOT_ENOUGH_POINT");
        JsonObject h = entry(u, "W", "WR", point, r.p("name"), null, "");
        h.addProperty("bank", r.p("bank"));
        h.addProperty("bank_account", r.p("bank_account"));
        h.addProperty("is_inspected", false);
        return obj("code", "SUCCESS", "expire_time", 0);
    }

    private JsonElement visitedShops(Req r) {
        User u = r.user();
        List<JsonObject> visits = visits(u);
        int start = 0;
        for (int i = 0; i < visits.size(); i++) if (str(visits.get(i), "grant_id").equals(r.p("cursor"))) start = i + 1;
        int end = Math.min(visits.size(), start + num(settings, "visit_page_size"));
        JsonArray out = new JsonArray();
        for (JsonObject h : visits.subList(start, end)) {
            JsonObject shop = shops.get(str(h, "shop_id"));
            out.add(obj("id", str(h, "shop_id"), "is_shop_deleted", shop == null, "ad_id", str(h, "ad_id"),
                    "point_grant_id", str(h, "grant_id"), "image", shop == null || arr(shop, "images").size() == 0 ? "" : arr(shop, "images").get(0),
                    "name", str(h, "name"), "feeling_tags", tagNames(h), "created_at", str(h, "created_at")));
        }
        return obj("id", u.id, "shops", out, "has_next_page", end < visits.size(), "last_cursor", end > start ? str(visits.get(end - 1), "grant_id") : "");
    }

    /** For tests: a finished mining grant (a visit) at this ad's shop, made the given days ago; returns its grant id. */
    public synchronized String grantVisit(String emailOrPhone, String adId, int daysAgo) {
        User u = null;
        for (User v : users.values()) if (v.email.equalsIgnoreCase(emailOrPhone) || !v.phone.isEmpty() && v.phone.equals(digits(emailOrPhone))) u = v;
        if (u == null) throw new IllegalArgumentException("no user " + emailOrPhone);
        JsonObject ad = ad(adId), shop = shops.get(str(ad, "shop_id"));
        String id = "g" + System.nanoTime(), t = LocalDateTime.now().minusDays(daysAgo).format(TIME);
        JsonObject h = entry(u, null, "D", point(ad), str(shop, "name"), str(shop, "id"), id);
        h.addProperty("created_at", t);
        h.addProperty("updated_at", t);
        h.addProperty("ad_id", adId);
        return id;
    }

    private JsonElement shopFeelingTags(Req r) {
        shop(r.p("shop_id"));
        List<String> exclude = r.all("exclude_tag_ids[]");
        JsonArray out = new JsonArray();
        for (JsonObject t : feelingTags.values()) if (!exclude.contains(str(t, "id"))) out.add(t);
        return obj("tags", out);
    }

    private JsonElement setFeelingTags(Req r) {
        User u = r.user();
        JsonObject grant = null;
        for (JsonObject h : visits(u)) if (str(h, "grant_id").equals(r.p("point_grant_id"))) grant = h;
        if (grant == null) throw err(404, "NOT_FOUND");
        JsonArray ids = new JsonArray();
        try {
            for (JsonElement e : GSON.fromJson(r.p("tag_ids"), JsonArray.class)) {
                if (!feelingTags.containsKey(e.getAsString())) throw err(400, "INVALID_PARAMETER");
                ids.add(e.getAsString());
            }
        } catch (RuntimeException e) {
            throw e instanceof ApiError ? e : err(400, "INVALID_PARAMETER");
        }
        grant.add("tag_ids", ids);
        grant.addProperty("has_feeling_tags", ids.size() > 0);
        return new JsonObject();
    }

    // batch form of the v3 GET: the tags to pick from for each shop, as the app builds its requests from them
    private JsonElement myFeelingTags(Req r) {
        r.user();
        JsonArray out = new JsonArray();
        for (String shopId : r.all("shop_id[]")) {
            if (!shops.containsKey(shopId)) continue;
            JsonArray tags = new JsonArray();
            for (JsonObject t : feelingTags.values()) tags.add(t);
            out.add(obj("shop_id", shopId, "tags", tags));
        }
        return out;
    }

    private JsonElement stamps(Req r) {
        User u = r.user();
        int count = minings(u), first = num(settings, "stamp_first"), second = num(settings, "stamp_second");
        List<JsonObject> visits = visits(u);
        String expires = visits.isEmpty() ? "" : LocalDateTime.parse(str(visits.get(visits.size() - 1), "created_at"), TIME)
                .plusDays(num(settings, "stamp_days")).format(TIME);
        return obj("stamp_count", Math.min(count, second), "stamp_reward_first", num(settings, "stamp_reward_first"),
                "stamp_reward_second", num(settings, "stamp_reward_second"),
                "received_reward_first", count >= first ? num(settings, "stamp_reward_first") : 0,
                "received_reward_second", count >= second ? num(settings, "stamp_reward_second") : 0,
                "stamp_expires_at", expires, "is_stamp_reward_random", false, "first_random_min", 0, "first_random_max", 0,
                "second_random_min", 0, "second_random_max", 0, "stamp_finished", count >= second, "abusing_exists", !u.abuseLogs.isEmpty());
    }

    // ---------------------------------------------------------------- mining (visit check-in by Wi-Fi fingerprint)

    private JsonElement miningCandidates(Req r) {
        User u = r.user();
        checkCanMine(u, str(r.json, "device_uuid"));
        long since = System.currentTimeMillis() - u.lastMiningEnd, cooldown = num(settings, "mining_cooldown_minutes") * 60000L;
        if (u.lastMiningEnd > 0 && since < cooldown) {
            ApiError e = err(400, "MINING_FIVE_MINUTE_ERROR");
            e.message = String.format(str(messages, "cooldown"), (cooldown - since + 59999) / 60000);
            throw e;
        }
        JsonArray scan = arr(r.json, "wlan_datas");
        boolean hasPos = r.json.has("lat") && r.json.has("lng");
        JsonArray out = new JsonArray();
        List<JsonObject> found = new ArrayList<>();
        Map<JsonObject, Double> share = new HashMap<>();
        for (JsonObject ad : ads.values()) {
            JsonObject shop = shops.get(str(ad, "shop_id"));
            boolean near = hasPos && meters(r.json.get("lat").getAsDouble(), r.json.get("lng").getAsDouble(),
                    shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble()) <= 50;
            if (inside(shop, scan) || near) { found.add(ad); share.put(ad, matchShare(shop, scan)); }
        }
        found.sort((a, b) -> Double.compare(share.get(b), share.get(a)));
        for (JsonObject ad : found) out.add(staying(ad, u));
        return out;
    }

    private void checkCanMine(User u, String device) {
        if (u.openGrant != null && System.currentTimeMillis() - u.openGrant.get("started").getAsLong() > 30 * 60000L) u.openGrant = null;
        if (u.openGrant != null) throw err(400, "ALREADY_IN_MINING");
        if (minedToday(u) >= num(settings, "max_minings_per_day")) throw err(400, "MAX_MINING_COUNT_REACH_ERROR");
        if (!device.isEmpty()) {
            Set<String> ids = deviceUsers.computeIfAbsent(device, k -> new HashSet<>());
            ids.add(u.id);
            if (ids.size() > 1 && u.abuseLogs.isEmpty()) u.abuseLogs.add(obj("id", newId("log"), "shop_name", "", "mining_date", stamp(), "status", "W"));
        }
    }

    private JsonObject staying(JsonObject ad, User u) {
        JsonObject shop = shops.get(str(ad, "shop_id"));
        String why = notMinable(ad, u);
        return obj("shop_id", str(shop, "id"), "id", str(ad, "id"), "shop_name", str(shop, "name"), "address", str(shop, "address"),
                "point", point(ad), "mining_time", num(settings, "mining_minutes"), "is_minable", why == null, "is_employee", false,
                "isChecked", false, "not_minable_message", why == null ? "" : why, "guide_url", "");
    }

    private JsonElement startMining(Req r) {
        User u = r.user();
        JsonObject ad = ads.get(str(r.json, "ad_id"));
        if (ad == null) for (JsonObject a : ads.values()) if (str(a, "shop_id").equals(str(r.json, "shop_id"))) ad = a;
        if (ad == null) throw err(404, "NOT_FOUND");
        JsonObject shop = shops.get(str(ad, "shop_id"));
        checkCanMine(u, str(r.json, "device_uuid"));
        if (notMinable(ad, u) != null) throw err(400, "POINT_GRANT_STATUS_ERROR");
        if (!hasSpot(shop)) throw err(400, "CHECK_IN_RESPONSE_ERROR");
        if (!inside(shop, arr(r.json, "wlan_datas"))) throw err(400, "USER_IS_OUTSIDE_ERROR");
        u.openGrant = obj("grant_id", newId("g"), "ad_id", str(ad, "id"), "shop_id", str(shop, "id"), "point", point(ad),
                "started", System.currentTimeMillis());
        JsonObject m = mining(u, u.openGrant, "MINING");
        m.addProperty("total_point", points(u));
        return m;
    }

    private JsonElement finishMining(Req r) {
        User u = r.user();
        JsonObject g = u.openGrant;
        if (g == null || !str(g, "grant_id").equals(str(r.json, "grant_id"))) throw err(400, "POINT_GRANT_STATUS_ERROR");
        if (System.currentTimeMillis() - g.get("started").getAsLong() < num(settings, "min_mining_seconds") * 1000L) throw err(400, "POINT_GRANT_STATUS_ERROR");
        JsonObject ad = ads.get(str(g, "ad_id")), shop = shops.get(str(g, "shop_id"));
        u.openGrant = null;
        if (!inside(shop, arr(r.json, "wlan_datas"))) throw err(400, "USER_IS_OUTSIDE_ERROR");
        if (remaining(ad) <= 0) throw err(400, "NOT_ENOUGH_POINT_ERROR");
        boolean first = minings(u) == 0;
        JsonObject visit = entry(u, null, "D", num(g, "point"), str(shop, "name"), str(shop, "id"), str(g, "grant_id"));
        visit.addProperty("ad_id", str(ad, "id"));
        add(LocalDate.now() + "/" + str(ad, "id"), 1);
        u.lastMiningEnd = System.currentTimeMillis();
        JsonObject m = mining(u, g, "SUCCESS");
        // the first visit's bonus: a fixed part plus a random rest
        int bonus = first ? num(settings, "first_mining_bonus") + random.nextInt(num(settings, "first_mining_random_max") + 1) : 0, n = minings(u);
        if (bonus > 0) entry(u, null, "D", bonus, str(messages, "first_mining_name"), null, "");
        int stampFirst = n == num(settings, "stamp_first") ? num(settings, "stamp_reward_first") : 0;
        int stampSecond = n == num(settings, "stamp_second") ? num(settings, "stamp_reward_second") : 0;
        if (stampFirst + stampSecond > 0) entry(u, null, "D", stampFirst + stampSecond, str(messages, "stamp_name"), null, "");
        m.addProperty("event_point", bonus);
        m.addProperty("has_mined_before", !first);
        m.addProperty("stamp_reward_first", stampFirst);
        m.addProperty("stamp_reward_second", stampSecond);
        m.addProperty("is_stamp_given", stampFirst + stampSecond > 0);
        m.addProperty("total_point", points(u));
        return m;
    }

    private JsonObject mining(User u, JsonObject grant, String status) {
        return obj("grant_id", str(grant, "grant_id"), "event_point", 0, "has_mined_before", minings(u) > 0, "invitation_reward", 0,
                "invitee_reward", 0, "inviter_reward", 0, "mining_time", num(settings, "mining_minutes"), "shop_id", str(grant, "shop_id"),
                "stamp_reward_first", 0, "stamp_reward_second", 0, "total_point", 0, "tutorial_point", 0, "is_stamp_given", false,
                "invitation_code", u.invitationCode, "invitation_expires_at", "", "point", num(grant, "point"),
                "shop", str(shops.get(str(grant, "shop_id")), "name"), "status", status);
    }

    /** A visit the app could not detect, reported with a photo and its Wi-Fi scan: kept as a pending (not yet inspected) entry. */
    private JsonElement blame(Req r) {
        User u = r.user();
        JsonObject data;
        try { data = GSON.fromJson(r.p("data"), JsonObject.class); } catch (RuntimeException e) { throw err(400, "INVALID_PARAMETER"); }
        if (data == null || !r.files.contains("capture_image") || arr(data, "wlan_data").size() == 0) throw err(400, "INVALID_PARAMETER");
        JsonObject shop = shop(str(data, "shop_id"));
        int point = 0;
        for (JsonObject ad : ads.values()) if (str(ad, "shop_id").equals(str(shop, "id"))) point = num(ad, "point");
        JsonObject h = entry(u, null, "R", point, str(shop, "name"), str(shop, "id"), "");
        h.addProperty("is_inspected", false);
        return new JsonObject();
    }

    private JsonElement abusing(Req r) {
        User u = r.user();
        boolean multi = false;
        for (Set<String> ids : deviceUsers.values()) multi |= ids.contains(u.id) && ids.size() > 1;
        JsonArray logs = new JsonArray();
        for (JsonObject l : u.abuseLogs) logs.add(l);
        return obj("is_blocked", false, "is_multi_account", multi, "abusing_count", logs.size(), "block_reason", "", "logs", logs);
    }

    private JsonElement cpm(Req r, boolean grant) {
        User u = r.user();
        JsonObject ad = ad(r.p("ad_id")), shop = shops.get(str(ad, "shop_id"));
        if (!u.cpmDays.add(LocalDate.now() + "/" + str(ad, "id"))) throw err(409, "DATA_EXISTS");
        int point = num(ad, "cpm_point");
        entry(u, null, "D", point, str(shop, "name"), str(shop, "id"), "");
        return obj("status", grant ? "SUCCESS" : "PASS", "shop", str(shop, "name"), "point", point, "total_point", points(u));
    }

    private JsonElement registerDevice(Req r) {
        String key = r.ex.getRequestHeaders().getFirst("ApiKey");
        if (key == null || key.trim().isEmpty()) throw err(401, "INVALID_API_KEY");
        if (r.p("device_id").isEmpty()) throw err(400, "INVALID_PARAMETER");
        User u = r.userOrNull();
        String checkIn = checkIns.computeIfAbsent(r.p("device_id"), k -> newId("ci"));
        return obj("code", "SUCCESS", "message", obj("id", r.p("device_id"), "name", u == null ? "" : u.name,
                "phone_number", u == null ? "" : u.phone, "check_in_id", checkIn));
    }

    // ---------------------------------------------------------------- rules shared by the handlers

    private boolean hasSpot(JsonObject shop) {
        for (JsonElement s : arr(seed, "realstep_spots")) if (str(s, "shop_id").equals(str(shop, "id"))) return true;
        return false;
    }

    /** True when the scan sees enough of one of the shop's Realstep fingerprints at a similar level. */
    private boolean inside(JsonObject shop, JsonArray scan) {
        return matchShare(shop, scan) >= settings.get("wifi_match_ratio").getAsDouble();
    }

    /** The best share, over the shop's spots, of fingerprinted access points the scan saw at about their level. */
    private double matchShare(JsonObject shop, JsonArray scan) {
        double tolerance = settings.get("wifi_level_tolerance").getAsDouble(), best = 0;
        for (JsonElement spot : arr(seed, "realstep_spots")) {
            if (!str(spot, "shop_id").equals(str(shop, "id"))) continue;
            JsonArray prints = arr(spot, "wifi");
            int hits = 0;
            for (JsonElement p : prints) {
                for (JsonElement s : scan) {
                    if (str(p, "bssid").equalsIgnoreCase(str(s, "bssid")) && Math.abs(num(p, "level") - num(s, "level")) <= tolerance) { hits++; break; }
                }
            }
            if (prints.size() > 0) best = Math.max(best, (double) hits / prints.size());
        }
        return best;
    }

    private String notMinable(JsonObject ad, User u) {
        if (!open(shops.get(str(ad, "shop_id")))) return str(messages, "closed");
        if (remaining(ad) <= 0) return str(messages, "sold_out");
        String today = LocalDate.now().toString();
        for (JsonObject h : visits(u)) if (str(h, "ad_id").equals(str(ad, "id")) && str(h, "created_at").startsWith(today)) return str(messages, "mined_today");
        return null;
    }

    private int remaining(JsonObject ad) {
        Integer used = counters.get(LocalDate.now() + "/" + str(ad, "id"));
        return Math.max(0, num(ad, "reward_count") - (used == null ? 0 : used));
    }

    private int point(JsonObject ad) {
        return hotNow(ad) ? num(ad.getAsJsonObject("hot_gold"), "point") : num(ad, "point");
    }

    private boolean hotNow(JsonObject ad) {
        JsonObject hot = ad.getAsJsonObject("hot_gold");
        int m = minuteOfDay();
        return hot != null && open(shops.get(str(ad, "shop_id"))) && m >= hm(str(hot, "start")) && m < hm(str(hot, "end"));
    }

    /** During hot gold: the time left ("HH:MM"); before it today: "point|label|start"; otherwise empty. */
    private String remainTimeMessage(JsonObject ad) {
        JsonObject hot = ad.getAsJsonObject("hot_gold");
        if (hot == null) return "";
        int m = minuteOfDay(), end = hm(str(hot, "end"));
        if (hotNow(ad)) return String.format("%02d:%02d", (end - m) / 60, (end - m) % 60);
        if (m < hm(str(hot, "start"))) return num(hot, "point") + "|" + str(messages, "hot_gold_label") + "|" + str(hot, "start");
        return "";
    }

    private JsonObject today(JsonObject shop) {
        String day = LocalDate.now().getDayOfWeek().name().substring(0, 3);
        for (JsonElement w : arr(shop, "work_hours")) if (str(w, "day").equals("ALL") || str(w, "day").equals(day)) return w.getAsJsonObject();
        return null;
    }

    private boolean open(JsonObject shop) {
        LocalDate date = LocalDate.now();
        if (date.getDayOfWeek().name().startsWith(str(shop, "regular_holiday")) && !str(shop, "regular_holiday").isEmpty()) return false;
        for (JsonElement h : arr(shop, "holidays")) if (h.getAsString().equals(date.toString())) return false;
        JsonObject w = today(shop);
        if (w == null) return false;
        int m = minuteOfDay(), o = hm(str(w, "open_time")), c = hm(str(w, "close_time"));
        return c > o ? m >= o && m < c : m >= o || m < c;
    }

    private boolean identified(User u) {
        return u.phoneVerifiedAt > 0 && !u.name.trim().isEmpty();
    }

    private void takePhone(User u, String phone) {
        u.phone = phone;
        u.phoneVerifiedAt = ++verifySeq;
    }

    private boolean phoneTakenByOther(User u) {
        for (User v : users.values()) if (v != u && !u.phone.isEmpty() && v.phone.equals(u.phone) && v.phoneVerifiedAt > u.phoneVerifiedAt) return true;
        return false;
    }

    private void checkCode(String phone, String code) {
        Auth a = auths.get(phone);
        if (a == null || a.expires < System.currentTimeMillis() || !a.code.equals(code.trim())) throw err(400, "SMS_AUTH_FAILED");
    }

    /** Points: finished grants add up, withdrawals (unless cancelled) take away; pending entries count for nothing. */
    private int points(User u) {
        int p = 0;
        for (JsonObject h : u.history) {
            if ("W".equals(str(h, "type"))) { if (!"WC".equals(str(h, "status"))) p -= num(h, "point"); }
            else if ("D".equals(str(h, "status"))) p += num(h, "point");
        }
        return p;
    }

    /** Finished visits (grants at a shop), newest first. */
    private List<JsonObject> visits(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject h : u.history) if (!str(h, "grant_id").isEmpty() && "D".equals(str(h, "status"))) out.add(0, h);
        return out;
    }

    private int minings(User u) { return visits(u).size(); }

    private int minedToday(User u) {
        int n = 0;
        for (JsonObject h : visits(u)) if (str(h, "created_at").startsWith(LocalDate.now().toString())) n++;
        return n;
    }

    private JsonArray tagNames(JsonObject h) {
        JsonArray names = new JsonArray();
        if (h.has("tag_ids")) for (JsonElement t : h.getAsJsonArray("tag_ids")) names.add(str(feelingTags.get(t.getAsString()), "name"));
        return names;
    }

    private JsonObject entry(User u, String type, String status, int point, String name, String shopId, String grantId) {
        String t = stamp();
        JsonObject h = obj("is_inspected", true, "is_shop_deleted", false, "point", point, "shop_id", shopId, "type", type,
                "status", status, "updated_at", t, "created_at", t, "name", name, "bank_account", "", "bank", "",
                "error_message", "", "error_description", "", "has_feeling_tags", false, "grant_id", grantId);
        u.history.add(h);
        return h;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private User userByCode(String code) {
        for (User u : users.values()) if (u.invitationCode.equalsIgnoreCase(code)) return u;
        return null;
    }

    private JsonObject ad(String id) {
        JsonObject ad = ads.get(id);
        if (ad == null) throw err(404, "NOT_FOUND");
        return ad;
    }

    private JsonObject shop(String id) {
        JsonObject shop = shops.get(id);
        if (shop == null) throw err(404, "NOT_FOUND");
        return shop;
    }

    private void add(String key, int n) { counters.merge(key, n, Integer::sum); }

    private String newId(String prefix) { return prefix + (++nextId); }

    // ---------------------------------------------------------------- HTTP plumbing

    private interface Handler { JsonElement handle(Req r); }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;
        Route(String method, Pattern path, Handler handler) { this.method = method; this.path = path; this.handler = handler; }
    }

    private void on(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), h));
    }

    private void exchange(HttpExchange ex) throws IOException {
        if (down) { ex.close(); return; }
        int status = 200;
        JsonElement body;
        List<String> cookies = new ArrayList<>();
        try {
            Req r = new Req(ex, cookies);
            synchronized (this) { body = route(r); }
        } catch (ApiError e) {
            status = e.status;
            body = e.message == null ? obj("code", e.code) : obj("code", e.code, "message", e.message);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = obj("code", "SERVER_ERROR");
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (String c : cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonElement route(Req r) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.match = m;
            return route.handler.handle(r);
        }
        throw pathKnown ? err(405, "METHOD_NOT_ALLOWED") : err(404, "NOT_FOUND");
    }

    private final class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, List<String>> params = new HashMap<>();
        final Set<String> files = new HashSet<>();
        final Map<String, Integer> fileSizes = new HashMap<>();
        final List<String> cookies;
        JsonObject json = new JsonObject();
        Matcher match;
        Session session;

        Req(HttpExchange ex, List<String> cookies) throws IOException {
            this.ex = ex;
            this.cookies = cookies;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getPath();
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8));
            else if (type.startsWith("application/json") && body.length > 0) {
                try { json = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class); } catch (RuntimeException e) { throw err(400, "INVALID_PARAMETER"); }
                if (json == null) json = new JsonObject();
            } else if (type.startsWith("multipart/")) multipart(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sessionid")) session = sessions.get(kv[1]);
            }
        }

        private void form(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        private void multipart(byte[] body, String type) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String head = part.substring(0, sep), value = part.substring(sep + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                if (head.contains("filename=")) { files.add(n.group(1)); fileSizes.put(n.group(1), value.length()); }
                else put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        private void put(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }

        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
        }

        List<String> all(String name) { return params.containsKey(name) ? params.get(name) : Collections.<String>emptyList(); }

        String group(int i) { return match.group(i); }

        double d(String name) {
            try { return Double.parseDouble(p(name)); } catch (NumberFormatException e) { throw err(400, "INVALID_PARAMETER"); }
        }

        int i(String name, int otherwise) {
            try { return p(name).isEmpty() ? otherwise : Integer.parseInt(p(name)); } catch (NumberFormatException e) { throw err(400, "INVALID_PARAMETER"); }
        }

        Session session(boolean create) {
            if (session == null && create) session = newSession(null);
            return session;
        }

        User userOrNull() { return session == null || session.userId == null ? null : users.get(session.userId); }

        User user() {
            User u = userOrNull();
            if (u == null) throw err(401, "UNAUTHORIZED");
            return u;
        }

        void signInAs(User u) {
            if (session != null) sessions.remove(session.id);
            session = newSession(u.id);
        }

        private Session newSession(String userId) {
            byte[] b = new byte[18];
            random.nextBytes(b);
            Session s = new Session();
            s.id = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
            s.userId = userId;
            sessions.put(s.id, s);
            cookies.add("sessionid=" + s.id + "; Path=/; Max-Age=2592000; HttpOnly");
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static final class ApiError extends RuntimeException {
        final int status;
        final String code;
        String message;
        ApiError(int status, String code) { super(code, null, false, false); this.status = status; this.code = code; }
    }

    private static ApiError err(int status, String code) { return new ApiError(status, code); }

    private static final class Session {
        String id, userId, authPhone;
    }

    private static final class Auth {
        final String code;
        final long expires;
        Auth(String code, long expires) { this.code = code; this.expires = expires; }
    }

    private static final class User {
        String id, email = "", password = "", name = "", username = "", phone = "", kakaoId = "", sex = "", birth = "";
        String token = "", adId = "", invitationCode = "", invitedBy = "", dateJoined = "", lastAliveCheck = "";
        boolean marketing, taskNotification = true, trialGiven;
        long phoneVerifiedAt, lastMiningEnd;
        JsonObject openGrant;
        final List<JsonObject> history = new ArrayList<>(), feedbacks = new ArrayList<>(), abuseLogs = new ArrayList<>();
        final Set<String> bannedShops = new HashSet<>(), cpmDays = new HashSet<>();
        final List<String> apps = new ArrayList<>();
    }

    // ---------------------------------------------------------------- JSON and small helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    private static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        JsonArray a = new JsonArray();
        for (Object e : (Collection<?>) v) a.add(tree(e));
        return a;
    }

    static String str(JsonElement o, String key) {
        JsonElement v = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static int num(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    static boolean bool(JsonObject o, String key) { return o.has(key) && o.get(key).getAsBoolean(); }

    static JsonArray arr(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    private static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    private static boolean validEmail(String s) { return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    private static String stamp() { return LocalDateTime.now().format(TIME); }

    private static int minuteOfDay() { LocalDateTime t = LocalDateTime.now(); return t.getHour() * 60 + t.getMinute(); }

    private static int hm(String s) { String[] p = s.split(":"); return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]); }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
