/*
 * Stands in for the app's backends, all on one local server: the store API ("…/<prefix>/<Name>" on every
 * host spelling), the member/login service, push registration, the ad API, the Lambda public-key function,
 * the web login pages and the image hosts. The hosts file of the build maps every host name to 127.0.0.1.
 * HTTPS on 127.0.0.1:443, HTTP on 127.0.0.1:80 (-Dstub.httpsPort / -Dstub.httpPort); routes on the last path
 * segment. Own process:  java -cp "target/classes:target/stub-lib/*" stubserver.StubServer
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

public final class StubServer {
    public static final int HTTPS_PORT = Integer.getInteger("stub.httpsPort", 443);
    public static final int HTTP_PORT = Integer.getInteger("stub.httpPort", 80);
    static final String KEYSTORE = System.getProperty("stub.keystore", "target/tls/server.p12");
    static final char[] PASS = System.getProperty("stub.keystorePassword", "changeit").toCharArray();
    static final String DATA = System.getProperty("stub.data", "stubs/data");

    private static HttpsServer https;
    private static HttpServer http;
    private static Store store;
    private static Members members;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server pid " + ProcessHandle.current().pid() + " on https://127.0.0.1:" + HTTPS_PORT
                + " and http://127.0.0.1:" + HTTP_PORT + ", data " + DATA);
    }

    /**
     * For tests: reuse a stub server that answers on 127.0.0.1 with this build's certificate (this or another JVM),
     * else start one here. A server with another certificate (another build's test JVM) is waited out for a minute.
     */
    public static synchronized String ensureRunning() throws Exception {
        String trust = System.getProperty("javax.net.ssl.trustStore");
        String mine = trust == null ? null
                : fingerprint(trust, System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray());
        for (int i = 0; i < 600; i++) {
            String ping = ping();
            if (ping == null) {
                try {
                    start();
                    return "started in-process";
                } catch (BindException e) {
                    ping = "starting elsewhere"; // another JVM won the race: ask again
                }
            }
            if (ping.startsWith("stub-server ") && (mine == null || ping.endsWith(mine))) return "reused " + ping;
            if (!ping.startsWith("stub-server ") && !ping.equals("starting elsewhere")) {
                throw new IllegalStateException("127.0.0.1:" + HTTP_PORT + " is not the stub server: " + ping);
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("the running stub server uses another certificate than " + trust + ": stop it");
    }

    /** Body of http://127.0.0.1:HTTP_PORT/__ping, or null if nothing listens there. */
    static String ping() throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + "/__ping")
                .openConnection(Proxy.NO_PROXY);
        c.setConnectTimeout(1000);
        c.setReadTimeout(2000);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (ConnectException e) {
            return null;
        } catch (IOException e) {
            return "not the stub server: " + e;
        }
    }

    /** For tests that change the seeded data: the server (in-process, or another JVM's through __reset) reads stubs/data again. */
    public static synchronized void reset() throws Exception {
        if (https == null) {
            new URL("http://127.0.0.1:" + HTTP_PORT + "/__reset").openConnection(Proxy.NO_PROXY).getInputStream().close();
            return;
        }
        store = new Store(DATA);
        members = new Members(DATA, store);
    }

    public static synchronized void start() throws Exception {
        if (https != null) return;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, PASS);
        }
        // explicit SunJSSE: inside Robolectric the default provider may be Conscrypt
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        warmUpSunJsse(ssl);
        String fp = fingerprint(KEYSTORE, PASS);
        store = new Store(DATA);
        members = new Members(DATA, store);

        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer p;
        try {
            p = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
        } catch (IOException e) {
            s.stop(0);
            throw e;
        }
        for (HttpServer srv : new HttpServer[] {s, p}) {
            srv.createContext("/", ex -> handle(ex, fp));
            srv.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            srv.start();
        }
        https = s;
        http = p;
    }

    /**
     * SunJSSE's static tables ask the first provider for EC parameters; Conscrypt (Robolectric's ConscryptMode.ON)
     * throws on some curves and the handshake would hang. Let SunJSSE initialise once with Conscrypt out of the way.
     */
    private static void warmUpSunJsse(SSLContext ssl) {
        Provider[] all = Security.getProviders();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().equals("Conscrypt")) {
                Security.removeProvider("Conscrypt");
                try {
                    ssl.createSSLEngine();
                } finally {
                    Security.insertProviderAt(all[i], i + 1);
                }
                return;
            }
        }
        ssl.createSSLEngine();
    }

    /** One request: query, url-encoded or multipart fields in {@code f}, file parts in {@code files}. */
    static final class Req {
        String route;
        String method;
        String host;
        String path;
        Map<String, String> f = new LinkedHashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> cookies = new HashMap<>();
        /** the account of the um2 session cookie, if any */
        String session;

        String get(String k) {
            String v = f.get(k);
            return v == null ? "" : v.trim();
        }
    }

    /** An answer: status code, content type and bytes; Set-Cookie when not null. */
    static final class Res {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String setCookie;

        static Res json(JSONObject j) {
            Res r = new Res();
            r.body = j.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res html(String title, String text) {
            Res r = new Res();
            r.type = "text/html; charset=utf-8";
            r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private static void handle(HttpExchange ex, String fingerprint) throws IOException {
        try {
            Req q = new Req();
            q.path = ex.getRequestURI().getPath();
            String trimmed = q.path.trim();
            q.route = trimmed.substring(trimmed.lastIndexOf('/') + 1).trim();
            q.method = ex.getRequestMethod();
            q.host = ex.getRequestHeaders().getFirst("Host");
            form(ex.getRequestURI().getRawQuery(), q.f);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String kv : cookie.split(";")) {
                    int i = kv.indexOf('=');
                    if (i > 0) q.cookies.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim().replace("\"", ""));
                }
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.contains("multipart/form-data")) {
                multipart(body, ctype.substring(ctype.indexOf("boundary=") + 9).trim(), q);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8).trim(), q.f);
            }
            Res res;
            if (q.route.equals("__ping") || q.route.equals("__reset")) {
                if (q.route.equals("__reset")) reset();
                res = new Res();
                res.type = "text/plain";
                res.body = ("stub-server " + fingerprint).getBytes(StandardCharsets.UTF_8);
            } else {
                q.session = members.sessions.get(q.cookies.getOrDefault("um2", ""));
                res = members.answer(q);
                if (res == null) res = store.answer(q);
                if (res == null) res = other(q);
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            if (res.setCookie != null) ex.getResponseHeaders().set("Set-Cookie", res.setCookie);
            ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(res.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Images (image suffixes, /img/ paths, image hosts, static maps), pages, and 404 for the rest. */
    private static Res other(Req q) throws IOException {
        String r = q.route.toLowerCase();
        Res res = new Res();
        if (r.endsWith(".png") || r.endsWith(".jpg") || r.endsWith(".jpeg") || r.endsWith(".gif")
                || q.path.contains("/img/") || r.equals("staticmap") || r.equals("images")
                || q.host != null && (q.host.startsWith("img.") || q.host.startsWith("encrypted-tbn"))) {
            res.type = "image/png";
            // Every image request gets a generated 8 x 12 PNG of one colour, whatever picture or
            // map was asked for, unlike the real image hosts and static map service, which send
            // the requested image. The colour comes from the low 24 bits of the path's hash with
            // full alpha, so the same path always gets the same colour and different paths usually
            // differ.
            res.body = png(8, 12, 0xFF000000 | (q.path.hashCode() & 0xFFFFFF));
        } else if (r.endsWith(".html") || r.endsWith(".jsp") || r.endsWith(".do")) {
            // Any .html, .jsp or .do route gets a placeholder page whose title is the route and
            // whose text lists the received fields, unlike the real web pages, which send their
            // own content.
            return Res.html(q.route, "Page " + q.route + (q.f.isEmpty() ? "" : " " + q.f));
        } else {
            res.code = 404;
            res.type = "text/plain";
            res.body = ("no route " + q.route).getBytes(StandardCharsets.UTF_8);
        }
        return res;
    }

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    /** Some clients send values without URL-encoding them: keep such a value as it came. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Lenient multipart parser: the app's MultipartPostTask URL-encodes its text values (its boundary ends in
     * "c8763"); the other uploaders send raw UTF-8.
     */
    static void multipart(byte[] body, String boundary, Req q) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        boolean encoded = boundary.endsWith("c8763");
        for (String part : all.split(java.util.regex.Pattern.quote("--" + boundary))) {
            if (part.startsWith("--")) part = part.substring(2);
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                q.files.put(name.group(1), bytes);
            } else {
                String v = new String(bytes, StandardCharsets.UTF_8);
                q.f.put(name.group(1), encoded ? decode(v) : v);
            }
        }
    }

    static String fingerprint(String keystore, char[] pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        byte[] d = MessageDigest.getInstance("SHA-256").digest(ks.getCertificate("stub").getEncoded());
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** A w x h PNG of one colour (ARGB). */
    static byte[] png(int w, int h, int argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(argb >> 16 & 0xFF);
                raw.write(argb >> 8 & 0xFF);
                raw.write(argb & 0xFF);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[] {8, 2, 0, 0, 0});
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
