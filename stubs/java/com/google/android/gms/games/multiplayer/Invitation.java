/*
 * Unlike Play Games, where Invitation is an interface exposing the inviter, game and creation
 * time, this stub class exposes only the invitation id.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play Games: an invitation of one player to a room.
 */
public class Invitation implements Parcelable {
    final String invitationId;
    final String roomId;
    final String invitee;

    Invitation(String invitationId, String roomId, String invitee) {
        this.invitationId = invitationId;
        this.roomId = roomId;
        this.invitee = invitee;
    }

    public String getInvitationId() {
        return invitationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(invitationId);
        out.writeString(roomId);
        out.writeString(invitee);
    }

    public static final Creator<Invitation> CREATOR = new Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel in) {
            return new Invitation(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };
}
