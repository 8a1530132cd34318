/*
 * Holds one API call's settings and parameters and turns them into an OkHttp Request. Callers
 * construct it with a path and method, chain the setters, add headers, query parameters and JSON
 * fields, then call buildRequest, which builds the URL from AppConfig's API host, copies the
 * headers and creates the body. The body is either the raw bytes given to setBody or the JSON
 * fields, serialized and, when encryption is on, passed through AesCipher. The encryption flag
 * also adds a key query parameter to the URL. The response class is only stored here for whoever
 * executes the request.
 */
package com.melmevio.waka.common.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.codec.AesCipher;
import com.melmevio.waka.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRequest<T>{

    /**
     * Name of the query parameter that carries AesCipher's encrypted key on encrypted requests.
     */
    public static final String REQUEST_PARAM = "r";
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public enum HttpMethod {
        get, post, put, delete
    }

    private HttpMethod method;
    /**
     * Can only become true in release mode; see setEncrypt.
     */
    private boolean encrypt = false;
    private boolean https = false;
    private boolean silent = false;
    private String path;
    private JSONObject jsonParams;
    /**
     * Null until the first addQueryParam, so getQueryParams may return null.
     */
    private List<NameValuePair> queryParams;
    private List<Header> headers;

    /**
     * Raw body; when set it replaces the JSON fields and is sent without encryption.
     */
    private byte[] body;

    private Class<T> responseClass;
    /**
     * Last URL that buildUrl produced; reused only when buildUrl is called with encode false.
     */
    private HttpUrl url;

    public AppRequest(String path, HttpMethod method) {
        this.path = path;
        this.method = method;
        this.headers = new ArrayList<Header>();
        this.jsonParams = new JSONObject();

        // Every request starts with this header; setHeaders replaces the whole list, dropping this
        // header unless the new list holds it too.
        Header ua = new BasicHeader(
                "X-UserAgent",
                HttpClientManager.getInstance()
                        .getUserAgentJson()
        );
        this.headers.add(ua);
    }

    public AppRequest setEncrypt(boolean encrypt) {
        // Outside release mode the request is sent in plain form even when encrypt is asked for.
        if (encrypt && AppConfig.getReleaseMode()) {
            this.encrypt = true;
        } else {
            this.encrypt = false;
        }
        return this;
    }

    public AppRequest setHttps(boolean https) {
        this.https = https;
        return this;
    }

    public AppRequest setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public void setResponseClass(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public void setHeaders(List<Header> headers) {
        this.headers = headers;
    }

    public String getPath() {
        return path;
    }

    public List<NameValuePair> getQueryParams() {
        return queryParams;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean putJsonParam(String key, Object value) {
        boolean success = false;
        try {
            // Strings, boxed numbers and booleans, and both org.json and Gson JSON types are put
            // as they are; any other object goes through JsonUtils.toJson first. An exception from
            // either path is swallowed and reported as false.
            if (value instanceof String || value instanceof Double || value instanceof Integer ||
                    value instanceof Boolean || value instanceof Float || value instanceof Long) {
                jsonParams.put(key, value);
            } else if (value instanceof JSONArray || value instanceof JSONObject ||
                    value instanceof JsonArray || value instanceof JsonObject){
                jsonParams.put(key, value);
            } else {
                Object jsonValue = JsonUtils.toJson(value);
                jsonParams.put(key, jsonValue);
            }
            success = true;
        } catch (Exception e) {
        }
        return success;
    }

    public Object getJsonParam(String key) {
        Object value = null;
        try {
            // A missing key makes get throw JSONException, which becomes a null return;
            // RequestChecker relies on this.
            value = jsonParams.get(key);
        } catch (JSONException e) {
        }
        return value;
    }

    public void addHeader(String key, String value) {
        this.headers.add(new BasicHeader(key, value));
    }

    public void addQueryParam(String key, String value) {
        if (queryParams == null) {
            queryParams = new ArrayList<NameValuePair>();
        }
        queryParams.add(new BasicNameValuePair(key, value));
    }

    public Class<T> getResponseClass() {
        return responseClass;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isHttps() {
        return https;
    }

    public boolean isSilent() {
        return silent;
    }

    public String getJsonBody() {
        return jsonParams.toString();
    }

    public HttpMethod getMethod() {
        return method;
    }

    public HttpUrl buildUrl(boolean encode) {
        String apiHost = AppConfig.getApiHost();
        String host = apiHost;
        String port = null;
        // Splits host and port at the first colon, e.g. "h:8080" gives host "h" and port 8080. For
        // "h:" the port stays null, so the scheme's default port is used. With no colon, or a
        // colon at index 0, the whole string is the host.
        int colon = apiHost.indexOf(":");
        if (colon > 0) {
            host = apiHost.substring(0, colon);
            if (colon + 1 < apiHost.length()) {
                port = apiHost.substring(colon + 1, apiHost.length());
            }
        }

        // buildRequest always passes true, so the cached URL is only returned to later calls with
        // false; those get the old URL even if the path or parameters changed since.
        if (url == null || encode) {
            HttpUrl.Builder builder = new HttpUrl.Builder();

            if (isHttps()) {
                builder.scheme("https");
            } else {
                builder.scheme("http");
            }

            builder.host(host);
            if (port != null) {
                // A port that is not a number throws NumberFormatException here.
                builder.port(Integer.valueOf(port));
            }

            // addPathSegments splits on slashes, so a path like "a/b" becomes two segments.
            builder.addPathSegments(getPath());

            List<NameValuePair> params = getQueryParams();
            if (params != null && params.size() > 0) {
                for (NameValuePair param : params) {
                    builder.addQueryParameter(param.getName(), param.getValue());
                }
            }

            if (isEncrypt()) {
                // Added after the caller's parameters, so it is the last query parameter.
                builder.addQueryParameter(REQUEST_PARAM, AesCipher.getEncryptedKey());
            }

            url = builder.build();
        }

        return url;
    }

    public Request buildRequest() {
        Request.Builder builder = new Request.Builder()
                .url(buildUrl(true));

        List<Header> headers = getHeaders();
        if (headers != null && headers.size() > 0) {
            for (Header header : headers) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }

        RequestBody requestBody;
        // A raw body takes priority; any JSON fields that were put are then not sent.
        if (body == null) {
            String json = getJsonBody();
            if (isEncrypt()) {
                json = AesCipher.encrypt(json);
            }

            requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        } else {
            requestBody = RequestBody.create(JSON_MEDIA_TYPE, body);
        }

        // POST, PUT and DELETE always carry a body; with no fields put, getJsonBody still yields
        // an empty JSON object.
        HttpMethod httpMethod = getMethod();
        // GET attaches no body, so the body built above is dropped.
        if (httpMethod == HttpMethod.get) {

        } else if (httpMethod == HttpMethod.post) {
            builder.post(requestBody);
        } else if (httpMethod == HttpMethod.put) {
            builder.put(requestBody);
        } else if (httpMethod == HttpMethod.delete) {
            builder.delete(requestBody);
        }

        return builder.build();
    }

}
