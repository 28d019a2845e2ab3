/*
 * Hosts the game screen and connects it to Google Play Games, building one shared client with the
 * Games API and scope. onCreate sets the static self, googleApiClient and roomMgr that every
 * static method here relies on, so those methods need onCreate to have run first. Connection
 * failures go to resolveConnectionFailure, which may start a resolution activity. That activity's
 * result comes back through onActivityResult under RC_SIGN_IN, along with the results of the
 * player-selection, invitation, waiting-room and purchase screens. Leaderboard methods submit and
 * load the MMR score and pass what they load to native callbacks.
 */
package com.bramevia.game;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.bramevia.engine.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	static final String TAG = "MainActivity";

	/**
	 * Set at the start of onCreate and kept as the latest instance; versionCode, commitScore and
	 * the leaderboard loaders reach the package manager and string resources through it, so it is
	 * null until the first onCreate.
	 */
	static MainActivity self;

	// Client used to interact with Google APIs
	static GoogleApiClient googleApiClient;

	/**
	 * Created in onCreate around the same client; it is the update, message and status listener of
	 * every RoomConfig built here and becomes the invitation listener once connected.
	 */
	static RoomMgr roomMgr;

	public native void onConnectedOK(@Nullable Bundle bundle);
	public native void onConnectFailed();

	/**
	 * True while a sign-in resolution activity is running; it takes resolveConnectionFailure's
	 * result and is cleared only in the RC_SIGN_IN branch of onActivityResult, so failures
	 * reported in between are ignored.
	 */
	boolean mResolvingConnectionFailure = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so self is already in place while the superclass sets
		// up.
		self = this;

		super.onCreate(savedInstanceState);

		// With a mask of FULLSCREEN and KEEP_SCREEN_ON and a value of all bits set, exactly those
		// two window flags are turned on and every other flag stays as it was.
		getWindow().setFlags(-1, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Rebuilt on every onCreate, replacing the static client and, on the next line, the
		// RoomMgr that wraps it; this activity receives both the connected and the failed
		// callbacks.
		googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		Log.i(TAG, "mGoogleApiClient=" + googleApiClient);

		roomMgr = new RoomMgr(this, googleApiClient);

		Intent intent = getIntent();
		// A test-loop launch passes its "scenario" extra (0 when absent) to onAndroidTest and
		// never signs in; any other action starts the connection in SIGN_IN_MODE.
		if (intent.getAction().equals("com.google.intent.action.TEST_LOOP")) {
			int scenario = intent.getIntExtra("scenario", 0);
			onAndroidTest(scenario);
		} else {
			googleApiClient.connect(SIGN_IN_MODE);
		}
	}

	/**
	 * Called when the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Initiate sign-in.
	 */
	public static void gpgConnect() {
		try {
			// Does nothing when already connected; any exception is printed and swallowed, so the
			// caller sees no failure.
			if (googleApiClient.isConnected()) {
				return;
			}
			googleApiClient.connect(SIGN_IN_MODE);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private static native void onAndroidTest(int scenario);

	/**
	 * Returns the installed package's versionCode, or -1 when the package lookup fails.
	 */
	private static int versionCode() {
		try {
			return self.getPackageManager().getPackageInfo(self.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return -1;
	}

	public static final int SIGN_IN_MODE = 1;

	/**
	 * Start a quick game.
	 */
	private static void gpgQuickGame() {
		// auto-match criteria
		// to create the room and
		// invite people
		try {
			// Quietly does nothing until sign-in has completed.
			if (!googleApiClient.isConnected())
				return;

			// Asking for exactly one auto-matched opponent (minimum 1, maximum 1, exclusive mask
			// 0) gives a two-player room.
			int minAutoMatchPlayers = 1;
			int maxAutoMatchPlayers = 1;
			Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
			if (roomConfigBuilder == null) {
				return;
			}

			// Using the version code as the room variant means auto-match pairs this build only
			// with players whose rooms carry the same variant.
			roomConfigBuilder.setVariant(versionCode());
			roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);

			RoomConfig roomConfig = roomConfigBuilder.build();
			// Room creation is asynchronous: the outcome arrives at roomMgr.onRoomCreated and
			// later onRoomConnected, not here.
			Games.RealTimeMultiplayer.create(googleApiClient, roomConfig);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * roomMgr fills all three listener roles: room updates through builder(), plus messages and
	 * status changes.
	 */
	private static RoomConfig.Builder makeBasicRoomConfigBuilder() {
		return RoomConfig.builder(roomMgr).setMessageReceivedListener(roomMgr).setRoomStatusUpdateListener(roomMgr);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Immersive sticky mode is applied on API 21 and up, on every resume, and the new bits are
		// ORed onto the current visibility so other bits are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView().getRootView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);
		}

	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// The native side hears of the connection before invitations start arriving at roomMgr.
		onConnectedOK(bundle);
		Games.Invitations.registerInvitationListener(googleApiClient, roomMgr);
	}

	@Override
	public void onConnectionSuspended(int i) {
		// A suspension is only logged; nothing here reconnects.
		Log.d(TAG, "onConnectionSuspended=" + i);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.d(TAG, "connectionResult=" + connectionResult);

		Log.d(TAG, "onConnectionFailed() called, result: " + connectionResult);

		if (mResolvingConnectionFailure) {
			// already resolving
			Log.d(TAG, "onConnectionFailed() ignoring connection failure; already resolving.");
			return;
		}

		// The flag records whether a resolution UI was actually started; when it is false, the
		// next failure tries to resolve again.
		mResolvingConnectionFailure = resolveConnectionFailure(googleApiClient, connectionResult, RC_SIGN_IN, "signin_other_error");
	}

	/**
	 * Returns true only when a resolution activity was launched with requestCode, whose result
	 * reaches onActivityResult. If the intent cannot be sent, it calls the plain connect() to get
	 * a fresh result and returns false. A failure with no resolution shows the Play Services error
	 * dialog when one exists, otherwise it only logs.
	 */
	public boolean resolveConnectionFailure(GoogleApiClient apiClient, ConnectionResult connectionResult,
											int requestCode, String fallbackErrorMessage) {

		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				apiClient.connect();
				return false;
			}
		} else {
			// not resolvable... so show an error message
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, requestCode);
			if (dialog != null) {
				dialog.show();
			} else {
				Log.d(TAG, "resolveConnectionFailure=super fail");
			}
			return false;
		}
	}

	public native void onStartGame();

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Dispatches on the request code each activity was started with; unknown codes only reach
		// the superclass.
		switch (requestCode) {
			case RC_SELECT_PLAYERS:
				// we got the result from the "select players" UI -- ready to create the room
				handleSelectPlayersResult(responseCode, intent);
				break;
			case RC_INVITATION_INBOX:
				// we got the result from the "select invitation" UI (invitation inbox). We're
				// ready to accept the selected invitation:
				handleInvitationInboxResult(responseCode, intent);
				break;
			// Only RESULT_OK from the waiting room starts the game; any other response is ignored.
			case RC_WAITING_ROOM:
				// we got the result from the "waiting room" UI.
				if (responseCode == Activity.RESULT_OK) {
					// ready to start playing
					Log.d(TAG, "Starting game (waiting room returned OK).");
					onStartGame();
				}
				break;
			case RC_SIGN_IN:
				Log.d(TAG, "onActivityResult with requestCode == RC_SIGN_IN, responseCode="
						+ responseCode + ", intent=" + intent);
				// Cleared whatever the outcome, so a later failure can start a new resolution;
				// success reconnects with connect(), anything else tells native that sign-in
				// failed.
				mResolvingConnectionFailure = false;
				if (responseCode == RESULT_OK) {
					googleApiClient.connect();
				} else {
					Log.d(TAG, "RC_SIGN_IN failed: responseCode=" + responseCode + ", intent="+intent);
					onConnectFailed();
				}
				break;
			case RC_BUY:
				handleBuyResult(responseCode, intent);
				break;
		}

		super.onActivityResult(requestCode, responseCode, intent);
	}

	/**
	 * Only RESULT_OK reports anything: INAPP_PURCHASE_DATA is parsed as JSON and its productId
	 * goes to GameApplication.nativeOnPurchaseReady. Malformed JSON or a missing productId throws
	 * JSONException, which is printed, and nothing is reported.
	 */
	private void handleBuyResult(int responseCode, Intent intent) {
		int response = intent.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

		if (responseCode == Activity.RESULT_OK) {
			// report the purchased product to the native side
			try {
				JSONObject jo = new JSONObject(purchaseData);

				String productId = jo.getString("productId");
				GameApplication.nativeOnPurchaseReady(productId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A cancelled picker only logs. Otherwise the invitees from "players" are added, and
	 * auto-match criteria are set only when either extra is above 0. With min 1 and max 1 one
	 * extra stranger is sought; with 0 and 0 the room holds invitees only.
	 */
	private void handleSelectPlayersResult(int response, Intent intent) {
		if (response != Activity.RESULT_OK) {
			Log.w(TAG, "*** select players UI cancelled, " + response);
			return;
		}

		Log.d(TAG, "Select players UI succeeded.");

		// handle the selected players array
		final ArrayList<String> players = intent.getStringArrayListExtra("players");
		Log.d(TAG, "Invitee count: " + players.size());

		// get the automatch criteria
		Bundle autoMatchCriteria = null;
		int minAutoMatchPlayers = intent.getIntExtra("min_automatch_players", 0);
		int maxAutoMatchPlayers = intent.getIntExtra("max_automatch_players", 0);

		if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
			autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			Log.d(TAG, "Automatch criteria: " + autoMatchCriteria);
		}

		// create the room
		Log.d(TAG, "Creating room...");
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.addPlayersToInvite(players);

		if (autoMatchCriteria != null) {
			roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
		}

		RoomConfig roomConfig = roomConfigBuilder.build();
		// As with quick games, the result arrives asynchronously at roomMgr.onRoomCreated.
		Games.RealTimeMultiplayer.create(googleApiClient, roomConfig);

		Log.d(TAG, "Room created, waiting for it to be ready...");
	}

	private void handleInvitationInboxResult(int response, Intent intent) {
		if (response != Activity.RESULT_OK) {
			Log.w(TAG, "*** invitation inbox UI cancelled, " + response);
			return;
		}

		Log.d(TAG, "Invitation inbox UI succeeded.");
		// The chosen Invitation is read from the "invitation" parcelable extra, and its id goes to
		// roomMgr, which joins the room.
		Invitation inv = intent.getExtras().getParcelable("invitation");

		// accept invitation
		roomMgr.acceptInviteToRoom(inv.getInvitationId());
	}

	/**
	 * Submit the given score to the MMR leaderboard.
	 */
	private static void commitScore(long mmrValue) {
		// The leaderboard id comes from the mmr_rating string resource. The submit is
		// fire-and-forget, and exceptions are printed and swallowed.
		String leaderboard = self.getString(R.string.mmr_rating);
		try {
			Games.Leaderboards.submitScore(googleApiClient, leaderboard, mmrValue);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private static void loadCurrentScore() {
		try {
			String leaderboard = self.getString(R.string.mmr_rating);
			int collection = LeaderboardVariant.COLLECTION_PUBLIC;
			// Loads the signed-in player's own all-time public entry; the callback hands
			// result.getScore() to nativeSelfRatingReceived.
			PendingResult<Leaderboards.LoadPlayerScoreResult> pr = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(googleApiClient, leaderboard, LeaderboardVariant.TIME_SPAN_ALL_TIME, collection);
			if (pr == null)
				return;

			pr.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
				@Override
				public void onResult(@NonNull Leaderboards.LoadPlayerScoreResult result) {
					LeaderboardScore score = result.getScore();
					nativeSelfRatingReceived(score);
				}
			});
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private static void loadMMRRating() {
		String leaderboard = self.getString(R.string.mmr_rating);
		try {
			int timeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;
			int collection = LeaderboardVariant.COLLECTION_PUBLIC;
			// Fixes the query to the all-time, public collection before delegating.
			loadMMRRating(googleApiClient, leaderboard, timeSpan, collection);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	private static void loadMMRRating(GoogleApiClient gac, String leaderboard, int timeSpan, int collection) {
		try {
			// Asks for at most 30 top scores, forcing a reload rather than a cached copy.
			PendingResult<Leaderboards.LoadScoresResult> pr = Games.Leaderboards.loadTopScores(gac, leaderboard, timeSpan, collection, 30, true);
			final List<LeaderboardScore> scores = new ArrayList<>();
			// The list is filled inside the callback, and the buffer is released only after
			// nativeRatingsReceived returns. The LeaderboardScore entries are views into that
			// buffer, so native code must finish reading them before returning, and this order
			// must be kept.
			pr.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
				@Override
				public void onResult(@NonNull Leaderboards.LoadScoresResult result) {
					extractScores(scores, result);
					nativeRatingsReceived(scores);
					result.getScores().release();
				}
			});
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the list passed in, copies every buffer entry into it in buffer order and returns
	 * that same list.
	 */
	private static List<LeaderboardScore> extractScores(List<LeaderboardScore> scores, Leaderboards.LoadScoresResult result) {
		LeaderboardScoreBuffer lsb = result.getScores();
		scores.clear();
		for (int i = 0; i < lsb.getCount(); ++i) {
			LeaderboardScore s = lsb.get(i);
			scores.add(s);
		}
		return scores;
	}

	private static native void nativeSelfRatingReceived(LeaderboardScore leaderboardScore);

	private static native void nativeRatingsReceived(List<LeaderboardScore> scores);

	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Each screen is launched with a distinct request code so that onActivityResult can tell which
	 * screen returned.
	 */
	private static final int RC_SELECT_PLAYERS = 10000;
	private static final int RC_INVITATION_INBOX = 10001;
	private static final int RC_WAITING_ROOM = 10002;
	private static final int RC_BUY = 1001;
}
