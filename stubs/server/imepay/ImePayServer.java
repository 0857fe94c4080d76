// Stand-in for IME Pay's server, the billing service behind the app's copy of the IME Pay SDK
// (com.velvivan.imepaysdk), which can't be had. It answers the calls the SDK makes, under /imepay/ on
// 127.0.0.1 (UrlConfig's default address), in the JSON form the SDK reads: Web/GetToken, Web/RequestOTP,
// Web/V2/ValidateOTP, Web/Payment and Web/Confirm. It never confirms a payment: Confirm always answers
// that the transaction was declined. The OTP that would go to the wallet by SMS goes to its log.
package imepay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ImePayServer {
    /** A token handed out by GetToken, for one merchant, reference and amount. */
    private static final class Token {
        String merchantCode, refId, amount;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>(); // msisdn -> OTP sent to it
    private final Set<String> verified = new HashSet<>(); // msisdns whose OTP was validated
    private final Set<String> transactions = new HashSet<>();

    private ImePayServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/imepay/", this::serve);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1:port. */
    public static ImePayServer start(int port) throws IOException { return new ImePayServer(port); }

    public void stop() { http.stop(0); }

    /** The last OTP "sent" to msisdn, as the wallet's owner would read it from the SMS. */
    public synchronized String lastOtp(String msisdn) { return otps.get(msisdn); }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out = null;
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath().substring("/imepay/".length());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String module = ex.getRequestHeaders().getFirst("Module");
            if (!"POST".equals(ex.getRequestMethod())) status = 405;
            else if (auth == null || !auth.startsWith("Basic ") || auth.length() == 6 || module == null || module.isEmpty()) status = 401;
            else {
                JsonObject body;
                try { body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject(); }
                catch (RuntimeException e) { body = null; }
                if (body == null) status = 400;
                else synchronized (this) {
                    switch (path) {
                        case "Web/GetToken": out = getToken(body); break;
                        case "Web/RequestOTP": out = requestOtp(body); break;
                        case "Web/V2/ValidateOTP": out = validateOtp(body); break;
                        case "Web/Payment": out = payment(body); break;
                        case "Web/Confirm": out = confirm(body); break;
                        default: status = 404;
                    }
                }
            }
            System.out.println("[imepay] POST /imepay/" + path + " -> " + status + (out == null ? "" : " " + out));
        }
        byte[] bytes = out == null ? new byte[0] : out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(bytes); }
    }

    private static String str(JsonObject j, String key) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : "";
    }

    private static JsonObject answer(int code, String description) {
        JsonObject j = new JsonObject();
        j.addProperty("ResponseCode", code);
        j.addProperty("ResponseDescription", description);
        return j;
    }

    private String id(String prefix, int digits) {
        StringBuilder b = new StringBuilder(prefix);
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** 0 with a TokenId for a merchant, a reference and a positive amount; 1 with an empty one otherwise. */
    private JsonObject getToken(JsonObject b) {
        Token t = new Token();
        t.merchantCode = str(b, "MerchantCode");
        t.refId = str(b, "RefId");
        t.amount = str(b, "Amount");
        double amount;
        try { amount = Double.parseDouble(t.amount); } catch (NumberFormatException e) { amount = 0; }
        String refused = t.merchantCode.isEmpty() || t.refId.isEmpty() ? "Invalid merchant or reference."
                : !(amount > 0) ? "Invalid amount." : null;
        String token = refused == null ? id("TK", 12) : "";
        if (refused == null) tokens.put(token, t);
        JsonObject j = answer(refused == null ? 0 : 1, refused == null ? "Success" : refused);
        j.addProperty("TokenId", token); // the SDK reads TokenId with every answer
        j.addProperty("Amount", t.amount);
        j.addProperty("RefId", t.refId);
        return j;
    }

    /** 100 when the OTP went to a wallet number (ten digits from 97 or 98); 102 for another number, 101 for a malformed PIN. */
    private JsonObject requestOtp(JsonObject b) {
        String msisdn = str(b, "Msisdn");
        if (!msisdn.matches("9[78]\\d{8}")) return answer(102, "No IME Pay wallet is registered to " + msisdn + ".");
        if (!str(b, "Pin").matches("\\d{4}")) return answer(101, "Invalid wallet PIN.");
        String otp = id("", 6);
        otps.put(msisdn, otp);
        verified.remove(msisdn);
        System.out.println("[imepay] SMS to " + msisdn + ": your IME Pay OTP is " + otp);
        return answer(100, "OTP has been sent to " + msisdn + ".");
    }

    /** 0 when Otp is the one last sent to Msisdn, else 1. */
    private JsonObject validateOtp(JsonObject b) {
        String msisdn = str(b, "Msisdn");
        String otp = otps.get(msisdn);
        if (otp == null || !otp.equals(str(b, "Otp"))) return answer(1, "Invalid OTP.");
        otps.remove(msisdn);
        verified.add(msisdn);
        return answer(0, "OTP verified.");
    }

    /** 0 with a TransactionId, awaiting Confirm, for a known token of this payment and a verified wallet; 1 otherwise. */
    private JsonObject payment(JsonObject b) {
        Token t = tokens.get(str(b, "TokenId"));
        if (t == null || !t.merchantCode.equals(str(b, "MerchantCode")) || !t.refId.equals(str(b, "RefId")) || !t.amount.equals(str(b, "Amount")))
            return answer(1, "Invalid token.");
        if (!verified.remove(str(b, "Msisdn"))) return answer(1, "The OTP has not been verified.");
        tokens.remove(str(b, "TokenId"));
        String transactionId = id("", 10);
        transactions.add(transactionId);
        JsonObject j = answer(0, "Payment request received.");
        j.addProperty("TransactionId", transactionId);
        return j;
    }

    /** Always 1: no payment is confirmed here. */
    private JsonObject confirm(JsonObject b) {
        String transactionId = str(b, "TransactionId");
        JsonObject j = answer(1, transactions.contains(transactionId) ? "Transaction declined." : "Transaction not found.");
        j.addProperty("TransactionId", transactionId);
        j.addProperty("RefId", str(b, "RefId"));
        return j;
    }
}
