/*
 * Fetches text from a URL on a background thread, parses it as a JSON object and notifies a
 * listener on the UI thread when the attempt ends. startLoad clears the old data, marks the loader
 * busy and posts loadTask. loadTask retries fetchSafely and parseJson, keeps any parsed object and
 * calls onLoaded. The loading flag gates both startLoad and updateUrl, so the URL cannot change
 * while a load is queued or running.
 */
package com.velrivan.loader;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

@Deprecated
public class JsonDataLoader {
    public static final String TAG = "JavaDataLoader";
    private Handler handler;
    private String url;
    private LoadListener listener;
    private Activity activity;
    private JSONObject data = null;
    private volatile boolean loading;

    public JsonDataLoader(Activity activity, LoadListener listener, final String url) {
        this.activity = activity;
        this.listener = listener;
        this.url = url;

        // Each instance runs its own looper thread, so posted loads run one after another off the
        // UI thread.
        HandlerThread thread = new HandlerThread("JavaDataLoader");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Returns the body with a newline after every line, or empty text for any status other than
     * 200; I/O errors propagate to the caller.
     */
    public static String fetchUrl(String fileUrl) throws IOException {
        String output = "";
        URL url = new URL(fileUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String disposition = conn.getHeaderField("Content-Disposition");
            String contentType = conn.getContentType();
            int contentLength = conn.getContentLength();
            System.out.println("Content-Type = " + contentType);
            System.out.println("Content-Disposition = " + disposition);
            System.out.println("Content-Length = " + contentLength);
            InputStream inputStream = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }

            inputStream.close();
            output = stringBuilder.toString();
            if( output==null ) {
                output = "";
            }

        } else {
            Log.e(TAG, "Server replied HTTP code: " + responseCode);
        }
        conn.disconnect();
        return output;
    }

    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            loading = true;
            JSONObject newData = null;
            int tried = 0;
            // Retries up to three more times until something could be parsed.
            do {
                // The counter passes the check at 0, 1 and 2 and fails at 3, so a URL whose body
                // never parses is fetched four times in all.
                String stringData = fetchSafely(url);
                if (!stringData.isEmpty()) {
                    newData = parseJson(stringData);
                }
            } while( newData==null && tried++<3 );

            // If every attempt fails, data stays null from startLoad, yet onLoaded still fires, so
            // listeners must check hasData.
            if (newData != null) {
                data = newData;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }
            });
            loading = false;
        }
    };

    private String fetchSafely(String url) {
        String output = "";
        try {
            output = JsonDataLoader.fetchUrl(url);
        } catch (Exception e) {
            // Any error yields an empty string.
        }
        return output;
    }

    /**
     * A null result sends the retry loop round again; the parsed object is logged on success and
     * the raw failing text on failure.
     */
    private JSONObject parseJson(String string) {
        JSONObject result = null;
        try {
            result = new JSONObject(string);
            Log.d(TAG, result.toString());
        } catch (Throwable e) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + string + "\"");
        }
        return result;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * While a load is pending, the URL is left unchanged and false is returned; otherwise the new
     * URL applies to the next startLoad.
     */
    public boolean updateUrl(String newUrl) {
        if (isLoading()) {
            return false;
        }
        url = newUrl;
        return true;
    }

    /**
     * Setting loading here, before the post, makes a second call that arrives before loadTask
     * starts return false as well.
     */
    public boolean startLoad() {
        boolean result = false;
        if (!isLoading()) {
            data = null;
            loading = true;
            handler.post(loadTask);
            result = true;
        }
        return result;
    }

    public boolean hasData() {
        return data != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public interface LoadListener {
        void onLoaded();
    }
}
