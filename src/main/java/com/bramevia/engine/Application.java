/*
 * Hands this application object to Tempest.createApp when the process starts and keeps the
 * returned instance.
 */
package com.bramevia.engine;

public class Application extends android.app.Application {
    private Tempest _mTempest;

    @Override
    public void onCreate() {
        super.onCreate();

        _mTempest = Tempest.createApp(this);
    }
}
