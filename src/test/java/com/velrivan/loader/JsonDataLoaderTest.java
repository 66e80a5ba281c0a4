/*
 * Serves two paths from a JDK HttpServer on a free loopback port: one returns a small JSON object
 * and the other answers 500. These check JsonDataLoader's load, its callback and its retries. A
 * second test starts the local API server through Loopback and points the HTTP proxy properties at
 * it, so that server answers MenuDataLoader's request.
 */
package com.velrivan.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import apistub.ApiServer;

import com.sun.net.httpserver.HttpServer;
import com.velrivan.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class JsonDataLoaderTest {
    private HttpServer server;
    /**
     * Counts requests to the failing path. It is atomic because the handler runs on the server's
     * threads while the test reads it.
     */
    private final AtomicInteger brokenHits = new AtomicInteger();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Raised by each loader callback; Loopback.waitFor polls it while running the main looper.
     */
    private int loaded;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, and url reads the bound port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/menu.json", exchange -> {
            byte[] body = "{\"subject\": \"Hello World\",\n \"items\": [1, 2]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/broken.json", exchange -> {
            brokenHits.incrementAndGet();
            // Status 500 with a length of -1 sends no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void loadsJsonAndRetriesThreeTimesBeforeGivingUp() {
        JsonDataLoader loader = new JsonDataLoader(activity, () -> loaded++, url("/menu.json"));
        assertTrue(loader.startLoad());
        Loopback.waitFor(() -> loaded == 1);
        assertTrue(loader.hasData());
        assertEquals(2, loader.getData().optJSONArray("items").length());
        assertEquals("Hello World", loader.getData().optString("subject"));

        // After the failed load the callback still runs, and hasData turns false. The path saw 4
        // requests: the first try plus three retries.
        assertTrue(loader.updateUrl(url("/broken.json")));
        loader.startLoad();
        Loopback.waitFor(() -> loaded == 2);
        assertFalse(loader.hasData());
        assertEquals(4, brokenHits.get());
    }

    @Test
    public void menuComesFromItsHostThroughTheProxySettings() throws Exception {
        ApiServer api = Loopback.startServer("1.0");
        // The proxy host and port send plain HTTP requests through the local API server, whatever
        // host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(URI.create(api.url()).getPort()));
        try {
            MenuDataLoader menu = new MenuDataLoader(activity, () -> loaded++);
            menu.startLoad();
            Loopback.waitFor(() -> loaded == 1);
            assertEquals(4, menu.getItemCount());
            assertEquals("首页", menu.getSubject(0));
            assertEquals("新闻", menu.getSubject(2));
            assertEquals("https://www.sampleapp.example/dance-competition", menu.getUrl(1));
            assertEquals(2, menu.getPageType(2));
            assertNull(menu.getUrl(3));
        } finally {
            // Cleared and stopped in finally so that later tests neither use the proxy nor reach a
            // stopped server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            api.stop();
        }
    }
}
