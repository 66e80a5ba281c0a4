/*
 * Robolectric tests that run the request dispatcher against two loopback servers: the API stub
 * from Loopback, and a plain HTTP server that serves a small PNG and a reply that arrives too
 * late. setUp builds a fresh dispatcher with a 500 ms timeout and no retries for each test. Every
 * callback lands in one Recorder whose call count only grows, so each step waits for the next
 * total before asserting. The tests cover signed form, multipart and GET sends, query building,
 * the response cache, string and image loads, filters, removed listeners and the error codes.
 */
package com.app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

import com.d.d.AppException;
import com.d.d.StringUtils;
import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.sun.net.httpserver.HttpServer;
import com.velrivan.Loopback;
import com.velrivan.news.request.NewsListRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {

    /** Records what the dispatcher hands back. */
    static class Recorder implements ResultCallback {
        int calls;
        /**
         * Starts at 1 rather than 0, so an asserted 0 can only come from a real callback.
         */
        int code = 1;
        String text;
        Bitmap bitmap;

        public void onRequestResult(int resultCode, ApiRequest request) { calls++; code = resultCode; }
        public void onBitmapResult(int resultCode, Bitmap result, ImageView target) { calls++; code = resultCode; bitmap = result; }
        public void onStringResult(int resultCode, String result) { calls++; code = resultCode; text = result; }
    }

    /** A plain request, not signed: its fields go out as a JSON body. */
    public static class PageRequest extends ApiRequest {
        private int recordCount = 2;
        /**
         * Stays -1 until a reply is mapped in, so reading 0 shows the server's status was applied.
         */
        private int status = -1;

        PageRequest(ResultCallback listener) {
            super(listener, "/News/getNewsList", CONNECTION_POST);
        }

        @Override
        public List<JsonMapping> getJsonMapping() {
            List<JsonMapping> list = super.getJsonMapping();
            try {
                list.add(MappingFactory.createField(this, "record_count", "recordCount", int.class).setLevel(1));
                list.add(MappingFactory.createField(this, "status", "status", int.class));
            } catch (AppException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }

        public int getRecordCount() { return recordCount; }
        public void setRecordCount(int recordCount) { this.recordCount = recordCount; }
        public int getStatus() { return status; }
        public void setStatus(int status) { this.status = status; }
    }

    /** A news page sent as multipart: a file part, and a keyword in Chinese in its signed param. */
    public static class KeywordNewsRequest extends NewsListRequest {
        /**
         * Non-ASCII text, so the status 0 asserted for this request shows the keyword survives
         * signing and the multipart body.
         */
        private String keyword = "舞蹈";

        KeywordNewsRequest(ResultCallback listener) {
            super(listener);
        }

        @Override
        public List<JsonMapping> getJsonMapping() {
            List<JsonMapping> list = super.getJsonMapping();
            try {
                list.add(MappingFactory.createField(this, "keyword", "keyword", String.class).setLevel(1));
            } catch (AppException e) {
                throw new IllegalStateException(e);
            }
            return list;
        }

        @Override
        protected HashMap<String, UploadPayload> getByteData() {
            HashMap<String, UploadPayload> files = new HashMap<>();
            files.put("photo", new UploadPayload("photo.png", png(), "image/png"));
            return files;
        }

        public String getKeyword() { return keyword; }
        public void setKeyword(String keyword) { this.keyword = keyword; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private HttpServer files;
    private RequestDispatcher dispatcher;
    private final Recorder recorder = new Recorder();

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is 4 by 3, which is why the loads later assert width 4 and height 3.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private NetworkConfig config(String baseUrl) {
        return new NetworkConfig() {
            public String getBaseUrl() { return baseUrl; }
            // With 500 ms and no retries, the /slow reply, which comes after 1500 ms, times out on
            // its only try.
            public int getTimeoutMs() { return 500; }
            public int getMaxRetries() { return 0; }
            public float getBackoffMultiplier() { return 1; }
            public int getCacheSizeBytes() { return 0; }
            public String getUserAgent() { return "test"; }
        };
    }

    @Before
    public void setUp() throws Exception {
        server = Loopback.startServer("1.0");
        NetworkConfig config = config(server.url());
        dispatcher = new RequestDispatcher(context, new NetworkClient(context, config), config);
        // Port 0 takes any free port, and filesUrl reads the real port back.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/image.png", exchange -> {
            byte[] body = png();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        files.createContext("/slow", exchange -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            // -1 means the reply has no body, and the headers go out only after the sleep.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        files.start();
    }

    @After
    public void tearDown() {
        server.stop();
        files.stop(0);
    }

    private String filesUrl(String path) {
        return "http://127.0.0.1:" + files.getAddress().getPort() + path;
    }

    private NewsListRequest newsPage(int count) {
        NewsListRequest request = new NewsListRequest(recorder);
        request.setRecordOffset(0);
        request.setRecordCount(count);
        return request;
    }

    private void await(int calls) {
        // calls adds up across a whole test, so each step waits for one more than the step before.
        Loopback.waitFor(() -> recorder.calls >= calls);
    }

    @Test
    public void dispatchSendsSignedFormsMultipartAndGets() throws Exception {
        NewsListRequest form = newsPage(3);
        dispatcher.dispatch(form);
        await(1);
        assertEquals(0, recorder.code);
        assertEquals(3, form.getNewsList().size());

        KeywordNewsRequest multipart = new KeywordNewsRequest(recorder);
        multipart.setRecordCount(4);
        dispatcher.dispatch(multipart);
        await(2);
        assertEquals(0, multipart.getStatus());
        assertEquals(4, multipart.getNewsList().size());

        NewsListRequest forged = new NewsListRequest(recorder) {
            @Override
            protected HashMap<String, String> getPostData() throws AppException {
                HashMap<String, String> post = super.getPostData();
                // Replaces the signature with the hash of an unrelated string, so the stub must
                // answer with its bad-signature status and message.
                post.put("cs", StringUtils.hash("forged"));
                return post;
            }
        };
        dispatcher.dispatch(forged);
        await(3);
        assertEquals(ApiServer.STATUS_BAD_SIGNATURE, forged.getStatus());
        assertEquals("签名错误", forged.getMessage());

        NewsListRequest get = newsPage(5);
        get.setConnectionType(6);
        dispatcher.dispatch(get);
        await(4);
        assertEquals(5, get.getNewsList().size());
        assertEquals(0, get.getStatus());
    }

    @Test
    public void getQueryJoinsThePairsOfEveryParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("param", "{\"record_offset\":0,\"record_count\":1}");
        params.put("extra", "{\"tab\":\"hot\"}");
        params.put("page", "2");
        // JSON object values are spread into their own pairs, while a plain value like page stays
        // as it is. Sets are compared because HashMap order is not fixed.
        String url = new FormRequest(0, "http://127.0.0.1/News/getNewsList", params, null, null, "test", true).getUrl();
        String query = url.substring(url.indexOf('?') + 1);
        assertEquals(new HashSet<>(Arrays.asList("record_offset=0", "record_count=1", "tab=hot", "page=2")),
                new HashSet<>(Arrays.asList(query.split("&"))));

        // With 1 as the first argument, the pairs go into the body, each followed by &, so a
        // single pair gives page=2&.
        FormRequest post = new FormRequest(1, "http://127.0.0.1/News/getNewsList", Collections.singletonMap("page", "2"), null, null);
        assertEquals("page=2&", new String(post.getBody()));
    }

    @Test
    public void cachedGetRepliesStayWithTheirOwnQuery() throws Exception {
        PageRequest first = new PageRequest(recorder);
        // Both requests set enabled, so record_offset is the only difference between them.
        first.enabled = true;
        first.setParams(new HashMap<>(Collections.singletonMap("record_offset", "0")));
        dispatcher.sendGet(first);
        await(1);
        assertEquals(0, first.getStatus());

        server.stop();
        PageRequest second = new PageRequest(recorder);
        second.enabled = true;
        second.setParams(new HashMap<>(Collections.singletonMap("record_offset", "1")));
        dispatcher.sendGet(second);
        await(2);
        // The server is down and the offset differs, so the expected -13 shows the cached reply
        // for offset 0 is not reused.
        assertEquals(-13, recorder.code);
    }

    @Test
    public void cachedReplyReachesTheListenerWhenTheServerIsGone() throws Exception {
        PageRequest fresh = new PageRequest(recorder);
        dispatcher.sendJson(fresh);
        await(1);
        assertEquals(0, fresh.getStatus());

        // This send with true stores the reply, so the next identical request is answered from it
        // after the server stops.
        dispatcher.sendRequest(new PageRequest(recorder), true);
        await(2);
        server.stop();
        PageRequest offline = new PageRequest(recorder);
        dispatcher.sendRequest(offline, true);
        await(3);
        assertEquals(0, recorder.code);
        assertEquals(0, offline.getStatus());

        PageRequest uncached = new PageRequest(recorder);
        // Only the record count differs, yet the request misses the cache and gets -13, so the
        // count takes part in the cache lookup.
        uncached.setRecordCount(9);
        dispatcher.sendRequest(uncached, true);
        await(4);
        assertEquals(-13, recorder.code);
    }

    @Test
    public void stringPostFetchAndImages() throws Exception {
        dispatcher.sendStringPost(new PageRequest(recorder));
        await(1);
        assertEquals(0, recorder.code);

        // Fetched as raw text, so the check is made on the body string rather than on mapped
        // fields.
        dispatcher.fetchString(server.url() + "/Config/getAppConfig", recorder);
        await(2);
        assertTrue(recorder.text.contains("compatible_version"));

        dispatcher.loadImage(filesUrl("/image.png"), recorder, null);
        await(3);
        assertEquals(4, recorder.bitmap.getWidth());

        File file = new File(context.getCacheDir(), "local.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        // No await follows, so calls can reach 4 here only if the local file's callback runs
        // before loadImage returns.
        dispatcher.loadImage(file.getPath(), recorder, null);
        assertEquals(4, recorder.calls);
        assertEquals(3, recorder.bitmap.getHeight());
    }

    @Test
    public void filtersAndRemovedListenersSilenceResults() throws Exception {
        NewsListRequest skipped = newsPage(1);
        boolean[] consulted = new boolean[1];
        // The lambda returns true, the value of the assignment. With this filter the reply is
        // still mapped into the request, but the recorder is never called.
        dispatcher.setFilters(Collections.singletonList(request -> consulted[0] = true));
        dispatcher.dispatch(skipped);
        Loopback.waitFor(() -> consulted[0]);
        assertEquals(0, recorder.calls);
        assertEquals(1, skipped.getNewsList().size());

        dispatcher.setFilters(Collections.emptyList());
        NewsListRequest removed = newsPage(2);
        dispatcher.dispatch(removed);
        // Removed right after dispatch, so the request still fills in while the listener gets
        // nothing.
        dispatcher.removeListener(recorder);
        Loopback.waitFor(() -> removed.getReturnCode() == 0 && removed.getNewsList().size() == 2);
        assertEquals(0, recorder.calls);
    }

    @Test
    public void errorCodesForNoConnectionTimeoutAndHttpStatus() throws Exception {
        NewsListRequest missing = new NewsListRequest(recorder);
        missing.setApiPath("/News/noSuchList");
        dispatcher.dispatch(missing);
        await(1);
        // The stub has no such path, and the code reported for it is -13404.
        assertEquals(-13404, recorder.code);

        NewsListRequest slow = newsPage(1);
        // Points the request at the file server, so the 1500 ms /slow reply runs past the 500 ms
        // timeout and gives -12.
        slow.setDomainName(filesUrl(""));
        slow.setApiPath("/slow");
        dispatcher.dispatch(slow);
        await(2);
        assertEquals(-12, recorder.code);

        // With the server gone no connection can be made, which gives -13.
        server.stop();
        dispatcher.dispatch(newsPage(1));
        await(3);
        assertEquals(-13, recorder.code);
    }

    @Test
    public void responseCacheSavesReplacesAndLoads() {
        ResponseCache cache = new ResponseCache(context);
        // Held open across the saves to show they do not close a database that was already handed
        // out.
        SQLiteDatabase held = cache.getReadableDatabase();
        assertNull(cache.loadResponse("/a", "{}"));
        // Returns 1 both for an insert and for a replacement of the row with the same path and
        // param.
        assertEquals(1, cache.saveResponse("/a", "{}", "first"));
        assertEquals(1, cache.saveResponse("/a", "{}", "second"));
        assertEquals("second", cache.loadResponse("/a", "{}"));
        // Rows are keyed on param as well as path, so another param misses.
        assertNull(cache.loadResponse("/a", "{\"x\":1}"));
        // A null param saves nothing and returns 0.
        assertEquals(0, cache.saveResponse("/a", null, "third"));
        assertTrue(held.isOpen());
    }
}
