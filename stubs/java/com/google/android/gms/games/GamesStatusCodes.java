package com.google.android.gms.games;

/**
 * Stand-in for Google Play Games: the status codes of its calls.
 */
public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_INVITATION_REMOVED = 1;
}
