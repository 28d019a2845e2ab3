/*
 * Loads the native library game before returning a new Tempest; a failed load throws
 * UnsatisfiedLinkError instead.
 */
package com.bramevia.engine;

import android.content.Context;

/**
 * The engine's app: made once by the engine Application classes, after the game's native library is loaded.
 */
public class Tempest {
    public static Tempest createApp(Context context) {
        System.loadLibrary("game");
        return new Tempest();
    }
}
