// Stand-in for the app's own backend API (api/ApiService.kt), which can't be had: the money endpoints
// of the replacement server (orders, payment verification, the coin wallet, coupons, statements,
// subscriptions, voting vouchers, and the card-gateway pages the app opens in a WebView). A purchase is
// fulfilled only by a payment some gateway confirmed, or by wallet coins that such payments loaded.
// No gateway stand-in confirms anything, so every gateway payment here answers "not confirmed"
// unless a test records a confirmation in Store.gatewayPaid.
package backend;

import backend.Http.Fail;
import backend.Http.Req;
import backend.Store.Coupon;
import backend.Store.Order;
import backend.Store.User;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import static backend.Catalog.fail;
import static backend.Catalog.ok;
import static backend.Store.flag;
import static backend.Store.list;
import static backend.Store.num;
import static backend.Store.str;

final class Payments {
    private final Store store;
    private final Catalog catalog;

    Payments(Store store, Catalog catalog) { this.store = store; this.catalog = catalog; }

    /** What is being bought and its price in hundredths. */
    static final class Item {
        String type, title, phone;
        Integer id, season;
        long price;
        int votes;
    }

    /** Refusals are answered as HTTP 200 {status:false, message}, which is what the app shows. */
    private static Fail refuse(String message) { return new Fail(200, message); }

    /**
     * Works out the item. votingAmount is the package amount in hundredths; coins are wallet coins.
     */
    Item item(User u, String type, Integer id, Integer season, String slug, Integer coins, String phone, Long votingAmount) {
        Item it = new Item();
        it.type = type == null ? "" : type;
        switch (it.type) {
            case "content": {
                JsonObject c = id != null && id > 0 ? store.content(id) : store.contentBySlug(slug);
                if (c == null) throw refuse("This title could not be found.");
                if (!flag(c, "paid") && !flag(c, "subscription")) throw refuse("This title is free to watch.");
                if (!c.has("price")) throw refuse("This title is not for sale.");
                if (store.owned(u, "content:" + Store.id(c)) != null) throw refuse("You have already bought this title.");
                it.id = Store.id(c);
                it.title = str(c, "title");
                it.price = num(c, "price");
                break;
            }
            case "season": case "series": {
                JsonObject s = store.series(id);
                if (s == null) throw refuse("This series could not be found.");
                it.id = Store.id(s);
                if (it.type.equals("series")) {
                    if (!s.has("price")) throw refuse("This series is not for sale.");
                    it.title = str(s, "name");
                    it.price = num(s, "price");
                } else {
                    JsonObject se = Store.season(s, season);
                    if (se == null || !flag(se, "paid")) throw refuse("This season is not for sale.");
                    it.season = season;
                    it.title = str(s, "name") + " - Season " + season;
                    it.price = num(se, "price");
                }
                break;
            }
            case "subscription":
                it.title = str(store.plan, "name");
                it.price = num(store.plan, "price");
                break;
            case "wallet": {
                if (coins == null || coins <= 0) throw refuse("Please choose the number of coins to load.");
                User target = walletTarget(u, phone);
                if (target.coins + coins > Store.MAX_COINS) throw refuse("A wallet cannot hold more than " + Store.MAX_COINS + " coins.");
                it.phone = target.phone;
                it.title = coins + " coins";
                it.price = coins * 100L;
                break;
            }
            case "voting": {
                JsonObject p = list(store.voting, "prices").stream()
                        .filter(x -> votingAmount != null && num(x, "amount") * 100 == votingAmount).findFirst().orElse(null);
                if (p == null) throw refuse("This voting package could not be found.");
                it.votes = (int) num(p, "votes");
                it.title = str(p, "name");
                it.price = votingAmount;
                break;
            }
            default:
                throw refuse("Unknown payment type.");
        }
        return it;
    }

    private User walletTarget(User u, String phone) {
        if (phone == null || phone.isBlank()) return u;
        User t = store.userByPhone(phone);
        if (t == null || !t.active) throw refuse("No account was found for " + phone + ".");
        return t;
    }

    /** A discount coupon lowers the price of titles, seasons, series and the subscription. */
    private boolean applyCoupon(Item it, String code) {
        if (code == null || code.isBlank() || it.type.equals("wallet") || it.type.equals("voting")) return false;
        Coupon c = store.coupon(code, "discount");
        if (c == null) throw refuse("Invalid coupon code.");
        it.price = it.price * (100 - c.percent) / 100;
        return true;
    }

