/*
 * Part of the stand-in backend (see StubServer): one request as the app sent it. The path has its
 * repeated and leading slashes removed; an encrypted body is decrypted as the app's AesCipher
 * encrypted it (key = md5(deviceId) hex chars 8 to 24, IV = that key reversed).
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Request {
    final String method;
    final String path;
    final Map<String, String> query = new HashMap<>();
    final String token;
    final String deviceId;
    final String cityHeader;
    final JsonObject body;
    final boolean encrypted;

    private Request(String method, String path, String token, String deviceId, String cityHeader,
                    JsonObject body, boolean encrypted) {
        this.method = method;
        this.path = path;
        this.token = token;
        this.deviceId = deviceId;
        this.cityHeader = cityHeader;
        this.body = body;
        this.encrypted = encrypted;
    }

    static Request parse(HttpExchange exchange, String rawBody) {
        // A target such as "//waka/data/..." parses with "waka" as its authority: it is path too
        URI uri = exchange.getRequestURI();
        String target = (uri.getRawAuthority() == null ? "" : uri.getRawAuthority()) + "/" + uri.getRawPath();
        String path = target.replaceAll("/+", "/").replaceFirst("^/", "");
        String userAgent = exchange.getRequestHeaders().getFirst("X-UserAgent");
        String deviceId = null;
        String city = null;
        if (userAgent != null) {
            JsonObject ua = new JsonParser().parse(userAgent).getAsJsonObject();
            deviceId = ua.has("deviceId") ? ua.get("deviceId").getAsString() : null;
            city = ua.has("cityName") ? decode(ua.get("cityName").getAsString()) : null;
        }
        boolean encrypted = !rawBody.isEmpty() && !rawBody.trim().startsWith("{");
        String json = encrypted ? decrypt(rawBody, deviceId) : rawBody;
        JsonObject body = json.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(json).getAsJsonObject();
        Request request = new Request(exchange.getRequestMethod().toUpperCase(), path,
                exchange.getRequestHeaders().getFirst("X-Auth-Token"), deviceId, city, body, encrypted);
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        return request;
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("method", method);
        json.addProperty("path", path);
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            params.addProperty(entry.getKey(), entry.getValue());
        }
        json.add("query", params);
        json.add("body", body);
        return json;
    }

    boolean is(String method, String path) {
        return this.method.equals(method) && this.path.equals(path);
    }

    /**
     * A query parameter, else a body field, else null
     */
    String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null
                : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    int intParam(String name, int defaultValue) {
        String value = param(name);
        try {
            return value == null || value.isEmpty() ? defaultValue : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    Double doubleParam(String name) {
        String value = param(name);
        try {
            return value == null || value.isEmpty() ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The app sends encrypted fields (passwords, SMS requests) with the same key as whole bodies.
     */
    String decryptField(String value) {
        return decrypt(value, deviceId);
    }

    static String decrypt(String base64, String deviceId) {
        try {
            String key = md5Hex(deviceId).substring(8, 24);
            String iv = new StringBuilder(key).reverse().toString();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt with the key of device " + deviceId, e);
        }
    }

    private static String md5Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
