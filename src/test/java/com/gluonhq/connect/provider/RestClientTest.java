/*
 * Exercises RestClient against an in-process JDK HttpServer that each test starts on a free port
 * and stops afterwards. The single handler records the last request's method, Authorization header
 * and decoded query and form parameters into fields that the tests then assert on. It answers
 * every path with a plain text body, except /missing, which gets a JSON error with status 404, and
 * /gzip, whose body is compressed. Asynchronous reads go through awaitDone, which watches the
 * observable's state and blocks until the read succeeds or fails.
 */
package com.gluonhq.connect.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.gluonhq.charm.glisten.FxTestSupport;
import com.gluonhq.connect.ConnectState;
import com.gluonhq.connect.GluonObservableObject;
import com.gluonhq.connect.source.RestDataSource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RestClientTest {

    private HttpServer server;
    private String host;
    // what the last request carried
    private String method;
    private String authorization;
    /**
     * Overwritten wholesale on each request because decode clears the map before filling it, so a
     * test only ever sees the latest request's parameters.
     */
    private final Map<String, String> query = new TreeMap<>();
    private final Map<String, String> form = new TreeMap<>();

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 asks the OS for any free port, and host is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        host = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges;
        // failingEndpointEndsFailed already stops it once before this runs.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // The raw query is taken so that decode does the percent-decoding itself, the same way as
        // for the form body.
        decode(exchange.getRequestURI().getRawQuery(), query);
        // The body is read fully even for GET, where it is empty and so leaves form empty.
        decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        String path = exchange.getRequestURI().getPath();
        byte[] body = (path.equals("/missing") ? "{\"message\":\"no such thing\"}" : "hello from " + path).getBytes(StandardCharsets.UTF_8);
        if (path.equals("/gzip")) {
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        // A length of 0 selects chunked transfer, since the compressed size of the gzip body is
        // not known before it is written.
        exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, 0);
        // Closing the GZIP wrapper writes its trailer and closes the exchange's stream, which ends
        // the response.
        try (OutputStream out = path.equals("/gzip") ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void decode(String encoded, Map<String, String> into) {
        into.clear();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                // A limit of 2 splits only at the first '=', so "a=b=c" gives key "a" and value
                // "b=c".
                String[] kv = pair.split("=", 2);
                into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Starts the read and adds the state listener within one FX-thread task, then waits up to 10
     * seconds for SUCCEEDED or FAILED; a timeout throws and fails the test.
     */
    private static <T> GluonObservableObject<T> awaitDone(Supplier<GluonObservableObject<T>> start) throws Exception {
        CompletableFuture<ConnectState> done = new CompletableFuture<>();
        GluonObservableObject<T> observable = FxTestSupport.call(() -> {
            GluonObservableObject<T> o = start.get();
            o.stateProperty().addListener((obs, ov, nv) -> {
                if (nv == ConnectState.SUCCEEDED || nv == ConnectState.FAILED) {
                    done.complete(nv);
                }
            });
            return o;
        });
        done.get(10, TimeUnit.SECONDS);
        return observable;
    }

    @Test
    void readsObjectIntoObservable() throws Exception {
        ObjectDataReader<String> reader = RestClient.create().method("POST").host(host).path("/greeting")
                .formParam("name", "x").createObjectDataReader(String.class);
        GluonObservableObject<String> observable = awaitDone(() -> DataProvider.retrieveObject(reader));
        assertEquals(ConnectState.SUCCEEDED, observable.getState());
        assertEquals("hello from /greeting", observable.get());
        assertEquals("POST", method);
    }

    @Test
    void failingEndpointEndsFailed() throws Exception {
        // With the server stopped nothing listens on the port, so the connection is refused.
        server.stop(0);
        ObjectDataReader<String> reader = RestClient.create().host(host).path("/greeting").createObjectDataReader(String.class);
        GluonObservableObject<String> observable = awaitDone(() -> DataProvider.retrieveObject(reader));
        assertEquals(ConnectState.FAILED, observable.getState());
        // Compares the exact class, so a subclass of ConnectException would not pass.
        assertEquals(ConnectException.class, observable.getException().getClass());
        assertNull(observable.get());
    }

    @Test
    void restDataSourceGivesErrorBodyAndResponseCode() throws Exception {
        RestDataSource source = RestClient.create().host(host).path("/missing").createRestDataSource();
        // Even with a 404 status, the error body is readable through getInputStream.
        try (InputStream in = source.getInputStream()) {
            assertEquals("{\"message\":\"no such thing\"}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(404, source.getResponseCode());
        assertEquals("GET", method);
        assertNull(authorization);
    }

    @Test
    void queryAndFormParametersArriveDecoded() throws Exception {
        // Mixes a space, the separators & and =, a plus, a non-ASCII letter, / ~ * and a bare %,
        // so any missing or doubled escaping changes the decoded value.
        String odd = "a b&c=d+é/~*%";
        RestDataSource source = RestClient.create().method("POST").host(host).path("/echo")
                .queryParam("q", odd).formParam("f", odd).formParam("g", "").createRestDataSource();
        // The reply is not needed; opening the stream sends the request, so the handler fills
        // query and form.
        source.getInputStream().close();
        assertEquals(Map.of("q", odd), query);
        // The empty "g" checks that a parameter with an empty value still arrives as "g=".
        assertEquals(Map.of("f", odd, "g", ""), form);
    }

    @Test
    void signatureMatchesTheOneTheServerRecomputes() throws Exception {
        RestClient.create().method("POST").host(host).path("/signed")
                .queryParam("accept-encoding", "gzip").formParam("identifier", "a b&c")
                .consumerKey("key 1").consumerSecret("s&cret").createRestDataSource().getInputStream().close();
        assertNotNull(authorization);
        Map<String, String> oauth = new TreeMap<>();
        // Parses a header of the form OAuth k="v", k="v": quotes are stripped and each value is
        // percent-decoded.
        for (String part : authorization.substring("OAuth ".length()).split(",\\s*")) {
            String[] kv = part.split("=", 2);
            oauth.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), StandardCharsets.UTF_8));
        }
        assertEquals("key 1", oauth.get("oauth_consumer_key"));
        // The signature is removed because it is computed over all the other parameters.
        String signature = oauth.remove("oauth_signature");
        List<String> pairs = new ArrayList<>();
        // Rebuilds the OAuth 1.0 HMAC-SHA1 base string: each query, form and oauth parameter is
        // encoded as k=v, the pairs are sorted, and then the method, the encoded URL and the
        // encoded pair string are joined with &.
        for (Map<String, String> params : List.of(query, form, oauth)) {
            params.forEach((k, v) -> pairs.add(enc(k) + "=" + enc(v)));
        }
        // A null comparator sorts the encoded pair strings in natural order.
        pairs.sort(null);
        String base = "POST&" + enc(host + "/signed") + "&" + enc(String.join("&", pairs));
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the encoded consumer secret plus '&', with an empty token secret after it,
        // e.g. "s%26cret&".
        mac.init(new SecretKeySpec((enc("s&cret") + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))), signature);
    }

    private static String enc(String s) {
        // URLEncoder does form encoding, and it has already turned a literal '+' into %2B, so the
        // replacements touch only spaces, '*' and '~'. They turn the output into RFC 3986
        // encoding: "a b*~" becomes "a%20b%2A~".
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    @Test
    void gzipReplyIsUnpacked() throws Exception {
        ObjectDataReader<String> reader = RestClient.create().host(host).path("/gzip").createObjectDataReader(String.class);
        // readObject runs on this thread, so no awaitDone is needed; the client has to unpack the
        // body according to its Content-Encoding header.
        assertEquals("hello from /gzip", reader.readObject());
    }
}
