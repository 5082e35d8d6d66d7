package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Row of the favourites list ("favorites" command). The favourite flag is written after the
 * common fields.
 */
public class FavoriteUser extends BaseUserInfo {
    // Every row of the list is a favourite until the user removes it
    private boolean favorite = true;

    public FavoriteUser() {

    }

    protected FavoriteUser(Parcel in) {
        super(in);
        favorite = in.readInt() == 1;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(favorite ? 1 : 0);
    }

    public static final Parcelable.Creator<FavoriteUser> CREATOR = new Parcelable.Creator<FavoriteUser>() {
        @Override
        public FavoriteUser createFromParcel(Parcel source) {
            return new FavoriteUser(source);
        }

        @Override
        public FavoriteUser[] newArray(int size) {
            return new FavoriteUser[size];
        }
    };
}
