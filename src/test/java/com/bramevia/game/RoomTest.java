/*
 * Checks real-time rooms between the game's player and a second player driven from the test: quick
 * game, inbox invitations, leaving, and the select-players and waiting-room results. The second
 * side is one proxy that records every listener call. The game's side is read from the native log,
 * where participant ids appear as p: followed by the account name.
 */
package com.bramevia.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomTest extends GameTestBase {
    /** The second player's listeners: the last arguments of each call, by method name. */
    private final Map<String, Object[]> heard = new HashMap<>();
    /**
     * Every listener method, whatever its interface, lands in heard keyed by its name, so a later
     * call of the same method replaces the earlier arguments.
     */
    private final Object second = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {RoomUpdateListener.class, RoomStatusUpdateListener.class,
                    RealTimeMessageReceivedListener.class, OnInvitationReceivedListener.class},
            (proxy, method, args) -> heard.put(method.getName(), args));

    /** The game's player launches signed in; the second player signs in too. */
    private GoogleApiClient players(String player, String secondPlayer) {
        addAccount(player);
        addAccount(secondPlayer);
        launch();
        // player is added first because the game's client names no account and so signs in the
        // first Google account; the second client names its own.
        return connect(secondPlayer);
    }

    private RoomConfig.Builder secondsRoom() {
        return RoomConfig.builder((RoomUpdateListener) second).setMessageReceivedListener((RealTimeMessageReceivedListener) second)
                .setRoomStatusUpdateListener((RoomStatusUpdateListener) second);
    }

    private String roomId() {
        // The Room is the second argument of onRoomCreated. The second player must have created a
        // room first, or this throws NullPointerException.
        return ((Room) heard.get("onRoomCreated")[1]).getRoomId();
    }

    /** The second player invites the game's player, whose invitation inbox opens. */
    private IntentForResult invite(GoogleApiClient client, String player) {
        Games.RealTimeMultiplayer.create(client, secondsRoom().addPlayersToInvite(new ArrayList<>(List.of(player))).build());
        // Creating a room that invites the game's player opens the game's invitation inbox with
        // request code 10001.
        IntentForResult inbox = shadowOf(MainActivity.self).getNextStartedActivityForResult();
        assertEquals(10001, inbox.requestCode);
        return inbox;
    }

    /** The user picks the inbox's invitation. */
    private void accept(IntentForResult inbox) {
        // Returns the first listed invitation as the inbox's pick.
        Invitation invitation = inbox.intent.<Invitation>getParcelableArrayListExtra("invitations").get(0);
        shadowOf(MainActivity.self).receiveResult(inbox.intent, Activity.RESULT_OK, new Intent().putExtra("invitation", invitation));
    }

    @Test
    public void quickGameConnectsBothCarriesBytesAndEndsWhenTheOtherLeaves() throws Exception {
        GoogleApiClient client = players("quick@example.com", "rival@example.com");
        // The second player's automatch room is created first, so gpgQuickGame finds a room to
        // join.
        Games.RealTimeMultiplayer.create(client,
                secondsRoom().setVariant(1).setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).build());
        call(MainActivity.class, "gpgQuickGame");
        // Index 0 is sign-in's onConnectedOK null. The room line names the game's own participant,
        // then all participants.
        assertEquals("nativeOnRoomComplete p:quick@example.com [p:rival@example.com, p:quick@example.com]",
                log("native").get(1));

        // Fills the static send buffer and its size as the native side would, before sendBytes is
        // called.
        System.arraycopy(new byte[] {1, 2, 3}, 0, field(RoomMgr.class, null, "sendBuf"), 0, 3);
        ((int[]) field(RoomMgr.class, null, "sendSize"))[0] = 3;
        assertEquals(true, call(RoomMgr.class, "sendBytes"));
        // The second player hears exactly three bytes, so only sendSize bytes of the buffer were
        // sent.
        assertArrayEquals(new byte[] {1, 2, 3}, ((RealTimeMessage) heard.get("onRealTimeMessageReceived")[0]).getMessageData());

        Games.RealTimeMultiplayer.sendReliableMessage(client, null, new byte[] {4, 5}, roomId(), "p:quick@example.com");
        Games.RealTimeMultiplayer.leave(client, (RoomUpdateListener) second, roomId());
        // subList(2, 5) skips the sign-in and room lines, leaving the message, then the peer
        // leaving, then the disconnect.
        assertEquals(List.of("nativeMessageReceived [4, 5]", "nativePeersDisconnected [p:rival@example.com] 1",
                "nativeOnDisconnect"), log("native").subList(2, 5));
    }

    @Test
    public void invitationAcceptedInTheInboxConnectsAndLeaveRoomLeaves() throws Exception {
        accept(invite(players("invited@example.com", "host@example.com"), "invited@example.com"));
        assertEquals("nativeOnRoomComplete p:invited@example.com [p:host@example.com, p:invited@example.com]",
                log("native").get(1));

        call(RoomMgr.class, "leaveRoom");
        // The last Room line names the room that was left, and the second player hears that the
        // game's player disconnected.
        assertEquals("left " + roomId(), log("Room").get(log("Room").size() - 1));
        assertEquals(List.of("p:invited@example.com"), heard.get("onPeersDisconnected")[1]);
    }

    @Test
    public void joiningAnInvitationThatItsInviterLeftFails() {
        GoogleApiClient client = players("late@example.com", "gone@example.com");
        IntentForResult inbox = invite(client, "late@example.com");
        // The inviter leaves before the invitation is accepted, so joining fails. The native log
        // then holds only sign-in and the error, with no room line.
        Games.RealTimeMultiplayer.leave(client, (RoomUpdateListener) second, roomId());

        accept(inbox);
        assertEquals(List.of("onConnectedOK null", "nativeOnError 1"), log("native"));
    }

    @Test
    public void selectPlayersResultInvitesThem() {
        Games.Invitations.registerInvitationListener(players("chooser@example.com", "chosen@example.com"),
                (OnInvitationReceivedListener) second);

        // 10000 with a players list is the select-players result. The game invites those players,
        // which the second player's invitation listener hears.
        MainActivity.self.onActivityResult(10000, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<>(List.of("chosen@example.com"))));
        assertTrue(heard.containsKey("onInvitationReceived"));
    }

    @Test
    public void waitingRoomOkStartsTheGame() {
        // No account is added, so sign-in waits on its screen and onStartGame is the only native
        // line.
        launch().onActivityResult(10002, Activity.RESULT_OK, null);

        assertEquals(List.of("onStartGame"), log("native"));
    }
}