    /** Gives the payer what was paid for, writes the statements and answers the app. */
    private JsonObject fulfil(User u, Item it, String gateway, boolean withCoupon) {
        JsonObject o = ok();
        long coins = it.price / 100;
        switch (it.type) {
            case "content": store.grant(u, "content:" + it.id); break;
            case "season": store.grant(u, "season:" + it.id + ":" + it.season); break;
            case "series": store.grant(u, "series:" + it.id); break;
            case "subscription": {
                LocalDate from = store.subscribed(u) ? u.subscribedUntil : LocalDate.now();
                u.subscribedUntil = from.plusDays(catalog.planDays());
                o.addProperty("endDate", u.subscribedUntil.toString());
                break;
            }
            case "wallet": {
                User target = walletTarget(u, it.phone);
                target.coins += coins;
                boolean others = target != u;
                store.statement(target, "deposit", null, "wallet", null, null, false, gateway, coins, null, false,
                        others ? "Loaded by " + u.phone : "");
                if (others) store.statement(u, "deposit", null, "wallet", null, null, false, gateway, coins, null, true,
                        "Loaded " + coins + " coins to " + target.phone);
                o.addProperty("message", "Successfully loaded " + coins + " coins.");
                o.addProperty("walletBalance", String.valueOf(u.coins));
                return o;
            }
            case "voting": {
                String code;
                do { code = "VOTE" + store.code(8); } while (store.coupons.containsKey(code));
                store.addCoupon(code, "vote", null, 0, it.votes);
                o.addProperty("voucherCode", code);
                store.statement(u, "withdraw", null, "voting", it.title, null, false, gateway, coins, code, false, "");
                o.addProperty("message", "Payment successful. Redeem your coupon to cast " + it.votes + " votes.");
                return o;
            }
            default: throw refuse("Unknown payment type.");
        }
        store.statement(u, "withdraw", it.id, it.type, it.title, it.season, withCoupon, gateway, coins, null, false, "");
        o.addProperty("message", "Payment successful.");
        return o;
    }

    /** The reference a gateway confirms: IME Pay's is the order id (refId) inside the JSON the app sends. */
    static String reference(String from, String token) {
        if ("imepay".equalsIgnoreCase(from) && token != null && token.trim().startsWith("{")) {
            JsonObject j = parse(token);
            String ref = str(j, "refId");
            return ref != null ? ref : str(j, "transactionId");
        }
        return token;
    }

    private static JsonObject parse(String s) {
        try { return com.google.gson.JsonParser.parseString(s).getAsJsonObject(); } catch (RuntimeException e) { return new JsonObject(); }
    }

    private static String key(String gateway, String reference) { return gateway.toLowerCase() + ":" + reference; }

    /** The amount a gateway confirmed for this payment, or null when none did (or it was used already). */
    private Long confirmed(String from, String token) {
        if (from == null || token == null) return null;
        String k = key(from, reference(from, token));
        return store.gatewayUsed.contains(k) ? null : store.gatewayPaid.get(k);
    }

    /** Marks a confirmed payment as used up (and its order, when the reference is an order id, as paid). */
    private void use(String from, String token) {
        String ref = reference(from, token);
        store.gatewayUsed.add(key(from, ref));
        Order o = store.orders.get(ref);
        if (o != null) o.status = "PAID";
    }

    // ---- endpoints

    JsonObject processPayment(User u, Req r) {
        String from = r.q("from"), token = r.q("token"), type = r.q("type");
        Integer id = r.qi("id"), season = r.qi("season");
        Integer amount = r.qi("amount");
        Item it = item(u, type, id, season, null, null, null, amount == null ? null : amount.longValue());
        boolean withCoupon = applyCoupon(it, r.q("coupon"));
        if ("wallet".equalsIgnoreCase(from)) {
            Store.WalletToken wt = store.walletTokens.get(token);
            if (wt == null || wt.userId != u.id || wt.expires < System.currentTimeMillis() || !wt.type.equals(it.type))
                return fail("The wallet payment could not be verified. Please enter your PIN again.");
            long coins = (it.price + 99) / 100;
            if (u.coins < coins) return fail("Insufficient balance in your wallet. Please load coins first.");
            store.walletTokens.remove(token);
            u.coins -= coins;
            JsonObject o = fulfil(u, it, "wallet", withCoupon);
            o.addProperty("walletBalance", String.valueOf(u.coins));
            return o;
        }
        Long paid = confirmed(from, token);
        if (paid == null) return fail("The payment could not be verified with " + from + ": it was not confirmed by the gateway.");
        if (paid < it.price) return fail("The amount paid does not cover the price.");
        use(from, token);
        return fulfil(u, it, from, withCoupon);
    }

