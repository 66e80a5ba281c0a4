/*
 * Provides network settings through NetworkConfig. The base URL comes from a system property
 * override or else from the current environment. Timeout, retry count, backoff multiplier, cache
 * size and user agent are fixed values. The secret key is decoded from an int matrix chosen by
 * environment and then kept in a static field, so it is decoded at most once per process.
 */
package com.velrivan.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.d.c.MatrixDecoder;
import com.app.request.NetworkConfig;

public class AppConfig implements NetworkConfig {
    public static final String TAG = "SampleAppConfig";

    /**
     * Defaults to production until setEnvironment is called.
     */
    private Environment environment = Environment.PRODUCTION;

    /**
     * Static, so it is shared by every AppConfig instance. The first key decoded is kept for the
     * life of the process.
     */
    private static String cachedSecret;

    private String[] baseUrls = {
            "https://api2.sampleapp.example",
            "http://uat-api.sampleapp.example",
            "http://dev-api.sampleapp.example"
    };

    // Encoded secret key matrix, decoded by MatrixDecoder
    private final int[][] devKeys = {
            {0, 0, 0, 0},
            {0, 0, 0, 0}
    };

    /**
     * The UAT and production matrices are the same array as devKeys, so each environment decodes
     * the same key.
     */
    private final int[][] uatKeys = devKeys;
    private final int[][] prodKeys = devKeys;

    public AppConfig(Context context) {
    }

    private String decode(@NonNull final int[][] encodedKeysMatrix) {
        String md5Key = "";
        try {
            // A NullPointerException from the decoder is logged rather than thrown, and the method
            // then returns md5Key's initial value.
            md5Key = MatrixDecoder.decode(encodedKeysMatrix);
        } catch (NullPointerException e) {
            Log.e(TAG, (e.getMessage() != null) ? e.getMessage() : e.toString());
        }
        return md5Key;
    }

    /**
     * A base URL given as this Java system property replaces the environment's, so a run can point
     * the app at a server on this machine.
     */
    public static final String BASE_URL_PROPERTY = "velrivan.api.url";

    @Override
    public String getBaseUrl() {
        // The property is read on every call and wins over the environment whenever it is set.
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url != null) {
            return url;
        }
        switch (environment) {
            case PRODUCTION:
                url = baseUrls[0];
                break;
            case UAT:
                url = baseUrls[1];
                break;
            case DEVELOPMENT:
                url = baseUrls[2];
                break;
            // Any other environment value falls back to the production URL.
            default:
                url = baseUrls[0];
                break;
        }
        return url;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public int getTimeoutMs() {
        // 60000 ms is a 60-second timeout.
        return 60000;
    }

    @Override
    public int getMaxRetries() {
        return 3;
    }

    @Override
    public float getBackoffMultiplier() {
        return 1;
    }

    @Override
    public int getCacheSizeBytes() {
        return -1;
    }

    @Override
    public String getUserAgent() {
        return "";
    }

    public String getSecretKey() {
        String secretKey;
        // Once a key is cached, it is returned even after setEnvironment picks another
        // environment.
        if (cachedSecret != null) {
            secretKey = cachedSecret;
        } else {
            switch (environment) {
                case PRODUCTION:
                    secretKey = decode(prodKeys);
                    cachedSecret = secretKey;
                    break;
                case UAT:
                    secretKey = decode(uatKeys);
                    cachedSecret = secretKey;
                    break;
                case DEVELOPMENT:
                    secretKey = decode(devKeys);
                    cachedSecret = secretKey;
                    break;
                default:
                    secretKey = decode(prodKeys);
                    cachedSecret = secretKey;
                    break;
            }
        }
        return secretKey;
    }
}
