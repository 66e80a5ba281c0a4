package com.app.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.d.d.AppException;
import com.d.d.LogUtils;
import com.d.d.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Request dispatcher that simplifies the calling of webService and handle the result callback
 */
public class RequestDispatcher{
    /**
     * Log tag
     */
    private static final String TAG = RequestDispatcher.class.getSimpleName();

    /**
     * Stores the configuration of the network
     */
    private NetworkConfig config;
    private Context context;

    /**
     * The network client for sending request
     */
    private NetworkClient client;

    /**
     * Keep the track of the result callback listener that are not yet received the result
     */
    private Set<Object> pendingListeners;

    /**
     * A list of filter to intercept requests
     */
    private List<RequestFilter> filters = new ArrayList<RequestFilter>();

    /**
     * Constructor for the RequestDispatcher
     * @param networkClient the network client for sending request, if not specified, a new instance will be created
     * @param networkConfig the network configuration for sending request
     */
    public RequestDispatcher(Context context, NetworkClient networkClient, NetworkConfig networkConfig) {
        // The config must not be null, because every client creation reads its user agent. A null
        // networkClient is allowed; one is then built with the stored context on the first
        // request.
        this.config = networkConfig;
        client = networkClient;
        if (client != null){
            client.setUserAgent(config.getUserAgent());
        }
        // Each add, remove and contains call is synchronized on the set. Being a set, it stores a
        // listener shared by several requests once, so one removal silences it for all of them.
        pendingListeners = Collections.synchronizedSet(new HashSet<>());
        this.context = context;
    }

    /**
     * Constructor for the RequestDispatcher<br />
     * This constructor would internally pass in null to the NetworkClient parameter which will instantiate
     * the NetworkClient for you.
     * @param networkConfig the network configuration for sending request
     */
    public RequestDispatcher(Context context, NetworkConfig networkConfig) {
        // No client is built here, so getClient returns null until the first request or image load
        // creates one.
        this(context, null, networkConfig);
    }

    public NetworkClient getClient() {
        return client;
    }

    /**
     * Gives the base Url which is used for the requests
     * @return the base Url which is used for the requests
     */
    public String getBaseUrl(){
        return config.getBaseUrl();
    }

