/*
 * Holds a process-wide singleton that links the app's configuration to its network stack. init
 * builds an AppConfig by reflection and creates a NetworkClient and a RequestDispatcher that share
 * that config. getConfig and getDelegate return null until init has run.
 */
package com.velrivan.config;

import android.content.Context;

import com.d.d.AppException;
import com.app.request.NetworkClient;
import com.app.request.RequestDispatcher;

import java.lang.reflect.InvocationTargetException;

public class AppManager {

    private final static String TAG = "AppManager";

    private static AppManager instance = null;

    protected Context context;
    protected AppConfig config;
    protected RequestDispatcher delegate;

    protected AppManager(){}

    public static AppManager getInstance() {
        // The instance is created lazily on first use.
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private void setup(Context context, Class<? extends AppConfig> config) throws AppException {
        this.context = context;
        try {
            // The config class must have a public constructor that takes a Context. If reflection
            // fails, the exception is printed and setup continues with whatever this.config held
            // before.
            this.config = config.getDeclaredConstructor(Context.class).newInstance(this.context);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // The client and the dispatcher are given the same config object, so both see one set of
        // network settings.
        NetworkClient client = new NetworkClient(context, this.config);
        delegate = new RequestDispatcher(context, client, this.config);
    }

    public void init(Context context) {
        try {
            // An AppException from setup is printed and not rethrown, so callers of init are never
            // told that setup failed.
            setup(context, AppConfig.class);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    public AppConfig getConfig() {
        return this.config;
    }

    public RequestDispatcher getDelegate() {
        return this.delegate;
    }
}
