// Stand-in for the app's own backend API (api/ApiService.kt), which can't be had: the replacement
// server's state. The catalogue comes from the seed file; users, sessions, purchases, wallets,
// statements, orders, coupons, ratings and watch positions live in memory. Nothing in the seed grants
// a purchase, a subscription, coins or a coupon.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the test backend's data in one object: the constructor parses the seed JSON, rewrites
 * relative paths under media-like keys to base + "media/", copies each top-level array into its
 * list and registers the seed's coupons. Callers then look users up by phone or session token, and
 * check access by combining dated purchase keys such as "content:7" or "season:3:2" (set
 * rentalDays ahead by grant) with the user's subscription date and the item's paid and
 * subscription flags. Orders, coupons and statements go into the maps, and the counters for users,
 * logs and orders only increase, so their ids are not reused.
 */
final class Store {
    static final int PAGE_SIZE = 6;
    static final long MAX_COINS = 5000;
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> URL_KEYS = Set.of("image", "images", "coverImage", "poster", "backgroundImage",
            "icon", "video", "trailerUrl", "bannerImage", "links", "url");

    static final class User {
        final int id;
        final String uniqueId;
        String name, email, phone, pin, regCode, image;
        boolean active;
        long coins;
        LocalDate subscribedUntil;
        final List<String> deviceTokens = new ArrayList<>();

        User(int id, String uniqueId) { this.id = id; this.uniqueId = uniqueId; }
    }

    /** What a payment buys: type content|subscription|season|series|wallet|voting. */
    static final class Order {
        String id, type, gateway, coupon, phoneNumber, imeToken, status = "PENDING";
        int userId;
        Integer contentId, season;
        long amount; // hundredths
    }

    static final class Coupon {
        String code, kind; // discount | content | subscription | vote
        Integer contentId;
        int percent, usesLeft = 1, votes;
    }

    static final class WalletToken {
        int userId;
        String type;
        Integer id, season;
        long expires;
    }

    static final class VideoLog {
        int userId, contentId;
        String type, status = "started", error;
    }

    final String base; // http://127.0.0.1:<port>/
    final SecureRandom random = new SecureRandom();

    // Catalogue (from the seed)
    final List<JsonObject> contents = new ArrayList<>(), series = new ArrayList<>(), genres = new ArrayList<>(),
            sliders = new ArrayList<>(), subscriptionSliders = new ArrayList<>(), tutorials = new ArrayList<>(),
            news = new ArrayList<>(), notifications = new ArrayList<>(), reviews = new ArrayList<>(), cinecoinOptions = new ArrayList<>();
    JsonObject plan = new JsonObject(), voting = new JsonObject();
    int rentalDays = 30;

    // State
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<Integer, Map<String, LocalDate>> purchases = new HashMap<>(); // user -> "content:1" -> expiry
    final Map<Integer, List<JsonObject>> statements = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    final Map<String, Long> gatewayPaid = new HashMap<>(); // "gateway:reference" -> amount confirmed
    final Set<String> gatewayUsed = new HashSet<>();
    final Map<String, WalletToken> walletTokens = new HashMap<>();
    final Map<Integer, VideoLog> videoLogs = new HashMap<>();
    final Map<Integer, Map<Integer, Float>> ratings = new HashMap<>(); // content -> user -> rating
    final Map<Integer, Map<Integer, Integer>> watched = new HashMap<>(); // user -> media -> seconds
    final Map<Integer, Integer> votes = new HashMap<>(); // contestant -> votes
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<String[]> sms = new ArrayList<>(); // {phone, text}
    private int nextUser = 1, nextLog = 1, nextOrder = 1;