    /**
     * After this, notifyListener drops results for this listener. Requests already queued still
     * run and still update their ApiRequest.
     */
    public void removeListener(final ResultCallback listener){
        pendingListeners.remove(listener);
    }
    /**
     * Fetches an image given its Url, when it's successfully fetched,
     * {@link ResultCallback#onBitmapResult(int, android.graphics.Bitmap, android.widget.ImageView)} function
     * will be called.
     * @param context the context of the application, maybe the activity
     * @param url the url to retrieve the image, in the form of full url
     * @param resultCallback the result callback, {@link ResultCallback#onBitmapResult(int, android.graphics.Bitmap, android.widget.ImageView)} function
     *                       will be called when the bitmap has been successfully retrieved
     * @param target the imageview to receive the response image
     */
    public void loadImage(Context context, final String url, final ResultCallback resultCallback, final ImageView target){
        // The context argument is used only if no client exists yet. An existing client keeps the
        // context it was built with.
        if(client == null){
            client = new NetworkClient(context);
            client.setUserAgent(config.getUserAgent());
        }

        client.loadBitmap(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Bitmap callbacks are not gated by pendingListeners. Success still unregisters
                // the listener, so it also stops getting results of API requests it was waiting
                // on. The error path leaves it registered.
                removeIfRegistered(resultCallback);
                resultCallback.onBitmapResult(0, bitmap, target);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With type 1, a null error gives -12000 and a response value of 404 gives -12404.
                int errorCode = toErrorCode(error, 1);
                resultCallback.onBitmapResult(errorCode, null, target);
            }
        });
    }

    /**
     * Builds the url of a request.
     * @param request the request to build the url from
     * @return a full url
     */
    private String getApiUrl(ApiRequest request){
        // A request-specific domain overrides the configured base URL; an empty domain falls back
        // to it.
        String baseUrl = request.getDomainName();
        if(StringUtils.isEmpty(baseUrl)){
            baseUrl = config.getBaseUrl();
        }

        // Plain concatenation with no separator added: base "B/" and path "p" give "B/p", so
        // exactly one side must carry the slash.
        return baseUrl + request.getApiPath();
    }

    private int toErrorCode(VolleyError error, int connectionType ){
        // Every branch below overwrites this value.
        int errorCode = -12000;
        if(error == null){
            // Types 2 and 7 give -13000 and types 1, 5 and 6 give -12000. Any other type gives 0,
            // the same value callers treat as success.
            switch (connectionType){
                case 2:
                case 7:
                    errorCode = -13000;
                    break;
                case 1:
                case 5:
                case 6:
                    errorCode = -12000;
                    break;
                default:
                    errorCode = 0;
                    break;
            }
        }else if(error.networkResponse == null){
            // No network response was received, so the code depends on the error type

            if(error instanceof ParseError){
                // These fixed codes do not depend on connectionType.
                errorCode = -1402;
            }else if(error instanceof NetworkError){
                errorCode = -13;
            }else if(error instanceof TimeoutError){
                errorCode = -12;
            }else{
                errorCode = -4;
            }
        }else{
            // The HTTP status code is subtracted from the base code
            switch (connectionType){
                case 1:
                case 6:
                    errorCode = -12000 - error.networkResponse.statusCode;
                    break;
                case 2:
                case 7:
                default:
                    errorCode = -13000 - error.networkResponse.statusCode;
            }
        }

        return errorCode;
    }

    /**
     * Sets the request filters to intercept requests
     * @param filters the request filters
     */
    public void setFilters(List<RequestFilter> filters){
        // The list is kept by reference, so later changes to it affect dispatching. A null list
        // makes applyFilters throw.
        this.filters = filters;
    }

    /**
     * Apply the filters to the request and check if there's any filter that would skip the request callback
     * @param request the request that has been sent and returned
     * @return true if there's any filter that would skip the callback
     */
    private boolean applyFilters(ApiRequest request){
        // Order matters: the first filter that returns true wins and later filters are not
        // consulted. An empty list never skips.
        for (RequestFilter filter : filters) {
            if(filter.shouldSkip(request)){
                return true;
            }
        }

        return false;
    }

    /**
     * Dispatches a request, as a GET request for connection type 6 and as a POST request otherwise
     *
     * @param request the request to send
     * @throws AppException
     */

    public void dispatch(ApiRequest request) throws AppException {
        // Only type 6 goes out as GET; every other type, including 2 and 4, is sent by sendPost.
        // sendRequest and sendStringPost are reached only by direct calls.
        switch (request.getConnectionType()) {
            case ApiRequest.CONNECTION_HEAD:
                sendGet(request);
                break;
            default:
                sendPost(request);
        }
    }

    /**
     * Sends the request as a JSON object request
     * @param request the request to send
     * @param useCache whether the response is saved to and read back from the database
     * @throws AppException
     */
    public void sendRequest(final ApiRequest request, final boolean useCache) throws AppException {
        if(client == null) {
            client = new NetworkClient(context);
            client.setUserAgent(config.getUserAgent());
        }

        final String url = getApiUrl(request);
        // Registered before sending because notifyListener delivers only to listeners in this set.
        // Nothing here removes it after delivery.
        pendingListeners.add(request.getListener());

        LogUtils.verbose(TAG, "Url: "+url);
        JSONObject json = new JSONObject();
        request.populateJsonAtLevel(json, 1);
        // This logs the post parameter, not the JSON body built above.
        LogUtils.verbose(TAG, "Json: " + request.getPostData().get(request.getParamKeyName()));

        client.addObjectRequest(url, json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.verbose(TAG, "Received JSON: " + request.getApiPath() + ", Response: " + response.toString());
                try {
                    // Parsing happens before the filters so they can inspect the populated
                    // request. A skipping filter leaves the return code unset, writes no cache and
                    // notifies nobody.
                    request.parseJsonAtLevel(response, 0);
                    if(!applyFilters(request)){
                        request.setReturnCode(0);
                        if(useCache) {
                            LogUtils.verbose(TAG, "save Response to database");
                            // Cached under the request URL plus all the post data, the same
                            // key loadFromCache reads. Only responses that passed the filters are
                            // stored.
                            ResponseCache.getInstance(context).saveResponse(url, request.getPostData().toString(), response.toString());
                        }
                        notifyListener(request);
                    }
                } catch (AppException ae) {
                    // With caching on, a cache hit notifies with code 0 and suppresses the parse
                    // error.
                    if(!useCache||!loadFromCache(request)) {
                        ae.log();
                        request.setReturnCode(ae.getCode());
                        request.setDescription(ae.toString());
                        notifyListener(request);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.verbose(TAG, "Response Error : " + error.toString());
                // The cache is tried before the filters, so a cached result reaches the listener
                // even when a filter would have skipped the error.
                if(!useCache||!loadFromCache(request)) {
                    if (!applyFilters(request)) {
                        // Connection type 2 is always used here, whatever the request's own type,
                        // so failures map onto the -13000 base.
                        int errorCode = toErrorCode(error, 2);
                        request.setReturnCode(errorCode);
                        request.setDescription(error.toString());
                        notifyListener(request);
                    }
                }
            }
        }, request);
    }
    /**
     * Fetches a string response. When the string response has been received,
     * {@link com.app.request.ResultCallback#onStringResult(int, String)} function will be called.
     * @param url The url to be fetched.
     * @param listener The result callback listener
     */
    public void fetchString(String url, final ResultCallback listener) {
        if (client == null) {
            client = new NetworkClient(context);
            client.setUserAgent(config.getUserAgent());
        }
        client.addStringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // This method never adds the listener to pendingListeners, but success removes it,
                // cutting it off from any pending API results.
                removeIfRegistered(listener);
                listener.onStringResult(0, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.verbose("On re Error", "no connection, Error : " + error.toString());
                // Type 5 maps a null error to -12000 but a response value to the -13000 base.
                int errorCode = toErrorCode(error, 5);
                listener.onStringResult(errorCode, null);

            }
        });
    }

    /**
     * Fetches an image given its Url, when it's successfully fetched,
     * {@link com.app.request.ResultCallback#onBitmapResult(int, android.graphics.Bitmap, android.widget.ImageView)} function
     * will be called.
     * @param url the url to retrieve the image, in the form of full url
     * @param listener the result callback, {@link com.app.request.ResultCallback#onBitmapResult(int, android.graphics.Bitmap, android.widget.ImageView)} function
     *                       will be called when the bitmap has been successfully retrieved
     * @param target The imageview to set
     */
    public void loadImage(final String url, final ResultCallback listener, final ImageView target){
        if(client == null){
            client = new NetworkClient(context);
            client.setUserAgent(config.getUserAgent());
        }

        client.loadBitmap(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                removeIfRegistered(listener);
                listener.onBitmapResult(0, bitmap, target);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int errorCode = toErrorCode(error, 1);

                listener.onBitmapResult(errorCode, null, target);
            }
        });
    }

    /**
     * Removes a {@link com.app.request.ResultCallback} if it's still registered
     * @param listener
     */
    public void removeIfRegistered(ResultCallback listener){
        if(pendingListeners.contains(listener)){
            removeListener(listener);
        }
    }

    /**
     * Same flow as sendRequest, except that request.enabled switches caching and the body is sent
     * as form or multipart data.
     */
    public void sendPost(final ApiRequest request) throws AppException {
        if (client == null) {
            client = new NetworkClient(context);
            client.setUserAgent(config.getUserAgent());
        }

        final String url = getApiUrl(request);
        pendingListeners.add(request.getListener());

        LogUtils.verbose(TAG, "Url: "+url);

        LogUtils.verbose(TAG, "Json: "+request.getPostData().get(request.getParamKeyName()));
        client.addMultipartRequest(url, request.getPostData(), request.getHeaderParam(), request.getByteData(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.verbose(TAG, "Received JSON: " + request.getApiPath() + ", Response: " + response.toString());
                try {
                    request.parseJsonAtLevel(response, 0);
                    if(!applyFilters(request)){
                        request.setReturnCode(0);
                        if(request.enabled) {
                            LogUtils.verbose(TAG, "save Response to database");
                            ResponseCache.getInstance(context).saveResponse(url, request.getPostData().toString(), response.toString());
                        }
                        notifyListener(request);
                    }
                } catch (AppException ae) {
                    if(!request.enabled||!loadFromCache(request)) {
                        ae.log();
                        request.setReturnCode(ae.getCode());
                        request.setDescription(ae.toString());
                        notifyListener(request);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.verbose(TAG, "Response Error : " + error.toString());
                if(!request.enabled||!loadFromCache(request)) {
                    if (!applyFilters(request)) {
                        int errorCode = toErrorCode(error, 2);
                        request.setReturnCode(errorCode);
                        request.setDescription(error.toString());
                        notifyListener(request);
                    }
                }
            }
        }, request);
    }

    /**
     * Same flow as sendPost, but the parameters come from getGetData.
     */
    public void sendGet(final ApiRequest request) throws AppException {
        if(client == null) {
            client = new NetworkClient(context);
            client.setUserAgent(config.getUserAgent());
        }

        final String url = getApiUrl(request);
        pendingListeners.add(request.getListener());

        LogUtils.verbose(TAG, "Url: "+url);

        LogUtils.verbose(TAG, "Json: " + request.getGetData().get(request.getParamKeyName()));
        client.addGetJsonRequest(url, request.getGetData(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtils.verbose(TAG, "Received JSON: " + request.getApiPath() + ", Response: " + response.toString());
                try {
                    request.parseJsonAtLevel(response, 0);
                    if(!applyFilters(request)){
                        request.setReturnCode(0);
                        if(request.enabled) {
                            LogUtils.verbose(TAG, "save Response to database");
                            // The key holds the URL and every param of getPostData, which
                            // copies the same params as getGetData, so loadFromCache finds it.
                            ResponseCache.getInstance(context).saveResponse(url, request.getPostData().toString(), response.toString());
                        }
                        notifyListener(request);
                    }
                } catch (AppException ae) {
                    if(!request.enabled||!loadFromCache(request)) {
                        ae.log();
                        request.setReturnCode(ae.getCode());
                        request.setDescription(ae.toString());
                        notifyListener(request);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.verbose(TAG, "Response Error : " + error.toString());
                if(!request.enabled||!loadFromCache(request)) {
                    if (!applyFilters(request)) {
                        int errorCode = toErrorCode(error, 2);
                        request.setReturnCode(errorCode);
                        request.setDescription(error.toString());
                        notifyListener(request);
                    }
                }
            }
        }, request);
    }
    /**
     * Posts the request's JSON, or its post parameter when the JSON is empty, as a raw string body.
     * {@link com.app.request.ResultCallback#onRequestResult(int, ApiRequest)} function will be called.
     * @param request The request to be sent.
     */
    public void sendStringPost(final ApiRequest request) throws AppException {
        if(client == null) {
            client = new NetworkClient(context);
            client.setUserAgent(config.getUserAgent());
        }

        final String url = getApiUrl(request);
        pendingListeners.add(request.getListener());

        LogUtils.verbose(TAG, "Url: "+url);
        JSONObject json = new JSONObject();
        request.populateJsonAtLevel(json, 1);
        String requestString = json.toString();
        // An empty JSON object falls back to the post parameter. If that is absent, the body is
        // null.
        if (json.length() == 0) { // json.length() returns number of key-value pair
            requestString = request.getPostData().get(request.getParamKeyName());
        }

        LogUtils.verbose(TAG, "Json: "+requestString);
        client.addRawRequest(url, requestString,request.getHeaderParam(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String reqName = request.getClass().getSimpleName(); // for logging purposes
                LogUtils.verbose(TAG, reqName + " request successfully sent");
                try {
                    // The raw response is never parsed into the request, so a successful listener
                    // sees only the return code.
                    if(!applyFilters(request)){
                        request.setReturnCode(0);
                        if(request.enabled) {
                            LogUtils.verbose(TAG, "save Response to database");
                            // The raw string is cached as is. loadFromCache parses it as JSON, so
                            // a non-JSON body cached here always counts as a miss.
                            ResponseCache.getInstance(context).saveResponse(url, request.getPostData().toString(), response);
                        }
                        notifyListener(request);
                    }
                } catch (AppException ae) {
                    if(!request.enabled || !loadFromCache(request)) {
                        ae.log();
                        request.setReturnCode(ae.getCode());
                        request.setDescription(ae.toString());
                        notifyListener(request);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.verbose(TAG, "Response Error : " + error.toString());
                if(!request.enabled||!loadFromCache(request)) {
                    if (!applyFilters(request)) {
                        int errorCode = toErrorCode(error, 2);
                        request.setReturnCode(errorCode);
                        request.setDescription(error.toString());
                        notifyListener(request);
                    }
                }
            }
        }, request);
    }
    /**
     * Sends a json request
     * @param request the request to send
     * @throws AppException
     */
    public void sendJson(ApiRequest request) throws AppException {
        // Never reads or writes the response cache.
        sendRequest(request, false);
    }

    /**
     * Loads a previously saved response from the database and notifies the listener with it.
     * @param request the request to load the response for
     * @return true if loaded from cache successfully.
     */
    private boolean loadFromCache(final ApiRequest request){
        boolean hasCache = false;
        LogUtils.verbose(TAG, "Error occur: Read Response from database");
        try{
            // Any exception, including a JSON parse failure or an AppException from populateJson,
            // is treated as a miss and returns false.
            String response = ResponseCache.getInstance(context).loadResponse(getApiUrl(request), request.getPostData().toString());
            if (response!=null) {
                hasCache = true;
                request.parseJsonAtLevel(new JSONObject(response),0);
                // A cache hit reports 0, so the listener cannot tell it from a fresh response.
                request.setReturnCode(0);
                // Returns true even when the listener is no longer registered and nothing is
                // delivered.
                notifyListener(request);
            } else {
                hasCache = false;
            }
        }catch( Exception e){
            hasCache = false;
        }
        return hasCache;
    }


    /**
     * Internal helper method for sending the callback to the result callback listener
     * @param request the request which is used for sending the request which the result is belong to
     */
    public void notifyListener(ApiRequest request) {
        // Delivery does not unregister the listener; it keeps receiving results until removed.
        if (pendingListeners.contains(request.getListener())) {
            request.getListener().onRequestResult(request.getReturnCode(), request);
        }
    }
}
