package com.bramevia.engine;

/**
 * The engine's activity: the base of the game's activities.
 */
public class Activity extends android.app.Activity {
}
