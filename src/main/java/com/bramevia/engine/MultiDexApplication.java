/*
 * Does the same Tempest.createApp setup at startup, but on top of the support library's
 * MultiDexApplication.
 */
package com.bramevia.engine;

public class MultiDexApplication extends android.support.multidex.MultiDexApplication {
    private Tempest _mTempest;

    @Override
    public void onCreate() {
        super.onCreate();

        _mTempest = Tempest.createApp(this);
    }
}
