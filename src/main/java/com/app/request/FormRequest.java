/*
 * Sends form parameters with Volley and parses the response body into a JSONObject for the
 * listener. Each constructor chain ends in one that calls the Volley super constructor with a null
 * request body string: non-POST calls put the params into the URL query, while getBody
 * form-encodes the same stored params whenever they are non-empty. Every request carries a
 * User-Agent header, and the constructor that takes headers adds the caller's extra headers after
 * it. Bad charset or JSON in a reply comes back as a ParseError, which Volley passes to the error
 * listener.
 */
package com.app.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import com.d.d.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormRequest extends JsonRequest<JSONObject> {

    /**
     * Charset used to encode the URL query parameters.
     **/
    private static final String ENCODING = "UTF-8";

    /**
     * Created non-null, so getHeaders returns this map unless a subclass sets it to null.
     */
    protected Map<String, String> headers = new HashMap<String, String>();

    /**
     * Kept so that getBody can encode the same params that may already be in the URL.
     */
    protected Map<String, String> params;

    public FormRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // The params go on as given: the constructor that takes headers puts them into the URL
        // for GET and into the body for POST.
        this(method, url, params, listener, errorListener, DeviceInfo.getUserAgent());
    }

    /**
     * Delegates with a null header map, so only User-Agent is sent.
     */
    public FormRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, String userAgent) {
        this(method, url, params, null, listener, errorListener, userAgent);
    }

    /**
     * Creates a new form request.
     *
     * @param method
     *            the HTTP method
     * @param url
     *            URL to fetch the JSON at
     * @param listener
     *            Listener to receive the JSON response
     * @param errorListener
     *            Error listener
     */
    public FormRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, String userAgent, boolean nestedQuery) {
        // Only GET gets a query here, and it is built by encodeNestedParams: a JSON object value
        // gives its fields, any other value is sent as it is under its own key.
        super(method, appendGetQuery(method, url, params), null, listener, errorListener);
        // Only User-Agent is set here; this constructor takes no extra headers.
        headers.put("User-Agent", userAgent);
        // Stored as given, so getBody encodes the raw outer values and not their nested JSON
        // fields.
        this.params = params;
    }

    public FormRequest(int method, String url, Map<String, String> params, Map<String, String> header,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String userAgent) {
        // Here every method except POST, including PUT and DELETE, gets the params in its URL.
        super(method, appendQuery(method, url, params), null, listener, errorListener);
        // Put before putAll, so a "User-Agent" entry in header replaces this value.
        headers.put("User-Agent", userAgent);
        if (header != null) {
            headers.putAll(header);
        }
        this.params = params;
    }

    /**
     * For example, a url of "/api/list?x=1" with params {k="v w"} returns "/api/list?x=1&k=v+w",
     * and with no '?' in the url it returns "/api/list?k=v+w".
     */
    private static String appendQuery(int method, String url, Map<String, String> params) {
        if (method == Request.Method.POST) {
            return url;
        }
        // Stays null for a null or empty map, and then the url is returned unchanged.
        String paramsEncoding = null;
        if (params != null && params.size() > 0) {
            paramsEncoding = encodeParams(params, ENCODING);
        }

        if (paramsEncoding != null) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            if (url.indexOf("?") >= 0) {// url has part query
                urlBuilder.append("&");
            } else {// url not has part query
                urlBuilder.append("?");
            }
            urlBuilder.append(paramsEncoding);
            return urlBuilder.toString();
        }
        return url;
    }

    /**
     * Pairs are joined with '&' and none trails: size is the count minus one, so the last entry
     * adds no separator. {a="1", b="2"} gives "a=1&b=2" in map order.
     */
    private static String encodeParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            int size = params.size() - 1;
            int index = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                if (index < size) {
                    encodedParams.append('&');
                }
                index++;
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // URLEncoder throws this checked exception only for an unknown charset name; here it
            // becomes unchecked.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Stricter than appendQuery: only GET gains a query, and POST, PUT and every other method keep
     * the url as given.
     */
    private static String appendGetQuery(int method, String url, Map<String, String> params) {
        if (method == Method.POST) {
            return url;
        }
        if (method != Method.GET) {
            return url;
        }
        String paramsEncoding = null;
        if (params != null && params.size() > 0) {
            // Each outer value is expanded into its JSON fields here.
            paramsEncoding = encodeNestedParams(params, ENCODING);
        }

        if (paramsEncoding != null) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(url);
            if (url.indexOf("?") >= 0) {// url has part query
                urlBuilder.append("&");
            } else {// url not has part query
                urlBuilder.append("?");
            }
            urlBuilder.append(paramsEncoding);
            return urlBuilder.toString();
        }
        return url;
    }

    /**
     * Each outer value is parsed as a JSON object, and its fields become the query pairs; the
     * outer key itself is not sent. Example: {param="{\"id\":\"7\",\"q\":\"a b\"}"} gives
     * "id=7&q=a+b", with no fixed field order. A value that is not a JSON object, such as a plain
     * param copied by getGetData, gives the pair of its own key and value.
     */
    private static String encodeNestedParams(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            int size = params.size() - 1;
            int index = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                HashMap<String, String> map = null;
                try {
                    map = parseJsonParams(entry.getValue());
                } catch (JSONException e) {
                    map = new HashMap<String, String>();
                    map.put(entry.getKey(), entry.getValue());
                }
                int msize = map.size() - 1;
                int mindex = 0;
                for (Map.Entry<String, String> mEntry : map.entrySet()) {
                    encodedParams.append(URLEncoder.encode(mEntry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(mEntry.getValue(), paramsEncoding));
                    // Separates pairs that come from the same outer value.
                    if (mindex < msize) {
                        encodedParams.append('&');
                    }
                    mindex++;
                }
                // Separates the pairs of one outer value from those of the next.
                if (index < size) {
                    encodedParams.append('&');
                }
                index++;
            }
            String paramsStr = encodedParams.toString();
            return paramsStr;
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Unlike encodeParams, each pair ends with '&', so {a="1", b="2"} gives the bytes of
     * "a=1&b=2&". The string is converted to bytes in the same charset that was used to escape it.
     */
    private byte[] encodeBody(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            String paramsStr = encodedParams.toString();
            return paramsStr.getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Throws JSONException when str is not a JSON object or a field cannot be read with getString,
     * and encodeNestedParams then falls back to the raw value.
     */
    private static HashMap<String, String> parseJsonParams(String str) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jsonObj = new JSONObject(str);
        Iterator<String> iterator = jsonObj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, jsonObj.getString(key));
        }
        return map;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;
        JSONObject jsonObject = null;
        try {
            // Decodes the raw bytes with the charset named in the response headers before JSON
            // parsing.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            jsonObject = new JSONObject(jsonString);

            // The cache entry is built from the response's HTTP cache headers.
            return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // Matches the form encoding that encodeBody produces.
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    @Override
    public byte[] getBody() {
        // A null body means Volley sends no payload, so a request with no params has no body.
        return (params == null || params.size() == 0) ? null : encodeBody(params, getParamsEncoding());
    }

}