    /** Checks the PIN and the balance, then hands out a one-time token for process-payment from "wallet". */
    JsonObject verifyPin(User u, Req r) {
        if (u.pin == null || !u.pin.equals(r.field("pin"))) return fail("Incorrect PIN.");
        String type = r.q("type");
        if (!"voting".equals(type)) { // a voting package's price only comes with process-payment
            Item it = item(u, type, r.qi("id"), r.qi("season"), null, null, null, null);
            if (u.coins * 100 < it.price) return fail("Insufficient balance in your wallet. Please load coins first.");
        }
        Store.WalletToken wt = new Store.WalletToken();
        wt.userId = u.id;
        wt.type = type == null ? "" : type;
        wt.expires = System.currentTimeMillis() + 10 * 60_000;
        String token = store.token("wt_");
        store.walletTokens.put(token, wt);
        JsonObject o = ok("PIN verified.");
        o.addProperty("token", token);
        return o;
    }

    /** Credits the coins a gateway confirmed, to this user or to the account of phoneNumber. */
    JsonObject walletLoad(User u, Req r) {
        String from = r.q("from"), token = r.q("token");
        if (from == null || "wallet".equalsIgnoreCase(from)) return fail("Choose a payment gateway to load coins.");
        User target = walletTarget(u, r.q("phoneNumber"));
        Long paid = confirmed(from, token);
        if (paid == null) return fail("The payment could not be verified with " + from + ": it was not confirmed by the gateway.");
        if (target.coins + paid / 100 > Store.MAX_COINS) return fail("A wallet cannot hold more than " + Store.MAX_COINS + " coins.");
        use(from, token);
        Item it = new Item();
        it.type = "wallet";
        it.phone = target == u ? null : target.phone;
        it.price = paid;
        return fulfil(u, it, from, false);
    }

    JsonObject maxCoinsReached(User u, Req r) {
        User target = walletTarget(u, r.q("phone"));
        Integer coins = r.qi("coins");
        JsonObject o = ok();
        o.addProperty("maxCoinsReached", target.coins + (coins == null ? 0 : coins) > Store.MAX_COINS);
        o.addProperty("walletBalance", String.valueOf(target.coins));
        return o;
    }

    JsonObject generateOrderId(User u, Req r) {
        Integer coins = r.qi("cine_coins"), amount = r.qi("amount");
        Item it = item(u, r.q("type"), r.qi("id"), r.qi("season"), r.q("slug"), coins, r.q("phone_number"),
                amount == null ? null : amount * 100L);
        return order(u, it, r.q("gateway"), r.q("coupon"), null);
    }

    /** ccavenue/payment-url and nabil-bank/payment-url: an order and the gateway page to open for it. */
    JsonObject paymentUrl(User u, Req r, String gateway) {
        Integer amount = r.qi("amount");
        Item it = item(u, r.q("type"), r.qi("id"), r.qi("season"), null, r.qi("coins"), r.q("phoneNumber"),
                amount == null ? null : amount * 100L);
        return order(u, it, gateway, r.q("coupon"), "gateway/" + gateway + "/");
    }

    private JsonObject order(User u, Item it, String gateway, String coupon, String page) {
        boolean withCoupon = applyCoupon(it, coupon);
        Order o = store.newOrder(u);
        o.type = it.type;
        o.contentId = it.id;
        o.season = it.season;
        o.phoneNumber = it.phone;
        o.amount = it.price;
        o.gateway = gateway == null ? "" : gateway;
        o.coupon = withCoupon ? coupon : null;
        JsonObject j = ok("Order created.");
        j.addProperty("orderId", o.id);
        j.addProperty("amount", o.amount);
        if (page != null) j.addProperty("url", store.base + page + o.id);
        return j;
    }

