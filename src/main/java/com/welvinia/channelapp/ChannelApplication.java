/*
 * Stores the application context in a static field during onCreate, so that code without a context
 * can get it from getContext. The field is null until onCreate has run.
 */
package com.welvinia.channelapp;

import android.app.Application;
import android.content.Context;

public class ChannelApplication extends Application {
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
