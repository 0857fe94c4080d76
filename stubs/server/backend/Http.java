// Stand-in for the app's own backend API (api/ApiService.kt), which can't be had: the HTTP plumbing of
// the replacement server (requests, query/form/multipart parameters, bearer tokens, responses).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {
    private Http() {}

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name, filename, contentType;
        byte[] data;

        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    /** A request: method, path without the leading '/', parameters from the query string and the body. */
    static final class Req {
        final HttpExchange ex;
        final String method, path, rawQuery;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>(); // the form body's parameters alone
        final Map<String, Part> files = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            String p = ex.getRequestURI().getRawPath();
            path = decode(p.startsWith("/") ? p.substring(1) : p);
            rawQuery = ex.getRequestURI().getRawQuery();
            params.putAll(parseForm(rawQuery));
            try (InputStream in = ex.getRequestBody()) { body = readAll(in); }
            String type = header("Content-Type");
            if (type == null || body.length == 0) return;
            String lower = type.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                form.forEach(params::putIfAbsent);
            } else if (lower.startsWith("multipart/form-data")) {
                int b = lower.indexOf("boundary=");
                if (b < 0) return;
                String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
                for (Part part : parseMultipart(body, boundary)) {
                    if (part.filename != null) files.put(part.name, part);
                    else params.putIfAbsent(part.name, part.text());
                }
            }
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        /** A parameter, or null when absent. A parameter sent without a value ("contents?free") is "". */
        String q(String name) { return params.get(name); }

        boolean has(String name) { return params.containsKey(name); }

        /** A parameter of a form body, or null: a secret such as a PIN is read only there, never from the URL. */
        String field(String name) { return form.get(name); }

        /** An integer parameter; null when absent or not a number ("2.0" counts as 2). */
        Integer qi(String name) {
            String v = q(name);
            if (v == null || v.isBlank()) return null;
            try { return Integer.valueOf(v.trim()); } catch (NumberFormatException e) {
                try { double d = Double.parseDouble(v.trim()); return d == Math.rint(d) ? (int) d : null; }
                catch (NumberFormatException e2) { return null; }
            }
        }

        Float qf(String name) {
            String v = q(name);
            try { return v == null ? null : Float.valueOf(v.trim()); } catch (NumberFormatException e) { return null; }
        }

        /** The page parameter, at least 1. */
        int page() { Integer p = qi("page"); return p == null || p < 1 ? 1 : p; }

        /** The token of an "Authorization: Bearer <token>" header, or null when there is none. */
        String bearer() {
            String h = header("Authorization");
            if (h == null) return null;
            h = h.trim();
            if (h.regionMatches(true, 0, "Bearer ", 0, 7)) h = h.substring(7).trim();
            return h.isEmpty() ? null : h;
        }

        JsonObject jsonBody() {
            try {
                JsonElement e = com.google.gson.JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) { return new JsonObject(); }
        }
    }

    /** A finished response. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        static Resp json(int status, JsonElement json) {
            return new Resp(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String html) { return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); }
    }

    /** Thrown by a handler to answer with an HTTP error status and a JSON body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) { super(message); this.status = status; }

        JsonObject body() {
            JsonObject o = new JsonObject();
            o.addProperty("status", false);
            o.addProperty("code", status);
            o.addProperty("message", getMessage());
            return o;
        }
    }

    static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    static Map<String, String> parseForm(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static java.util.List<Part> parseMultipart(byte[] body, String boundary) {
        java.util.List<Part> parts = new java.util.ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attr(line, "name");
                    part.filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int dataEnd = Math.max(headerEnd + 4, next - 2); // CRLF before the next delimiter
            part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, dataEnd);
            if (part.name != null) parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String attr(String header, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
