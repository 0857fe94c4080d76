// Stand-in for the app's own backend API (api/ApiService.kt), which can't be had: a small working
// replacement server on the JDK's com.sun.net.httpserver and Gson. It listens on 127.0.0.1 only, loads
// its catalogue from a seed file (stubs/server/seed.json) and keeps users, sessions, purchases and
// money in memory. Run it on its own (main) or start it inside a test (start / stop / port).
package backend;

import backend.Http.Fail;
import backend.Http.Req;
import backend.Http.Resp;
import backend.Store.User;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private interface Handler { Object handle(Req r, Matcher m) throws Exception; }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    final Store store; // tests reach it to confirm a gateway payment or add a coupon
    private final Catalog catalog;
    private final Account account;
    private final Payments payments;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    private BackendServer(int port, Path seed) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(seed, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        catalog = new Catalog(store);
        account = new Account(store);
        payments = new Payments(store, catalog);
        routes();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the catalogue of the seed file. */
    public static BackendServer start(int port, Path seed) throws IOException { return new BackendServer(port, seed); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    /** http://127.0.0.1:<port>/, the base URL the app's api_base_url should hold. */
    public String baseUrl() { return store.base; }

    // ---- hooks for tests only

    /** The last text "sent" to a phone (registration codes and PINs go to the log instead of an SMS). */
    public String lastSms(String phone) {
        synchronized (store) {
            String p = Store.normalizePhone(phone);
            for (int i = store.sms.size() - 1; i >= 0; i--) if (store.sms.get(i)[0].equals(p)) return store.sms.get(i)[1];
            return null;
        }
    }

    /** The next request for path (e.g. "news-feed") gets HTTP 503, as a server that is down would answer. */
    public void failNext(String path) { failing.add(path); }

    public int votes(int contestantId) {
        synchronized (store) { return store.votes.getOrDefault(contestantId, 0); }
    }

    // ---- routing

    private void get(String path, Handler h) { routes.add(new Route("GET", path, h)); }

    private void post(String path, Handler h) { routes.add(new Route("POST", path, h)); }

    /** The signed-in user; a missing or dead token is answered with HTTP 401. */
    private User user(Req r) {
        User u = store.userByToken(r.bearer());
        if (u == null) throw new Fail(401, "Unauthenticated.");
        return u;
    }

    /** The signed-in user where signing in is optional (a dead token counts as signed out). */
    private User viewer(Req r) { return store.userByToken(r.bearer()); }

    private static int n(Matcher m, int group) { return Integer.parseInt(m.group(group)); }

    private void routes() {
        // Account
        post("auth/login", (r, m) -> account.login(r));
        post("auth/register", (r, m) -> account.register(r));
        post("auth/verify-registration-code", (r, m) -> account.verifyCode(r));
        post("auth/resend-registration-code", (r, m) -> account.resendCode(r));
        post("auth/forgot-password", (r, m) -> account.forgotPin(r));
        post("auth/change-password", (r, m) -> account.changePin(user(r), r));
        post("auth/logout", (r, m) -> { user(r); return account.logout(r); });
        get("auth/is-subscribed", (r, m) -> account.isSubscribed(user(r)));
        get("profile", (r, m) -> account.profile(user(r)));
        post("profile/update", (r, m) -> account.updateProfile(user(r), r));
        post("save-device-token", (r, m) -> account.saveDeviceToken(user(r), r));
        post("user/exists", (r, m) -> { user(r); return account.userExists(r); });
        // Catalogue
        get("contents", (r, m) -> catalog.contentsList(r, viewer(r)));
        get("genres", (r, m) -> catalog.genres(r, viewer(r)));
        get("genre/(\\d+)/contents", (r, m) -> catalog.genreContents(r, viewer(r), n(m, 1)));
        get("search", (r, m) -> catalog.search(r, viewer(r)));
        get("content/(\\d+)", (r, m) -> catalog.contentDetail(viewer(r), n(m, 1)));
        get("content/(\\d+)/reviews", (r, m) -> catalog.reviews(n(m, 1)));
        get("content/(\\d+)/is-bought", (r, m) -> catalog.isBought(user(r), n(m, 1), r.q("type")));
        post("content/(\\d+)/rate", (r, m) -> catalog.rate(user(r), n(m, 1), r.qf("rating")));
        get("sliders", (r, m) -> catalog.sliders(viewer(r)));
        get("series", (r, m) -> catalog.seriesList(r, viewer(r), false));
        get("comedy-series", (r, m) -> catalog.seriesList(r, viewer(r), true));
        get("series/(\\d+)", (r, m) -> catalog.seriesDetail(viewer(r), n(m, 1)));
        get("series/(\\d+)/contents", (r, m) -> catalog.seriesContents(viewer(r), n(m, 1)));
        get("series/(\\d+)/season/(\\d+)/is-bought", (r, m) -> catalog.isSeasonBought(user(r), n(m, 1), n(m, 2), r.qi("episodeId")));
        get("short-movies", (r, m) -> catalog.shorts(viewer(r)));
        get("subscription-trending", (r, m) -> catalog.subscriptionTrending(viewer(r)));
        get("subscription-sliders", (r, m) -> catalog.subscriptionSliders(viewer(r)));
        get("subscription-contents", (r, m) -> catalog.subscriptionContents(r, viewer(r)));
        get("subscription-series", (r, m) -> catalog.subscriptionSeries(r, viewer(r)));
        get("subscription", (r, m) -> catalog.subscription());
        get("tutorials", (r, m) -> catalog.tutorials(r));
        get("news-feed", (r, m) -> catalog.newsFeed(r));
        get("notifications", (r, m) -> catalog.listOf(store.notifications));
        get("voting/prices", (r, m) -> catalog.votingPrices());
        get("oauth/cine-coins/options", (r, m) -> catalog.listOf(store.cinecoinOptions));
        get("block-device", (r, m) -> catalog.blockDevice());
        post("save-watched-duration", (r, m) -> catalog.saveWatched(user(r), r.qi("mediaId"), r.qi("watchedDuration")));
        post("video-access-log/update", (r, m) -> catalog.videoLog(user(r), r.qi("id"), r.q("status"), r.q("errorMessage")));
        get("my-orders", (r, m) -> catalog.myOrders(user(r)));
        // Money
        post("process-payment", (r, m) -> payments.processPayment(user(r), r));
        post("wallet/verify-pin", (r, m) -> payments.verifyPin(user(r), r));
        post("wallet/load", (r, m) -> payments.walletLoad(user(r), r));
        post("wallet/max-coins-reached", (r, m) -> payments.maxCoinsReached(user(r), r));
        post("verify-coupon", (r, m) -> { user(r); return payments.verifyCoupon(r); });
        post("buy-movie-via-token", (r, m) -> payments.buyViaCoupon(user(r), r));
        post("subscribe-via-token", (r, m) -> payments.subscribeViaCoupon(user(r), r));
        post("order-id/generate", (r, m) -> payments.generateOrderId(user(r), r));
        post("payment-status/store", (r, m) -> payments.storePaymentStatus(user(r), r));
        get("statements", (r, m) -> payments.statements(user(r), r));
        get("ccavenue/payment-url", (r, m) -> payments.paymentUrl(user(r), r, "ccavenue"));
        get("nabil-bank/payment-url", (r, m) -> payments.paymentUrl(user(r), r, "nabil"));
        post("paytm-checksum", (r, m) -> { user(r); return Catalog.fail("Paytm is not available."); });
        get("gateway/(ccavenue|nabil)/(ORD\\d+)", (r, m) -> payments.gatewayPage(m.group(1), m.group(2)));
        post("gateway/hbl", (r, m) -> payments.hblPage(r));
        post("ime-pay/initiate", (r, m) -> payments.imeInitiate(r));
        post("ime-pay/delivery", (r, m) -> payments.imeDelivery(r));
        get("voting/redeem-coupon", (r, m) -> payments.redeemPage(r));
        post("voting/redeem-coupon", (r, m) -> payments.redeemPage(r));
        // Placeholder media for every image URL and generated HLS for every stream URL in the seed
        get("media/(.+)", (r, m) -> media(m.group(1)));
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = new Req(ex);
            resp = failing.remove(r.path) ? Resp.json(503, new Fail(503, "Service unavailable.").body()) : dispatch(r);
            System.out.println("[backend] " + r.method + " /" + r.path + " -> " + resp.status);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            resp = Resp.json(500, new Fail(500, "Server error: " + e).body());
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(resp.body); }
    }

    private Resp dispatch(Req r) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            try {
                Object out;
                synchronized (store) { out = route.handler.handle(r, m); }
                return out instanceof Resp ? (Resp) out : Resp.json(200, (JsonObject) out);
            } catch (Fail f) {
                return Resp.json(f.status, f.body());
            } catch (Exception e) {
                e.printStackTrace();
                return Resp.json(500, new Fail(500, "Server error: " + e).body());
            }
        }
        Fail f = pathKnown ? new Fail(405, "Method not allowed.") : new Fail(404, "Not found.");
        return Resp.json(f.status, f.body());
    }

    /** Uploaded profile images, a generated PNG for image paths, a small page for .html, a generated HLS stream for .m3u8, else a text placeholder. */
    private Resp media(String path) throws IOException {
        byte[] upload = store.uploads.get(path);
        String lower = path.toLowerCase();
        if (upload != null) return new Resp(200, lower.endsWith(".png") ? "image/png" : "image/jpeg", upload);
        if (lower.matches(".*\\.(png|jpe?g|webp|gif)")) return new Resp(200, "image/png", images.computeIfAbsent(path, BackendServer::png));
        if (lower.endsWith(".html")) return Resp.html("<html><body><h3>" + Http.esc(path) + "</h3><p>Placeholder page.</p></body></html>");
        Resp stream = Hls.serve(path);
        if (stream != null) return stream;
        return new Resp(200, "text/plain; charset=utf-8", ("Placeholder media for " + path + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /** A small 64x36 PNG in a colour taken from the path. */
    private static byte[] png(String path) {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.5f, 0.8f);
        for (int y = 0; y < 36; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, (y / 6 % 2 == 0 ? c : c.darker()).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    /** Port from the first argument or -Dbackend.port (default 8080), seed from the second or -Dbackend.seed. */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080"));
        Path seed = Path.of(args.length > 1 ? args[1] : System.getProperty("backend.seed", "stubs/server/seed.json"));
        BackendServer server = start(port, seed);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[backend] Listening on " + server.baseUrl() + " (seed " + seed + ")");
    }
}
