/*
 * Runs ApiRequestTask against a JDK HttpServer on a free loopback port. The server has three
 * endpoints: one records the posted form and Cookie header and answers with JSON, one waits 1.5 s
 * before an empty reply, and one replies with no body. newTask sends all three task callbacks into
 * the events list. run executes the task on the thread pool, waits for it, then idles the main
 * looper so the callbacks posted there have run before the asserts. The tests check form encoding,
 * the cookie, the timeout path and the empty-body path.
 */
package com.galmebex.ccstore.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiRequestTaskTest {

    private HttpServer server;
    private String base;
    /**
     * volatile because the server's pool threads write these and the test thread reads them.
     */
    private volatile String postedForm;
    private volatile String postedCookie;
    /**
     * The callbacks run when the test thread idles the main looper, so a plain list is enough.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built afterwards from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps the sleeping Slow handler from holding up other exchanges.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/dcstore/Score", exchange -> {
            postedForm = read(exchange.getRequestBody());
            postedCookie = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] body = "{\"status\":200,\"score\":\"4.5\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/dcstore/Slow", exchange -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/dcstore/Empty", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/dcstore/";
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // The loop ends at end of stream, where read returns -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toString("UTF-8");
    }

    /** The app's ScoreParams (package-private in com.galmebex.ccstore). */
    private static ApiRequestTask.ParamsProvider scoreParams(String bookId) throws Exception {
        // Reflection is needed because ScoreParams is package-private in another package.
        Constructor<?> c = Class.forName("com.galmebex.ccstore.ScoreParams").getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return (ApiRequestTask.ParamsProvider) c.newInstance(bookId);
    }

    private ApiRequestTask newTask(ApiRequestTask.ParamsProvider params) {
        ApiRequestTask task = new ApiRequestTask(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication(), params);
        task.responseListener = content -> events.add("response:" + content);
        task.timeoutCallback = () -> events.add("timeout");
        task.noDataListener = () -> events.add("nodata");
        return task;
    }

    private void run(ApiRequestTask task, String endpoint) throws Exception {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, base + endpoint);
        // get waits for the background part; if it hangs, get throws a TimeoutException after 10 s
        // and the test fails.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scoreRequestPostsFormWithCookieAndDeliversBody() throws Exception {
        ApiRequestTask task = newTask(scoreParams("b 1&2")).setRequestType("0");
        task.cookie = "um2=abc123";
        run(task, "Score");

        // Worked example: the id "b 1&2" is form-encoded, so the space becomes + and & becomes
        // %26, after the type=2 that ScoreParams supplies.
        assertEquals("type=2&id=b+1%262", postedForm);
        assertTrue(postedCookie, postedCookie.contains("um2=abc123"));
        assertEquals(1, events.size());
        // Exactly one event: the body's single line is delivered with a newline after it.
        assertEquals("response:{\"status\":200,\"score\":\"4.5\"}\n", events.get(0));
    }

    @Test
    public void nullValueIsPostedEmptyAndNoCookieWithoutSession() throws Exception {
        ApiRequestTask task = newTask(scoreParams(null));
        run(task, "Score");

        assertEquals("type=2&id=", postedForm);
        // With no cookie set on the task, no Cookie header is sent at all.
        assertNull(postedCookie);
    }

    @Test
    public void slowServerGoesToTimeoutCallback() throws Exception {
        ApiRequestTask task = newTask(scoreParams("1"));
        // 200 ms is far below the handler's 1500 ms sleep, so the read times out.
        task.readTimeout = 200;
        run(task, "Slow");

        // Only the timeout callback fires: neither a response nor no-data is reported.
        assertEquals("[timeout]", events.toString());
    }

    @Test
    public void emptyBodyGoesToNoDataListener() throws Exception {
        ApiRequestTask task = newTask(scoreParams("1"));
        run(task, "Empty");

        // A 200 reply without a body goes only to the no-data listener.
        assertEquals("[nodata]", events.toString());
    }
}
