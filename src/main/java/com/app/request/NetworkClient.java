package com.app.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp.StethoInterceptor;
import com.squareup.okhttp.OkHttpClient;
import com.d.d.BuildConfigReader;
import com.d.d.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The low level implementation of sending web requests to the server and retrieve the result back
 *
 */
public class NetworkClient {
    /**
     * The main queue for volley handling
     */
    private RequestQueue mainQueue;

    /**
     * The bitmap queue for volley handling
     */
    private RequestQueue imageQueue;

    /**
     * The background queue for volley handling
     */
    private RequestQueue backgroundQueue;

    /**
     * The LruCache for storing the loaded bitmaps
     */
    private final LruCache<String, Bitmap> bitmapCache;

    /**
     * Configuration passed by the user to the network client by the user
     */
    private NetworkConfig config;

    /**
     * The bitmap config used when decoding downloaded images
     */
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;

    /**
     * The image cache adapter backed by the bitmap cache
     */
    private ImageLoader.ImageCache cacheAdapter;

    /**
     * The context for building the NetworkClient instance
     */
    private Context context;


    /**
     * The user agent passed to the form and multipart requests
     */
    private String userAgent;
    /**
     * Creates an instance of the NetworkClient
     * @param context the context of the client, this is used by the volley library certain android libraries
     *                to build the string queue and retrieving cache directory
     */
    public NetworkClient(Context context){
        // Without a config, no timeout, retry or backoff settings are applied, and the bitmap
        // cache uses the 4 MiB default. RequestDispatcher builds its clients through this
        // constructor.
        this(context, null);
    }
    /**
     * Creates an instance of the NetworkClient
     * @param context the context of the client, this is used by the volley library certain android libraries
     *                to build the string queue and retrieving cache directory
     * @param networkConfig the network configuration for sending request
     */
    public NetworkClient(Context context, NetworkConfig networkConfig){
        this.context = context;

        boolean isDebugMode = false;
        // A missing build-config field leaves release behaviour. A non-Boolean value would fail
        // the cast.
        if (BuildConfigReader.getBuildConfigField(this.context, BuildConfigReader.BUILD_TYPE_DEBUG) != null) {
            isDebugMode = (Boolean) BuildConfigReader.getBuildConfigField(this.context, BuildConfigReader.BUILD_TYPE_DEBUG);
        }

        LogUtils.debug("BuildConfig", "BuildConfig.DEBUG-" + isDebugMode);
        if (isDebugMode) {
            // Debug builds use an OkHttp-backed stack with an extra interceptor
            Stetho.initialize(Stetho.newInitializerBuilder(this.context)
                    .enableDumpapp(Stetho.defaultDumperPluginsProvider(this.context))
                    .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this.context)).build());
            // One client instance backs all three debug queues, so the entry added to it applies
            // to every queue.
            OkHttpClient okHttpClient = new OkHttpClient();

            okHttpClient.networkInterceptors().add(new StethoInterceptor());

