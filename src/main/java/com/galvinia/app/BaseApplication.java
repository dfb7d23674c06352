package com.galvinia.app;

import android.app.Application;

/**
 * Keeps the running application so that code without a Context (DataManager, interceptors, the
 * push handler) can reach it.
 */
public class BaseApplication extends Application {

    private static BaseApplication sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
    }

    public static BaseApplication getApp() {
        return sApp;
    }
}
