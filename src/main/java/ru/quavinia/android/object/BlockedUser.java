/*
 * Blacklist row that adds no fields of its own, so it is parcelled exactly like the base user
 * info. Its creator only rebuilds the subtype, so the value comes back as a BlockedUser.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Row of the blacklist ("blocked" command).
 */
public class BlockedUser extends BaseUserInfo {

    public BlockedUser() {

    }

    protected BlockedUser(Parcel in) {
        // Reading is left entirely to the base class, because no subclass field follows the common
        // ones.
        super(in);
    }

    public static final Parcelable.Creator<BlockedUser> CREATOR = new Parcelable.Creator<BlockedUser>() {
        @Override
        public BlockedUser createFromParcel(Parcel source) {
            return new BlockedUser(source);
        }

        @Override
        public BlockedUser[] newArray(int size) {
            return new BlockedUser[size];
        }
    };
}