            mainQueue = Volley.newRequestQueue(this.context, new OkHttpStack(okHttpClient));
            imageQueue = Volley.newRequestQueue(this.context, new OkHttpStack(okHttpClient));
            backgroundQueue = Volley.newRequestQueue(this.context, new OkHttpStack(okHttpClient));
        } else {
            // These are three independent queues. String requests and images share imageQueue,
            // while form, raw and object requests go to mainQueue or backgroundQueue.
            mainQueue = Volley.newRequestQueue(this.context);
            imageQueue = Volley.newRequestQueue(this.context);
            backgroundQueue = Volley.newRequestQueue(this.context);
        }

        this.config = networkConfig;
        int cacheSizeBytes;
        // A size of zero or less falls back to 4 MiB (4,194,304 bytes); LruCache rejects a maximum
        // size of zero.
        if (this.config == null || (cacheSizeBytes = config.getCacheSizeBytes()) <= 0) {
            cacheSizeBytes = 1024 * 1024 * 4;
        }
        bitmapCache = new LruCache<String, Bitmap>(cacheSizeBytes){
            protected int bitmapSize(String key, Bitmap bitmap){
                // Sizes are counted in bytes to match the byte-based maximum. A 1000x1000
                // ARGB_4444 bitmap has 2000 row bytes, 2,000,000 bytes in all, so two fit in 4 MiB
                // and a third evicts the oldest.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }
        };

        // Backed by the same bitmapCache as loadBitmap, so both share one memory budget.
        cacheAdapter = new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String key) {
                return bitmapCache.get(key);
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                bitmapCache.put(key, bitmap);
            }
        };
    }
    /**
     * Gets the queue which is used for loading images
     * @return an instance of the queue
     */
    protected RequestQueue getImageQueue(){
        return imageQueue;
    }

    /**
     * Creates a loader backed by the image queue and the bitmap cache
     * @return a newly created loader
     */
    public ImageLoader createImageLoader(){
        // Each call makes a new loader, but every loader shares imageQueue and the bitmap cache.
        return new ImageLoader(getImageQueue(), cacheAdapter);
    }
    /**
     * Loads a bitmap from the web or from a local file
     * @param url the url of the image to be downloaded from the web, or a local file path
     * @param listener the listener to be called should the request is successfully completed
     * @param errorListener the error listener where the client would notify the caller about the error that occurred during
     *                      the image loading
     */
    public void loadBitmap(final String url, final Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // Keyed by the exact url string, and a null url throws here. A hit calls the listener
        // synchronously on the caller's thread.
        final Bitmap bitmap = bitmapCache.get(url);
        if(bitmap == null) {
            // Any string starting with "http" is fetched from the network; everything else is read
            // as a local file path.
            if(url.startsWith("http")||url.startsWith("https")) {

                ImageRequest request = new ImageRequest(url,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                bitmapCache.put(url, response);

                                listener.onResponse(response);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, bitmapConfig, errorListener);

                // Without a config, the request keeps its default timeout, retry and backoff
                // settings.
                if (config != null)
                    request.setRetryPolicy(new DefaultRetryPolicy(config.getTimeoutMs(), // initial timeout
                                    config.getMaxRetries(), // maximum retries
                                    config.getBackoffMultiplier() // backoff multiplier
                                )
                    );
                imageQueue.add(request);
            }else{
                // Local files are decoded synchronously on the calling thread and sampled down
                // toward the screen size.
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image dimensions, which calculateInSampleSize
                // needs before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(url, options);

                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateInSampleSize(options, width,
                        height);

                // RGB_565 drops alpha and uses 2 bytes per pixel.
                options.inPreferredConfig=Bitmap.Config.RGB_565;
                options.inDither=true;
                options.inPurgeable = true;
                options.inInputShareable=true;
                Bitmap myBitmap = BitmapFactory.decodeFile(url, options);
                if(myBitmap != null){
                    bitmapCache.put(url, myBitmap);
                    listener.onResponse(myBitmap);
                }else{
                    // A file that cannot be decoded reaches the error listener with null, which
                    // RequestDispatcher maps to -12000 for images.
                    errorListener.onErrorResponse(null);
                }

            }
        }else{
            listener.onResponse(bitmap);
        }

    }

    /**
     * Returns the smaller of the rounded height and width ratios, at least 1. For a 4000x3000
     * image on a 1080x1920 screen, the ratios are 2 (3000/1920 = 1.56) and 4, giving 2.
     * BitmapFactory rounds the value down to a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A failed bounds decode leaves -1 dimensions, which skip this block and give 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = (int) Math.round((double) height / (double) reqHeight);
            final int widthRatio = (int) Math.round((double) width / (double) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Rounding gives 0 when one side is under half its target. A 1000x300 image against
        // 800x1920 gives ratios 0 and 1, so 0 is raised to 1.
        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }

        return inSampleSize;
    }


    /**
     * Sets the userAgent to be used in the json request
     * @param userAgent the userAgent to be used in the json and multipart request
     */
    public void setUserAgent(String userAgent){
        // Only FormRequest and MultipartRequest receive this value, captured when the request is
        // built. String, raw and object requests do not carry it.
        this.userAgent = userAgent;
    }
    /**
     * Adds a GET string request to the image queue of the network client.
     * @param url the url to the webservice, including the parameters
     * @param listener A listener which contains callback for the response
     * @param errorListener An error listener for errors
     */
    public void addStringRequest(String url, final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        listener.onResponse(response);
                    }
                },
                errorListener);

        if(config != null) {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    config.getTimeoutMs(), // initial timeout
                    config.getMaxRetries(), // maximum retries
                    config.getBackoffMultiplier() // backoff multiplier
                    )
            );
        }
        // String requests go to imageQueue, not mainQueue, so they wait alongside image downloads.
        imageQueue.add(stringRequest);
    }
    /**
     * Adds a raw POST request to the request queue of the network client. A raw request doesn't
     * automatically include certain headers and data in the header or body of a request, the user is
     * responsible for building the headers and body.
     * @param url the url to the webservice, including the parameters
     * @param requestBody the request's body that will be sent
     * @param headerParam the mapping of the header's key and data
     * @param listener A listener which contains callback for the response
     * @param errorListener An error listener for errors
     */
    public void addRawRequest(String url, final String requestBody,
                              final Map<String, String> headerParam,
                              Response.Listener<String> listener,
                              Response.ErrorListener errorListener,
                              ApiRequest apiRequest) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener,
                errorListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The caller's map is returned as is; a null map sends no extra headers.
                return headerParam == null ? new HashMap<String, String>() : headerParam;
            }

            @Override
            public String getBodyContentType() {
                // If header param is provided, use the Content-Type header param as the content type if valid
                if(headerParam != null && !headerParam.isEmpty()){
                    // The lookup is case-sensitive: only the exact key "Content-Type" overrides
                    // the default, and a blank value is ignored.
                    String contentType = headerParam.get("Content-Type");

                    if(contentType != null && !contentType.trim().isEmpty()){
                        return contentType;
                    }
                }

                return super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    // A null requestBody sends no body. Every Java platform must support UTF-8, so
                    // the catch only logs.
                    body = requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            requestBody, "utf-8");
                }
                return body;
            }
        };

        if(config != null) {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            config.getTimeoutMs(), // initial timeout
                            config.getMaxRetries(), // maximum retries
                            config.getBackoffMultiplier() // backoff multiplier
                    )
            );
        }

        LogUtils.verbose("Add Success", "Added queue");
        // Only type 4 uses backgroundQueue; type 2 and every other value use mainQueue. apiRequest
        // must not be null.
        switch (apiRequest.getConnectionType()) {
            case ApiRequest.CONNECTION_POST:
                mainQueue.add(stringRequest);
                break;
            case ApiRequest.CONNECTION_DELETE:
                backgroundQueue.add(stringRequest);
                break;
            default:
                mainQueue.add(stringRequest);
                break;
        }
    }
    /**
     * Adds a form POST request with headers for the Json call
     * @param url the url to the webservice, including the parameters
     * @param postParam the post parameters to send to the server
     * @param headerParam the mapping of the header's key and data
     * @param listener a listener which will be notified once the request is complete
     * @param errorListener the listener which will be notified when error occurs during the request
     */
    public void addJsonRequestWithHeaders(String url,
                                           Map<String, String> postParam,
                                           Map<String, String> headerParam,
                                           Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener, ApiRequest apiRequest) {
        FormRequest jsonRequest = new FormRequest(Request.Method.POST, url, postParam, headerParam, listener, errorListener, userAgent);

        if(config != null) {
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                            config.getTimeoutMs(), // initial timeout
                            config.getMaxRetries(), // maximum retries
                            config.getBackoffMultiplier() // backoff multiplier
                    )
            );
        }

        LogUtils.verbose("Add Success", "Added queue");
        switch (apiRequest.getConnectionType()) {
            case ApiRequest.CONNECTION_POST:
                mainQueue.add(jsonRequest);
                break;
            case ApiRequest.CONNECTION_DELETE:
                backgroundQueue.add(jsonRequest);
                break;
            default:
                mainQueue.add(jsonRequest);
                break;
        }
    }

    /**
     * Adds a form POST request for the Json call
     * @param url the url to the webservice, including the parameters
     * @param postParam the post parameters to send to the server
     * @param listener a listener which will be notified once the request is complete
     * @param errorListener the listener which will be notified when error occurs during the request
     */
    public void addJsonRequest(String url,
                                           Map<String, String> postParam,
                                           Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener, ApiRequest apiRequest) {
        FormRequest jsonRequest = new FormRequest(Request.Method.POST, url, postParam, listener, errorListener, userAgent);

        if(config != null) {
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                            config.getTimeoutMs(), // initial timeout
                            config.getMaxRetries(), // maximum retries
                            config.getBackoffMultiplier() // backoff multiplier
                    )
            );
        }

        LogUtils.verbose("Add Success", "Added queue");
        switch (apiRequest.getConnectionType()) {
            case ApiRequest.CONNECTION_POST:
                mainQueue.add(jsonRequest);
                break;
            case ApiRequest.CONNECTION_DELETE:
                backgroundQueue.add(jsonRequest);
                break;
            default:
                mainQueue.add(jsonRequest);
                break;
        }
    }

    public void addObjectRequest(String url,
                                           JSONObject postParam,
                                           Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener, ApiRequest apiRequest) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postParam, listener, errorListener);

        if(config != null) {
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                            config.getTimeoutMs(), // initial timeout
                            config.getMaxRetries(), // maximum retries
                            config.getBackoffMultiplier() // backoff multiplier
                    )
            );
        }

        LogUtils.verbose("Add Success", "Added queue");
        switch (apiRequest.getConnectionType()) {
            case ApiRequest.CONNECTION_POST:
                mainQueue.add(jsonRequest);
                break;
            case ApiRequest.CONNECTION_DELETE:
                backgroundQueue.add(jsonRequest);
                break;
            default:
                mainQueue.add(jsonRequest);
                break;
        }
    }

    /**
     * Adds a multipart json request to the request queue
     * @param url the url to the webservice, including the parameters
     * @param postParam the post parameters to send to the server
     * @param fileParams the file post parameters to send to the server. If this value is null or empty, it will default
     *                   to a {@link com.app.request.FormRequest} request
     * @param listener a listener which will be notified once the request is complete
     * @param errorListener the listener which will be notified when error occurs during the request
     */
    public void addMultipartRequest(String url,
                                           Map<String, String> postParam,
                                           Map<String, String> headerParam,
                                           Map<String, UploadPayload> fileParams,
                                           Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener, ApiRequest apiRequest) {
        FormRequest jsonRequest;
        // Multipart encoding is used only when at least one file is attached; otherwise the same
        // call becomes a plain form request.
        if(fileParams != null && fileParams.size() > 0) {
            jsonRequest = new MultipartRequest(
                                    Request.Method.POST, url, postParam, headerParam, fileParams,
                                    listener, errorListener, this.userAgent);
        } else {
            jsonRequest = new FormRequest(Request.Method.POST, url, postParam, headerParam, listener,
                                    errorListener, this.userAgent);
        }

        if(config != null) {
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                            config.getTimeoutMs(), // initial timeout
                            config.getMaxRetries(), // maximum retries
                            config.getBackoffMultiplier() // backoff multiplier
                    )
            );
        }

        LogUtils.verbose("Add Success", "Added queue");
        switch (apiRequest.getConnectionType()) {
            case ApiRequest.CONNECTION_POST:
                mainQueue.add(jsonRequest);
                break;
            case ApiRequest.CONNECTION_DELETE:
                backgroundQueue.add(jsonRequest);
                break;
            default:
                mainQueue.add(jsonRequest);
                break;
        }
    }

    public void addGetJsonRequest(String url,
                                           Map<String, String> postParam,
                                           Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener, ApiRequest apiRequest) {
        FormRequest jsonRequest = new FormRequest(Request.Method.GET, url, postParam, listener, errorListener, userAgent,true);

        if(config != null) {
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                            config.getTimeoutMs(), // initial timeout
                            config.getMaxRetries(), // maximum retries
                            config.getBackoffMultiplier() // backoff multiplier
                    )
            );
        }

        LogUtils.verbose("Add Success", "Added queue");
        switch (apiRequest.getConnectionType()) {
            case ApiRequest.CONNECTION_POST:
                mainQueue.add(jsonRequest);
                break;
            case ApiRequest.CONNECTION_DELETE:
                backgroundQueue.add(jsonRequest);
                break;
            default:
                mainQueue.add(jsonRequest);
                break;
        }
    }
}
