/*
 * Fetches a menu document from the fixed MENU_URL on a background thread and exposes its
 * menu_item_list array through index-based getters. startLoad drops the current items and posts
 * loadTask. loadTask retries the fetch and parse, keeps the parsed object and its item array, then
 * calls onLoaded on the UI thread. The getters read from that array and turn a missing or wrongly
 * typed field into null, or into 0 for the page type.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MenuDataLoader {
    public static final String TAG = "MenuDataLoader";
    public static final String MENU_URL =
            "http://app.example/static/menu.php?app_v=1.0.0&p=android";
    /**
     * menu_item_list names the array in the top-level object; the other keys are read from each
     * object inside that array.
     */
    public static final String MENU_ITEMS_KEY = "menu_item_list";
    public static final String SUBJECT_KEY = "subject";
    public static final String URL_KEY = "url";
    public static final String ICON_URL_KEY = "icon_url";
    public static final String IS_ENABLED_KEY = "is_enable";
    public static final String PAGE_TYPE_KEY = "page_type";
    private Handler handler;
    private MenuLoadListener listener;
    private Activity activity;
    private JSONObject data = null;
    private volatile boolean loading;
    /**
     * Null until a load yields an object that holds menu_item_list; hasData and getItemCount
     * depend on this field, not on data.
     */
    private JSONArray items = null;

    public MenuDataLoader(Activity activity, MenuLoadListener listener) {
        this.activity = activity;
        this.listener = listener;

        HandlerThread thread = new HandlerThread("MenuDataLoader");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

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
                // Every attempt refetches the fixed MENU_URL; with the counter check, at most four
                // fetches run before the task gives up.
                String stringData = fetchSafely(MENU_URL);
                if (!stringData.isEmpty()) {
                    newData = parseJson(stringData);
                }
            } while( newData==null && tried++<3 );

            // When every attempt fails, data keeps the previous response, because startLoad clears
            // only items. A response without menu_item_list leaves items null, so hasData stays
            // false.
            if (newData != null) {
                data = newData;
                try {
                    items = data.getJSONArray(MENU_ITEMS_KEY);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
            output = MenuDataLoader.fetchUrl(url);
        } catch (Exception e) {
            // Any error yields an empty string.
        }
        return output;
    }

    private JSONObject parseJson(String string) {
        JSONObject result = null;
        try {
            result = new JSONObject(string);
        } catch (Throwable e) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + string + "\"");
        }
        return result;
    }

    public int getItemCount() {
        // Returns 0 while no item array is loaded, so callers can loop up to getItemCount without
        // checking hasData first.
        return !hasData() ? 0 : items.length();
    }

    /**
     * Needs loaded items: with items null the call throws a NullPointerException, which is not
     * caught here. An out-of-range index, a non-object entry or a missing subject all yield null.
     */
    public String getSubject(int index) {
        String subject = null;
        try {
            Object object = items.get(index);
            if (object instanceof JSONObject) {
                subject = ((JSONObject) object).getString(SUBJECT_KEY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subject;
    }

    /**
     * Same lookup as getSubject, applied to the icon_url field; null when the entry or the field
     * is absent.
     */
    public String getIconUrl(int index) {
        String url = null;
        try {
            Object object = items.get(index);
            if (object instanceof JSONObject) {
                url = ((JSONObject) object).getString(ICON_URL_KEY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Ignored while a load is pending; otherwise items are cleared at once, so hasData is false
     * until the new load finishes.
     */
    public void startLoad() {
        if (!isLoading()) {
            items = null;
            loading = true;
            handler.post(loadTask);
        }
    }

    /**
     * Returns 0 when the entry or page_type is missing or not an integer, so a 0 cannot tell a
     * real type from a failed read.
     */
    public int getPageType(int index) {
        Integer pt = null;
        try {
            Object object = items.get(index);
            if (object instanceof JSONObject) {
                pt = ((JSONObject) object).getInt(PAGE_TYPE_KEY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pt==null ? 0 : pt;
    }

    public boolean hasData() {
        return items != null;
    }

    /**
     * Returns the url only when is_enable is true; a false flag, a missing flag or a missing url
     * all give null.
     */
    public String getUrl(int index) {
        String url = null;
        try {
            Object object = items.get(index);
            if (object instanceof JSONObject &&
                    ((JSONObject)object).getBoolean(IS_ENABLED_KEY)) {
                url = ((JSONObject)object).getString(URL_KEY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Called on the UI thread after each load, whether or not items were found.
     */
    public interface MenuLoadListener {
        void onLoaded();
    }
}