    JsonObject storePaymentStatus(User u, Req r) {
        Order o = r.q("orderId") == null ? null : store.orders.get(r.q("orderId"));
        if (o == null || o.userId != u.id) return fail("Order not found.");
        if ("PAID".equals(o.status)) return fail("This order has already been paid.");
        String status = r.q("status") == null ? "" : r.q("status").trim().toUpperCase();
        if (status.isEmpty()) return fail("status is required.");
        o.status = status;
        return ok("CANCELLED".equals(status) ? "Your payment has been cancelled." : "Payment status saved.");
    }

    /**
     * The card page of CCAvenue / Nabil for an order, as the app's WebView reads it: a page whose text
     * is JSON. It succeeds only for an order that the gateway confirmed (Store.gatewayPaid holds the order
     * id); otherwise it declines.
     */
    Http.Resp gatewayPage(String gateway, String orderId) {
        Order o = store.orders.get(orderId);
        boolean cc = gateway.equals("ccavenue");
        JsonObject j = new JsonObject();
        j.addProperty("status", o != null);
        if (o == null) {
            j.addProperty("message", "Order not found.");
        } else if ("PAID".equals(o.status)) {
            j.addProperty("customCode", cc ? "CCAVENUE_EPAY_ILLEGAL" : "NABIL_EPAY_DECLINED");
            j.addProperty("message", "This order has already been paid.");
        } else {
            Long paid = store.gatewayUsed.contains(key(gateway, orderId)) ? null : store.gatewayPaid.get(key(gateway, orderId));
            if (paid != null && paid >= o.amount && "PENDING".equals(o.status)) {
                store.gatewayUsed.add(key(gateway, orderId));
                o.status = "PAID";
                Item it = new Item();
                it.type = o.type;
                it.id = o.contentId;
                it.season = o.season;
                it.phone = o.phoneNumber;
                it.price = o.amount;
                JsonObject done = fulfil(store.users.get(o.userId), itWithVotes(it), gateway, o.coupon != null);
                j.addProperty("customCode", cc ? "CCAVENUE_EPAY_SUCCESS" : "NABIL_EPAY_VERIFIED");
                j.addProperty("message", str(done, "message"));
                if (done.has("voucherCode")) j.add("voucherCode", done.get("voucherCode"));
            } else {
                if ("PENDING".equals(o.status)) o.status = "DECLINED";
                j.addProperty("customCode", cc ? "CCAVENUE_EPAY_FAILURE" : "NABIL_EPAY_DECLINED");
                j.addProperty("message", "The card payment was declined.");
            }
        }
        return Http.Resp.html("<html><body>" + Http.esc(Http.GSON.toJson(j)) + "</body></html>");
    }

    /**
     * HBL's card gateway, where HblPayment's WebView posts its payment form: a billing service, so
     * this stand-in confirms nothing and declines every payment, in the page text the app reads.
     */
    Http.Resp hblPage(Req r) {
        JsonObject j = new JsonObject();
        j.addProperty("status", false);
        j.addProperty("invoiceNo", r.q("invoiceNo"));
        j.addProperty("message", r.q("amount") == null || r.q("hashValue") == null
                ? "The payment request is incomplete." : "The card payment was declined.");
        return Http.Resp.html("<html><body>" + Http.esc(Http.GSON.toJson(j)) + "</body></html>");
    }

    private Item itWithVotes(Item it) {
        if (it.type.equals("voting")) {
            for (JsonObject p : list(store.voting, "prices")) if (num(p, "amount") * 100 == it.price) {
                it.votes = (int) num(p, "votes");
                it.title = str(p, "name");
            }
        } else if (it.type.equals("content")) it.title = str(store.content(it.id), "title");
        else if (it.type.equals("subscription")) it.title = str(store.plan, "name");
        else if (it.type.equals("wallet")) it.title = it.price / 100 + " coins";
        else it.title = str(store.series(it.id), "name") + (it.season == null ? "" : " - Season " + it.season);
        return it;
    }

    /** IME Pay posts here (the merchant's recording URL) before asking for the PIN. */
    JsonObject imeInitiate(Req r) {
        JsonObject b = r.jsonBody();
        Order o = store.orders.get(str(b, "RefId"));
        JsonObject j = new JsonObject();
        double amount;
        try { amount = Double.parseDouble(str(b, "Amount")); } catch (RuntimeException e) { amount = -1; }
        if (o == null || !"PENDING".equals(o.status) || !"imepay".equalsIgnoreCase(o.gateway) || Math.round(amount * 100) != o.amount) {
            j.addProperty("ResponseCode", 1);
            j.addProperty("ResponseDescription", "Unknown order or amount.");
        } else {
            o.imeToken = str(b, "TokenId");
            j.addProperty("ResponseCode", 0);
            j.addProperty("ResponseDescription", "Payment recorded for order " + o.id + ".");
        }
        return j;
    }

