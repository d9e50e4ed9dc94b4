/*
 * Stand-in for the Tapstream SDK, which no package registry here serves: only the members that
 * the keyboard calls. create() keeps the one instance and logs that it was made; nothing is sent.
 */
package com.tapstream.sdk;

import android.app.Application;
import android.util.Log;

public class Tapstream {

    private static Tapstream instance;

    private final Config config;

    private Tapstream(Config config) {
        this.config = config;
    }

    public static synchronized void create(Application application, Config config) {
        instance = new Tapstream(config);
        Log.i("Tapstream", "created for account " + config.accountName + " in " + application.getPackageName());
    }
}