    Store(Path seedFile, String base) throws IOException {
        this.base = base;
        JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        absolutize(seed);
        fill(contents, seed, "contents");
        fill(series, seed, "series");
        fill(genres, seed, "genres");
        fill(sliders, seed, "sliders");
        fill(subscriptionSliders, seed, "subscriptionSliders");
        fill(tutorials, seed, "tutorials");
        fill(news, seed, "news");
        fill(notifications, seed, "notifications");
        fill(reviews, seed, "reviews");
        fill(cinecoinOptions, seed, "cinecoinOptions");
        if (seed.has("plan")) plan = seed.getAsJsonObject("plan");
        if (seed.has("voting")) voting = seed.getAsJsonObject("voting");
        if (seed.has("rentalDays")) rentalDays = seed.get("rentalDays").getAsInt();
        for (JsonObject c : list(seed, "coupons")) addCoupon(str(c, "code"), str(c, "kind"), intOrNull(c, "contentId"),
                c.has("percent") ? c.get("percent").getAsInt() : 0, c.has("votes") ? c.get("votes").getAsInt() : 0);
    }

    private static void fill(List<JsonObject> into, JsonObject seed, String key) { into.addAll(list(seed, key)); }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Relative media paths in the seed become http://127.0.0.1:<port>/media/<path>. */
    private void absolutize(JsonElement e) {
        if (e.isJsonArray()) { for (JsonElement x : e.getAsJsonArray()) absolutize(x); return; }
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (URL_KEYS.contains(en.getKey()) && v.isJsonPrimitive()) en.setValue(new JsonPrimitive(abs(v.getAsString())));
            else if (URL_KEYS.contains(en.getKey()) && v.isJsonArray() && v.getAsJsonArray().size() > 0
                    && v.getAsJsonArray().get(0).isJsonPrimitive()) {
                JsonArray a = new JsonArray();
                for (JsonElement x : v.getAsJsonArray()) a.add(abs(x.getAsString()));
                en.setValue(a);
            } else absolutize(v);
        }
    }

    String abs(String s) {
        if (s == null || s.isEmpty() || s.startsWith("http://") || s.startsWith("https://")) return s;
        return base + "media/" + (s.startsWith("/") ? s.substring(1) : s);
    }

    // ---- small JSON helpers

    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }

    static boolean flag(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean(); }

    static long num(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0; }

    static Integer intOrNull(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : null; }

    static int id(JsonObject o) { return o.get("id").getAsInt(); }

    static String now() { return LocalDateTime.now().format(STAMP); }

    String code(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    String token(String prefix) {
        StringBuilder b = new StringBuilder(prefix);
        for (int i = 0; i < 40; i++) b.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
        return b.toString();
    }

    // ---- users and sessions

    static String normalizePhone(String phone) { return phone == null ? "" : phone.replaceAll("[\\s()-]", ""); }

    User userByPhone(String phone) {
        String p = normalizePhone(phone);
        if (p.isEmpty()) return null;
        for (User u : users.values()) if (p.equals(u.phone)) return u;
        // A number with its country code in front (+977…, as the country code picker gives it) finds
        // the account registered without one.
        for (User u : users.values())
            if (u.phone != null && !u.phone.startsWith("+") && p.endsWith(u.phone) && p.substring(0, p.length() - u.phone.length()).matches("\\+\\d{1,3}")) return u;
        return null;
    }

    User newUser() {
        User u = new User(nextUser, String.valueOf(1_000_000_000L + random.nextInt(900_000_000)));
        users.put(nextUser++, u);
        return u;
    }

    String login(User u) {
        String t = token("");
        sessions.put(t, u.id);
        return t;
    }

    User userByToken(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : users.get(id);
    }

    /** Records a text message in place of sending an SMS: the server log shows it, tests read it. */
    void sms(String phone, String text) {
        sms.add(new String[]{phone, text});
        System.out.println("[backend] SMS to " + phone + ": " + text);
    }

    // ---- catalogue look-ups

    JsonObject content(Integer id) {
        if (id != null) for (JsonObject c : contents) if (id(c) == id) return c;
        return null;
    }

    JsonObject contentBySlug(String slug) {
        if (slug != null) for (JsonObject c : contents) if (slug.equals(str(c, "slug"))) return c;
        return null;
    }

    JsonObject series(Integer id) {
        if (id != null) for (JsonObject s : series) if (id(s) == id) return s;
        return null;
    }

    static JsonObject season(JsonObject series, Integer n) {
        if (series != null && n != null) for (JsonObject s : list(series, "seasons")) if (s.get("season").getAsInt() == n) return s;
        return null;
    }

    /** {series, season, episode} for an episode id, or null. */
    JsonObject[] episode(Integer id) {
        if (id == null) return null;
        for (JsonObject s : series) for (JsonObject se : list(s, "seasons")) for (JsonObject e : list(se, "episodes"))
            if (id(e) == id) return new JsonObject[]{s, se, e};
        return null;
    }

    // ---- access

    boolean subscribed(User u) { return u != null && u.subscribedUntil != null && !u.subscribedUntil.isBefore(LocalDate.now()); }

    LocalDate owned(User u, String key) {
        if (u == null) return null;
        LocalDate until = purchases.getOrDefault(u.id, Map.of()).get(key);
        return until != null && !until.isBefore(LocalDate.now()) ? until : null;
    }

    void grant(User u, String key) { purchases.computeIfAbsent(u.id, k -> new HashMap<>()).put(key, LocalDate.now().plusDays(rentalDays)); }

    boolean contentAccess(User u, JsonObject c) {
        if (owned(u, "content:" + id(c)) != null) return true;
        if (flag(c, "subscription")) return subscribed(u);
        return !flag(c, "paid");
    }

    boolean seasonAccess(User u, JsonObject s, JsonObject season) {
        if (owned(u, "series:" + id(s)) != null || owned(u, "season:" + id(s) + ":" + season.get("season").getAsInt()) != null) return true;
        if (flag(s, "subscription") && subscribed(u)) return true;
        return !flag(season, "paid");
    }

    boolean rated(User u, int contentId) { return u != null && ratings.getOrDefault(contentId, Map.of()).containsKey(u.id); }

    /** The seed rating averaged with the users' ratings. */
    float rating(JsonObject c) {
        Map<Integer, Float> r = ratings.getOrDefault(id(c), Map.of());
        float sum = c.has("rating") ? c.get("rating").getAsFloat() : 0;
        for (float x : r.values()) sum += x;
        return Math.round(sum / (r.size() + 1) * 10) / 10f;
    }

    Integer watchedSeconds(User u, int mediaId) { return u == null ? null : watched.getOrDefault(u.id, Map.of()).get(mediaId); }

    int newLog(User u, int contentId, String type) {
        VideoLog l = new VideoLog();
        l.userId = u.id;
        l.contentId = contentId;
        l.type = type;
        videoLogs.put(nextLog, l);
        return nextLog++;
    }

    // ---- money

    Order newOrder(User u) {
        Order o = new Order();
        o.id = "ORD" + (100000 + nextOrder++);
        o.userId = u.id;
        orders.put(o.id, o);
        return o;
    }

    Coupon addCoupon(String code, String kind, Integer contentId, int percent, int votes) {
        Coupon c = new Coupon();
        c.code = code.trim().toUpperCase();
        c.kind = kind;
        c.contentId = contentId;
        c.percent = percent;
        c.votes = votes;
        c.usesLeft = "discount".equals(kind) ? Integer.MAX_VALUE : 1;
        coupons.put(c.code, c);
        return c;
    }

    Coupon coupon(String code, String kind) {
        Coupon c = code == null ? null : coupons.get(code.trim().toUpperCase());
        return c != null && c.kind.equals(kind) && c.usesLeft > 0 ? c : null;
    }

    void statement(User u, String type, Integer mediaId, String mediaType, String mediaTitle, Integer season, boolean withCoupon,
                   String gateway, long coins, String voucher, boolean onOthers, String depositText) {
        JsonObject s = new JsonObject();
        s.addProperty("type", type);
        s.addProperty("mediaId", mediaId);
        s.addProperty("mediaType", mediaType);
        s.addProperty("mediaTitle", mediaTitle);
        s.addProperty("season", season);
        s.addProperty("withCoupon", withCoupon);
        s.addProperty("paymentGateway", gateway);
        s.addProperty("price", String.valueOf(coins));
        s.addProperty("createdAt", now());
        s.addProperty("voucherCode", voucher == null ? "" : voucher);
        s.addProperty("onOthersAccount", onOthers);
        s.addProperty("depositText", depositText == null ? "" : depositText);
        statements.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, s);
    }
}