    /** IME Pay's delivery notice. It can't be authenticated here, so it confirms nothing. */
    JsonObject imeDelivery(Req r) {
        System.out.println("[backend] IME Pay delivery notice (not a confirmation): " + new String(r.body, java.nio.charset.StandardCharsets.UTF_8));
        JsonObject j = new JsonObject();
        j.addProperty("ResponseCode", 1);
        j.addProperty("ResponseDescription", "The payment could not be verified.");
        return j;
    }

    JsonObject verifyCoupon(Req r) {
        Coupon c = store.coupon(r.q("coupon"), "discount");
        if (c == null) return fail("Invalid coupon code.");
        JsonObject o = ok("Coupon applied.");
        o.addProperty("discountPercentage", c.percent);
        return o;
    }

    JsonObject buyViaCoupon(User u, Req r) {
        Coupon c = store.coupon(r.q("token"), "content");
        JsonObject content = store.content(r.qi("id"));
        if (c == null || content == null || (c.contentId != null && c.contentId != Store.id(content))) return fail("Invalid Coupon Code.");
        Item it = item(u, "content", Store.id(content), null, null, null, null, null);
        c.usesLeft--;
        it.price = 0;
        return fulfil(u, it, "coupon", true);
    }

    JsonObject subscribeViaCoupon(User u, Req r) {
        Coupon c = store.coupon(r.q("token"), "subscription");
        if (c == null) return fail("Invalid Coupon Code.");
        c.usesLeft--;
        Item it = item(u, "subscription", null, null, null, null, null, null);
        it.price = 0;
        return fulfil(u, it, "coupon", true);
    }

    JsonObject statements(User u, Req r) {
        String from = r.q("fromDate"), to = r.q("toDate");
        List<JsonObject> all = store.statements.getOrDefault(u.id, List.of()).stream().filter(s -> {
            String day = str(s, "createdAt").substring(0, 10);
            return (from == null || from.isBlank() || day.compareTo(from) >= 0) && (to == null || to.isBlank() || day.compareTo(to) <= 0);
        }).collect(Collectors.toList());
        return catalog.page(r, all, s -> s);
    }

    /** The vote-coupon redeem page (Const.voteCouponRedeemUrl), opened in the app's WebView. */
    Http.Resp redeemPage(Req r) {
        String msg = "";
        if (r.method.equals("POST")) {
            Coupon c = store.coupon(r.q("coupon"), "vote");
            Integer contestant = r.qi("contestant");
            JsonObject event = null;
            for (JsonObject e : list(store.voting, "events")) for (JsonObject x : list(e, "contestants"))
                if (contestant != null && Store.id(x) == contestant) event = e;
            if (c == null) msg = "Invalid or used coupon code.";
            else if (event == null) msg = "Please choose a contestant.";
            else if (event.has("closeDate") && LocalDate.parse(str(event, "closeDate")).isBefore(LocalDate.now())) msg = "Voting has closed.";
            else {
                c.usesLeft--;
                store.votes.merge(contestant, c.votes, Integer::sum);
                msg = c.votes + " votes cast. Thank you!";
            }
        }
        StringBuilder h = new StringBuilder("<html><head><meta name=viewport content='width=device-width'><title>Redeem voting coupon</title></head><body>");
        h.append("<h3>Redeem voting coupon</h3>");
        if (!msg.isEmpty()) h.append("<p id=result>").append(Http.esc(msg)).append("</p>");
        h.append("<form method=post><p><input name=coupon placeholder='Coupon code'></p>");
        for (JsonObject e : list(store.voting, "events")) {
            h.append("<p><b>").append(Http.esc(str(e, "name"))).append("</b> (closes ").append(Http.esc(str(e, "closeDate"))).append(")</p>");
            for (JsonObject x : list(e, "contestants"))
                h.append("<label><input type=radio name=contestant value=").append(Store.id(x)).append("> ")
                        .append(Http.esc(str(x, "name"))).append("</label><br>");
        }
        return Http.Resp.html(h.append("<p><button type=submit>Vote</button></p></form></body></html>").toString());
    }
}
