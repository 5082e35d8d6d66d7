/*
 * Callback given a user's login and whether they were added to favourites.
 */
package ru.quavinia.android.utils.interfaces;

public interface ChangeUserStateCallback
{
    void onUserStateChanged(String userLogin, boolean isAddedToFav);
}
