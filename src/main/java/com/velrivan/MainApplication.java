/*
 * Application entry point: it attaches a base context wrapped through LocaleWrapper with the
 * Simplified Chinese locale and installs multidex. On create it initialises Realm and the
 * AppManager singleton, then passes the PRODUCTION environment to the shared config.
 */
package com.velrivan;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.velrivan.config.AppManager;
import com.velrivan.config.Environment;

import io.realm.Realm;

import java.util.Locale;

/**
 * 程序入口调度
 * 
 */
public class MainApplication extends MultiDexApplication {
    /**
     * 当前的环境
     */
    private Environment environment = Environment.PRODUCTION;

    public Environment getEnvironment() {
        return this.environment;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base, Locale.SIMPLIFIED_CHINESE));
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Realm.init runs before AppManager is set up and before any request, because
        // BaseResponse.getPostData calls Realm.getDefaultInstance, which fails without it.
        super.onCreate();
        // 初始化realm
        Realm.init(this);

        // 初始化ApplicationContext
        AppManager.getInstance().init(this.getApplicationContext());
        // 配置默认环境版本
        AppManager.getInstance().getConfig().setEnvironment(this.environment);
    }
}
