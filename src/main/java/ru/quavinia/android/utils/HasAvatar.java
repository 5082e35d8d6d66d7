package ru.quavinia.android.utils;

/**
 * An item that shows a user's avatar.
 */
public interface HasAvatar {

    /**
     * The avatar has passed moderation.
     */
    boolean hasAvatar();

    /**
     * The avatar is marked intimate (strawberry).
     */
    boolean hasPhoto();
}
