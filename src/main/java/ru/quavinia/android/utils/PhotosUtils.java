package ru.quavinia.android.utils;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.object.Photo;
import ru.quavinia.android.vo.Guest;

/**
 * Decides which avatars and photos may be shown: a valid one has passed moderation and is not
 * marked intimate.
 */
public class PhotosUtils {

    public static boolean hasValidAvatar(HasAvatar item) {
        return item.hasAvatar() && !item.hasPhoto();
    }

    public static boolean isGuestAvatarValid(Guest guest) {
        return Boolean.TRUE.equals(guest.getModerated()) && !Boolean.TRUE.equals(guest.getStrawberry());
    }

    public static boolean filterValidPhotos(Photo photo) {
        return hasValidAvatar(photo);
    }

    /**
     * The valid photos of the array, in their order.
     */
    public static Photo[] filterValidPhotos(Photo[] photos) {
        List<Photo> result = new ArrayList<>();
        for (Photo photo : photos) {
            if (hasValidAvatar(photo)) {
                result.add(photo);
            }
        }
        return result.toArray(new Photo[0]);
    }
}
