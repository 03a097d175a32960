package com.obsazo.wifitrack;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps the application context so that classes
 * built without a caller's context (DBManager, BGService) can reach it.
 */
public class ApplicationContextProvider extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
