package com.gluonhq.connect.source;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An HTTP request as data source. The request is sent when the input stream is asked for, so
 * path and parameters may still change after creation; every call sends it again. With a
 * consumer key the request is signed (OAuth 1.0a, HMAC-SHA1, no token) over method, URL, query
 * and form parameters.
 */
public class RestDataSource implements IODataSource {

    /**
     * Shared by all instances; used only for nonces.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private String method = "GET";
    private String host;
    private String path;
    private final Map<String, String> queryParams = new LinkedHashMap<>();
    private final Map<String, String> formParams = new LinkedHashMap<>();
    private String consumerKey;
    private String consumerSecret;

    // opened by getOutputStream; its reply is read by the next getInputStream
    private HttpURLConnection connection;
    private int responseCode = -1;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void addQueryParam(String name, String value) {
        queryParams.put(name, value);
    }

    public void addFormParam(String name, String value) {
        formParams.put(name, value);
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    /**
     * The HTTP status of the last reply, or -1 before any.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Sends the request (form parameters as an url-encoded body) unless getOutputStream has opened
     * it, and returns the reply body: the error body for a status of 400 or more, ungzipped when
     * the reply says so.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        // The connection is taken and cleared, so a body opened by getOutputStream is read once.
        // The following call sends a new request.
        HttpURLConnection c = connection;
        connection = null;
        if (c == null) {
            // This request is signed over the form parameters as well, since they form its body.
            c = open(true);
            // Form parameters go out only here. A request opened by getOutputStream never sends
            // them.
            if (!formParams.isEmpty()) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(encode(formParams).getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        responseCode = c.getResponseCode();
        // For a status of 400 or more the error stream is read. It may be null when there is no
        // body, which gives an empty stream.
        InputStream in = responseCode >= 400 ? c.getErrorStream() : c.getInputStream();
        if (in == null) {
            return InputStream.nullInputStream();
        }
        return "gzip".equalsIgnoreCase(c.getContentEncoding()) ? new GZIPInputStream(in) : in;
    }

    /**
     * Opens the request with a body written by the caller instead of the form parameters; the
     * next getInputStream reads its reply.
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        connection = open(false);
        connection.setDoOutput(true);
        return connection.getOutputStream();
    }

    private HttpURLConnection open(boolean withForm) throws IOException {
        String url = host + (path == null ? "" : path);
        String query = encode(queryParams);
        // The "?" is added only when there are query parameters.
        HttpURLConnection c = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
        c.setRequestMethod(method);
        if (consumerKey != null) {
            // The URL is signed without its query. The query parameters enter the signature as
            // parameters instead.
            c.setRequestProperty("Authorization", authorization(url, withForm));
        }
        return c;
    }

    private String authorization(String url, boolean withForm) throws IOException {
        Map<String, String> oauth = new LinkedHashMap<>();
        oauth.put("oauth_consumer_key", consumerKey);
        oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        // Seconds since the epoch, as OAuth expects.
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_version", "1.0");

        List<String> pairs = new ArrayList<>();
        // A body written by the caller is not form data, so only query and OAuth parameters are
        // signed then.
        for (Map<String, String> params : withForm ? List.of(queryParams, formParams, oauth) : List.of(queryParams, oauth)) {
            params.forEach((k, v) -> pairs.add(percent(k) + "=" + percent(v)));
        }
        // The encoded "name=value" strings are sorted in natural String order.
        pairs.sort(null);
        String base = method.toUpperCase() + "&" + percent(url) + "&" + percent(String.join("&", pairs));
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The key is the encoded secret followed by "&" and an empty token secret. A null
            // secret gives the key "&".
            String key = percent(consumerSecret == null ? "" : consumerSecret) + "&";
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The signature is added only after signing, so it is never part of the base string.
            oauth.put("oauth_signature", Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not sign the request", e);
        }
        // Gives, for example: OAuth oauth_consumer_key="k", oauth_nonce="…", …,
        // oauth_signature="…".
        return "OAuth " + oauth.entrySet().stream()
                .map(e -> e.getKey() + "=\"" + percent(e.getValue()) + "\"")
                .collect(Collectors.joining(", "));
    }

    /**
     * Form encoding (a space becomes "+"), used for both the query string and the form body.
     */
    private static String encode(Map<String, String> params) {
        return params.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }

    private static String percent(String s) {
        // This turns URLEncoder's form encoding into RFC 3986 percent-encoding: "a b*~" becomes
        // "a+b*%7E" and then "a%20b%2A~".
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
