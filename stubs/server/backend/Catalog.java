// Stand-in for the app's own backend API (api/ApiService.kt), which can't be had: the catalogue
// endpoints of the replacement server (titles, series, genres, sliders, shorts, subscription lists,
// search, paging, reviews, news, tutorials, notifications, ratings, watch positions, access checks).
package backend;

import backend.Http.Fail;
import backend.Http.Req;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Store.flag;
import static backend.Store.id;
import static backend.Store.list;
import static backend.Store.num;
import static backend.Store.str;

final class Catalog {
    private static final String[] COPY = {"title", "category", "genre", "views", "paid", "exclusive", "description", "coverImage",
            "poster", "backgroundImage", "trailerUrl", "releaseYear", "duration", "cast", "price", "priceDollar", "advertisements"};
    private final Store store;

    Catalog(Store store) { this.store = store; }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("code", 200);
        return o;
    }

    static JsonObject ok(String message) {
        JsonObject o = ok();
        o.addProperty("message", message);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("code", 200);
        o.addProperty("message", message);
        return o;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    // ---- views

    /** A title in the shape VideoContent, ContentDetail, SubscriptionContent and ShortsContent read. */
    JsonObject content(JsonObject c, User u) {
        JsonObject o = new JsonObject();
        int id = id(c);
        o.addProperty("entity", "contents");
        o.addProperty("id", id);
        o.addProperty("uniqueId", 500000L + id);
        o.addProperty("unique_id", 500000L + id);
        o.addProperty("slug", str(c, "slug"));
        o.addProperty("detailPageUrl", store.abs("pages/title-" + str(c, "slug") + ".html"));
        o.addProperty("detailUrl", store.abs("pages/title-" + str(c, "slug") + ".html"));
        for (String k : COPY) if (c.has(k)) o.add(k, c.get(k).deepCopy());
        o.addProperty("rating", store.rating(c));
        o.addProperty("videoIsFromYoutube", flag(c, "videoIsFromYoutube"));
        o.addProperty("isUnderSubscription", flag(c, "subscription"));
        o.addProperty("isComingSoon", flag(c, "comingSoon"));
        o.addProperty("isWishlisted", false);
        LocalDate until = store.owned(u, "content:" + id);
        o.addProperty("isBought", until != null);
        o.addProperty("expiryDate", until == null ? null : until.toString());
        // The stream is only handed to those who may watch it; is-bought answers with it too.
        o.addProperty("video", store.contentAccess(u, c) && !flag(c, "comingSoon") ? str(c, "video") : null);
        o.addProperty("watchedDuration", store.watchedSeconds(u, id));
        o.addProperty("watchedCount", num(c, "views"));
        return o;
    }

    /** A series in the shape SeriesData, SubscriptionSeriesContent and the trending list read. */
    JsonObject series(JsonObject s, User u) {
        JsonObject o = new JsonObject();
        int id = id(s);
        o.addProperty("entity", "series");
        o.addProperty("id", id);
        o.addProperty("slug", str(s, "slug"));
        o.addProperty("detailPageUrl", store.abs("pages/series-" + str(s, "slug") + ".html"));
        for (String k : new String[]{"name", "image", "backgroundImage", "cast", "releaseYear", "description", "price", "priceDollar", "genre"})
            if (s.has(k)) o.add(k, s.get(k).deepCopy());
        o.addProperty("paid", flag(s, "paid"));
        o.addProperty("rating", Math.round(s.has("rating") ? s.get("rating").getAsFloat() : 0));
        o.addProperty("isWishlisted", false);
        o.addProperty("isUnderSubscription", flag(s, "subscription"));
        LocalDate until = store.owned(u, "series:" + id);
        o.addProperty("isBought", until != null);
        o.addProperty("expiryDate", until == null ? null : until.toString());
        JsonArray seasons = new JsonArray();
        for (JsonObject se : list(s, "seasons")) seasons.add("Season " + se.get("season").getAsInt());
        o.add("seasons", seasons);
        return o;
    }

    private JsonObject episode(JsonObject s, JsonObject season, JsonObject e, User u, boolean access) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(e));
        o.addProperty("title", str(e, "title"));
        o.addProperty("views", num(e, "views"));
        o.addProperty("exclusive", false);
        o.addProperty("description", str(e, "description"));
        o.addProperty("rating", Math.round(e.has("rating") ? e.get("rating").getAsFloat() : 0));
        o.addProperty("poster", str(e, "poster"));
        o.addProperty("paid", flag(season, "paid"));
        o.addProperty("paidNew", flag(season, "paid"));
        o.addProperty("videoIsFromYoutube", false);
        o.addProperty("video", access ? str(e, "video") : "");
        o.addProperty("videoNew", access ? str(e, "video") : "");
        o.addProperty("duration", str(e, "duration"));
        o.add("advertisements", new JsonArray());
        o.addProperty("watchedDuration", store.watchedSeconds(u, id(e)));
        JsonObject wrap = ok();
        JsonArray one = new JsonArray();
        one.add(series(s, u));
        wrap.add("data", one);
        o.add("series", wrap);
        return o;
    }

    /** One page of items, with links.next null on the last page (as MovieListActivity and others read it). */
    JsonObject page(Req r, List<JsonObject> items, java.util.function.Function<JsonObject, JsonObject> view) {
        int page = r.page(), from = (page - 1) * Store.PAGE_SIZE, last = Math.max(1, (items.size() + Store.PAGE_SIZE - 1) / Store.PAGE_SIZE);
        List<JsonObject> slice = from >= items.size() ? List.of() : items.subList(from, Math.min(items.size(), from + Store.PAGE_SIZE));
        JsonObject o = ok();
        o.add("data", array(slice.stream().map(view).collect(Collectors.toList())));
        JsonObject links = new JsonObject();
        links.addProperty("first", pageUrl(r, 1));
        links.addProperty("next", page < last ? pageUrl(r, page + 1) : null);
        o.add("links", links);
        JsonObject meta = new JsonObject();
        meta.addProperty("current_page", page);
        meta.addProperty("last_page", last);
        meta.addProperty("per_page", Store.PAGE_SIZE);
        meta.addProperty("total", items.size());
        o.add("meta", meta);
        return o;
    }

    private String pageUrl(Req r, int page) {
        Map<String, String> q = new LinkedHashMap<>(Http.parseForm(r.rawQuery));
        q.put("page", String.valueOf(page));
        return store.base + r.path + "?" + q.entrySet().stream()
                .map(e -> e.getValue().isEmpty() ? enc(e.getKey()) : enc(e.getKey()) + "=" + enc(e.getValue()))
                .collect(Collectors.joining("&"));
    }

    private static String enc(String s) { return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8); }

    private List<JsonObject> contents(Predicate<JsonObject> filter) {
        return store.contents.stream().filter(filter).collect(Collectors.toList());
    }

    private static boolean inGenre(JsonObject c, String genre) {
        String g = str(c, "genre");
        if (g == null || genre == null) return false;
        for (String x : g.split(",")) if (x.trim().equalsIgnoreCase(genre.trim())) return true;
        return false;
    }

    // ---- endpoints

    JsonObject contentsList(Req r, User u) {
        List<JsonObject> items;
        if (r.has("free")) items = contents(c -> !flag(c, "paid") && !flag(c, "subscription") && !flag(c, "short"));
        else if (r.has("exclusive")) items = contents(c -> flag(c, "exclusive"));
        else {
            items = contents(c -> !flag(c, "short"));
            if (r.has("latest")) items.sort(Comparator.comparingLong((JsonObject c) -> num(c, "releaseYear"))
                    .thenComparingInt(Store::id).reversed());
        }
        return page(r, items, c -> content(c, u));
    }

    JsonObject genres(Req r, User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : store.genres) {
            JsonObject o = g.deepCopy();
            JsonObject contents = page(r, contents(c -> inGenre(c, str(g, "name"))), c -> content(c, u));
            o.add("contents", contents);
            out.add(o);
        }
        JsonObject o = ok();
        o.add("data", array(out));
        return o;
    }

    JsonObject genreContents(Req r, User u, int genreId) {
        JsonObject g = store.genres.stream().filter(x -> id(x) == genreId).findFirst().orElseThrow(() -> new Fail(404, "Genre not found."));
        return page(r, contents(c -> inGenre(c, str(g, "name"))), c -> content(c, u));
    }

    JsonObject search(Req r, User u) {
        String type = r.q("type") == null ? "content" : r.q("type").toLowerCase(Locale.ROOT);
        String kw = r.q("keyword") == null ? "" : r.q("keyword").trim().toLowerCase(Locale.ROOT);
        Predicate<JsonObject> match = o -> kw.isEmpty() || java.util.stream.Stream.of("title", "name", "cast", "genre")
                .map(k -> str(o, k)).anyMatch(v -> v != null && v.toLowerCase(Locale.ROOT).contains(kw));
        if (type.startsWith("series"))
            return page(r, store.series.stream().filter(match).collect(Collectors.toList()), s -> series(s, u));
        return page(r, contents(match), c -> content(c, u));
    }

    JsonObject contentDetail(User u, int id) {
        JsonObject c = store.content(id);
        if (c == null) throw new Fail(404, "Content not found.");
        JsonObject o = ok();
        o.add("data", content(c, u));
        return o;
    }

    JsonObject reviews(int id) {
        if (store.content(id) == null) throw new Fail(404, "Content not found.");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rv : store.reviews) if (Store.intOrNull(rv, "contentId") != null && rv.get("contentId").getAsInt() == id) {
            JsonObject o = rv.deepCopy();
            o.remove("contentId");
            out.add(o);
        }
        JsonObject o = ok();
        o.add("data", array(out));
        return o;
    }

    /** The home sliders (Slider / SliderData). */
    JsonObject sliders(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : store.sliders) {
            JsonObject o = s.deepCopy();
            JsonObject c = store.content(Store.intOrNull(s, "contentId"));
            o.remove("contentId");
            o.addProperty("content", c != null);
            if (c != null) o.add("contentDetail", content(c, u));
            out.add(o);
        }
        JsonObject o = ok();
        o.add("data", array(out));
        return o;
    }

    JsonObject seriesList(Req r, User u, boolean comedyOnly) {
        return page(r, store.series.stream().filter(s -> !comedyOnly || inGenre(s, "Comedy")).collect(Collectors.toList()), s -> series(s, u));
    }

    JsonObject seriesDetail(User u, int id) {
        JsonObject s = store.series(id);
        if (s == null) throw new Fail(404, "Series not found.");
        JsonObject o = ok();
        o.add("data", series(s, u));
        return o;
    }

    JsonObject seriesContents(User u, int id) {
        JsonObject s = store.series(id);
        if (s == null) throw new Fail(404, "Series not found.");
        List<JsonObject> seasons = new ArrayList<>();
        for (JsonObject se : list(s, "seasons")) {
            boolean access = store.seasonAccess(u, s, se);
            JsonObject o = new JsonObject();
            o.addProperty("season", se.get("season").getAsInt());
            o.addProperty("paid", flag(se, "paid"));
            o.addProperty("price", se.has("price") ? se.get("price").getAsLong() : null);
            o.addProperty("isBought", access && flag(se, "paid"));
            o.add("episodes", array(list(se, "episodes").stream().map(e -> episode(s, se, e, u, access)).collect(Collectors.toList())));
            seasons.add(o);
        }
        JsonObject o = ok();
        o.add("data", array(seasons));
        o.addProperty("seasonCount", seasons.size());
        return o;
    }

    JsonObject shorts(User u) {
        JsonObject o = ok();
        o.add("data", array(contents(c -> flag(c, "short")).stream().map(c -> content(c, u)).collect(Collectors.toList())));
        return o;
    }

    JsonObject subscriptionContents(Req r, User u) {
        return page(r, contents(c -> flag(c, "subscription") && !flag(c, "short")), c -> content(c, u));
    }

    JsonObject subscriptionSeries(Req r, User u) {
        return page(r, store.series.stream().filter(s -> flag(s, "subscription")).collect(Collectors.toList()), s -> series(s, u));
    }

    /** Titles and series under the subscription, most viewed first. */
    JsonObject subscriptionTrending(User u) {
        List<JsonObject[]> all = new ArrayList<>();
        for (JsonObject c : store.contents) if (flag(c, "subscription")) all.add(new JsonObject[]{c, content(c, u)});
        for (JsonObject s : store.series) if (flag(s, "subscription")) all.add(new JsonObject[]{s, series(s, u)});
        all.sort(Comparator.comparingLong((JsonObject[] x) -> num(x[0], "views")).reversed());
        JsonObject o = ok();
        o.add("data", array(all.stream().map(x -> x[1]).collect(Collectors.toList())));
        return o;
    }

    JsonObject subscriptionSliders(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : store.subscriptionSliders) {
            JsonObject o = s.deepCopy();
            JsonObject c = store.content(Store.intOrNull(s, "contentId"));
            o.remove("contentId");
            o.addProperty("content", c != null);
            o.addProperty("isUnderSubscription", c != null && flag(c, "subscription"));
            if (c != null) o.add("contentDetail", content(c, u));
            if (!o.has("createdAt")) o.addProperty("createdAt", Store.now());
            out.add(o);
        }
        JsonObject o = ok();
        o.add("data", array(out));
        return o;
    }

    JsonObject listOf(List<JsonObject> items) {
        JsonObject o = ok();
        o.add("data", array(items));
        return o;
    }

    JsonObject newsFeed(Req r) { return page(r, store.news, n -> n); }

    JsonObject tutorials(Req r) { return page(r, store.tutorials, t -> t); }

    JsonObject votingPrices() {
        JsonObject o = ok();
        o.add("data", array(list(store.voting, "prices")));
        o.addProperty("bannerImage", str(store.voting, "bannerImage"));
        return o;
    }

    /** The subscription plan; its dates are those of a subscription bought today. */
    JsonObject subscription() {
        JsonObject d = new JsonObject();
        d.addProperty("name", str(store.plan, "name"));
        d.addProperty("price", num(store.plan, "price"));
        d.addProperty("priceDollar", num(store.plan, "priceDollar"));
        d.addProperty("startDate", LocalDate.now().toString());
        d.addProperty("endDate", LocalDate.now().plusDays(planDays()).toString());
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    long planDays() { return store.plan.has("days") ? num(store.plan, "days") : 365; }

    JsonObject blockDevice() {
        JsonObject o = ok("");
        o.addProperty("blockStatus", false);
        return o;
    }

    // ---- per-user catalogue endpoints (need a live token)

    JsonObject isBought(User u, int id, String type) {
        JsonObject c = store.content(id);
        if (c == null) throw new Fail(404, "Content not found.");
        boolean access = store.contentAccess(u, c), soon = flag(c, "comingSoon");
        JsonObject o = ok();
        o.addProperty("isBought", access);
        o.addProperty("isComingSoon", soon);
        o.addProperty("isRated", store.rated(u, id));
        o.addProperty("isSubscribed", store.subscribed(u));
        if (access && !soon) {
            o.addProperty("videoUrl", str(c, "video"));
            o.addProperty("videoLogId", store.newLog(u, id, type == null ? "play" : type));
            o.addProperty("watchedDuration", store.watchedSeconds(u, id));
        }
        return o;
    }

    JsonObject isSeasonBought(User u, int seriesId, int season, Integer episodeId) {
        JsonObject s = store.series(seriesId), se = Store.season(s, season);
        if (se == null) throw new Fail(404, "Season not found.");
        JsonObject e = null;
        for (JsonObject x : list(se, "episodes")) if (episodeId != null && id(x) == episodeId) e = x;
        boolean access = store.seasonAccess(u, s, se);
        JsonObject o = ok();
        o.addProperty("isBought", access);
        o.addProperty("isComingSoon", false);
        o.addProperty("isRated", false);
        if (access && e != null) {
            o.addProperty("videoUrl", str(e, "video"));
            o.addProperty("videoLogId", store.newLog(u, id(e), "play"));
        }
        return o;
    }

    JsonObject rate(User u, int id, Float rating) {
        if (store.content(id) == null) throw new Fail(404, "Content not found.");
        if (rating == null || rating <= 0 || rating > 5) return fail("The rating must be between 0.5 and 5.");
        store.ratings.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(u.id, rating);
        JsonObject o = ok("Thank you for rating.");
        o.addProperty("rating", store.rating(store.content(id)));
        return o;
    }

    JsonObject saveWatched(User u, Integer mediaId, Integer seconds) {
        if (mediaId == null || seconds == null || seconds < 0) return fail("mediaId and watchedDuration are required.");
        store.watched.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).put(mediaId, seconds);
        return ok("Watched duration saved.");
    }

    JsonObject videoLog(User u, Integer logId, String status, String error) {
        Store.VideoLog l = logId == null ? null : store.videoLogs.get(logId);
        if (l == null || l.userId != u.id) return fail("Video log not found.");
        if (status == null || status.isBlank()) return fail("status is required.");
        l.status = status;
        l.error = error;
        return ok("Video log updated.");
    }

    /** The titles and series this user has bought and may still watch (Theatre / TheatreData). */
    JsonObject myOrders(User u) {
        List<JsonObject> cs = new ArrayList<>(), ss = new ArrayList<>();
        for (JsonObject c : store.contents) if (store.owned(u, "content:" + id(c)) != null) cs.add(content(c, u));
        for (JsonObject s : store.series) {
            boolean any = store.owned(u, "series:" + id(s)) != null;
            for (JsonObject se : list(s, "seasons")) any |= store.owned(u, "season:" + id(s) + ":" + se.get("season").getAsInt()) != null;
            if (any) ss.add(series(s, u));
        }
        JsonObject d = new JsonObject();
        d.add("contents", array(cs));
        d.add("series", array(ss));
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }
}
