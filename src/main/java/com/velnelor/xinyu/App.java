/*
 * Keeps the running Application and its application context in static fields, set in onCreate, so
 * that helpers with no Context of their own can reach system services, resources and preferences.
 */
package com.velnelor.xinyu;

import android.app.Application;
import android.content.Context;

public class App extends Application {
    public static App instance;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
    }
}
