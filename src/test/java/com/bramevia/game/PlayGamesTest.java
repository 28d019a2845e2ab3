/*
 * Checks Play Games sign-in and the leaderboard calls. The client signs in the device's first
 * Google account; with none, it fails with a screen for adding one. The lines under native show
 * what the game reported.
 */
package com.bramevia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class PlayGamesTest extends GameTestBase {
    @Test
    public void signInScreenConnectsOnceTheUserAddsAnAccount() {
        MainActivity activity = launch();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // 9001 is the request code the game starts the resolution with, and the intent is the
        // add-account screen that the failure carries.
        assertEquals(9001, signIn.requestCode);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, signIn.intent.getAction());

        addAccount("added@example.com");
        // The account exists before the result arrives, so the game's reconnect on RESULT_OK
        // succeeds and reports onConnected's null bundle.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("onConnectedOK null"), log("native"));
    }

    @Test
    public void cancelledSignInFailsAndGpgConnectConnectsLater() throws Exception {
        MainActivity activity = launch();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("onConnectFailed"), log("native"));

        addAccount("later@example.com");
        // Now that an account exists, gpgConnect connects, and the earlier failure line stays
        // first.
        call(MainActivity.class, "gpgConnect");
        assertEquals(List.of("onConnectFailed", "onConnectedOK null"), log("native"));
    }

    @Test
    public void failureWithoutResolutionShowsTheErrorDialog() {
        addAccount("signed@example.com");
        MainActivity activity = launch();

        // A result with no resolution goes to the error dialog, and no screen is started for a
        // result.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void signedInPlayersScoresKeepTheirBestInRankOrder() throws Exception {
        addAccount("ann@example.com");
        addAccount("bob@example.com");
        launch();
        // Before any score is submitted, the player's own rating is null, hence the second native
        // line.
        call(MainActivity.class, "loadCurrentScore");

        call(MainActivity.class, "commitScore", 100L);
        Games.Leaderboards.submitScore(connect("bob@example.com"), app().getString(R.string.mmr_rating), 200);
        // 50 is below the 100 already committed, so the best score stays 100 and ranks second
        // behind bob's 200.
        call(MainActivity.class, "commitScore", 50L);
        call(MainActivity.class, "loadMMRRating");
        call(MainActivity.class, "loadCurrentScore");

        assertEquals(List.of("onConnectedOK null", "nativeSelfRatingReceived null",
                "nativeRatingsReceived [rank=1 player=bob@example.com score=200, rank=2 player=ann@example.com score=100]",
                "nativeSelfRatingReceived rank=2 player=ann@example.com score=100"), log("native"));
    }
}
