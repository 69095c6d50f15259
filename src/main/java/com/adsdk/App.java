/*
 * Keeps the running Application object in the static field ins, which onCreate sets.
 */
package com.adsdk;

import android.app.Application;

public class App extends Application {

    public static App ins;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        ins = this;
    }
}
