/*
 * Tests likes on a photo. Olga likes and then unlikes Ivan's photo from the viewer, and Ivan opens
 * the list of who liked his photo. The like state is checked both in the counter text and in the
 * photo as the server returns it. The second test places the like with a direct request and then
 * signs back in as Ivan.
 */
package ru.quavinia.android.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.openPhotos;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.openViewer;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.ownerWithPhoto;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.photos;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.text;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.call;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.quavinia.android.Application;
import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.photo.like.PhotoWhoLikedFragment;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoLikesTest {

    /** The heart on someone's photo likes it, a second tap takes the like back. */
    @Test
    public void likeAndUnlikeSomeonesPhoto() throws Exception {
        String ivan = ownerWithPhoto("Ivan");
        signIn("Olga");
        PhotoViewerActivity viewer = openViewer(openPhotos(ivan), 0);

        viewer.findViewById(R.id.like_button).performClick();
        // The counter text 1 is the sign that the single like was counted.
        await("liked", () -> "1".equals(text(viewer, R.id.like_counter)));
        // After a like, the first photo's isPrivate is expected to be true; after the unlike, it
        // is expected to be false.
        assertEquals(true, photos(ivan).get(0).isPrivate());
        viewer.findViewById(R.id.like_button).performClick();
        await("unliked", () -> !"1".equals(text(viewer, R.id.like_counter)));
        assertEquals(false, photos(ivan).get(0).isPrivate());
    }

    /** The like counter on my photo lists who liked it; the liker's row opens their profile. */
    @Test
    public void whoLikedMyPhoto() throws Exception {
        String ivan = ownerWithPhoto("Ivan");
        // The photo id sent below is the photo's getCreatedAt value.
        long photoId = photos(ivan).get(0).getCreatedAt();
        String olga = signIn("Olga Liker");
        // Request 234 carries the owner's login and the photo id and is sent while signed in as
        // Olga Liker, so the like is hers.
        Request like = new Request(234);
        like.put("login", ivan);
        like.put("photo_id", photoId);
        call(like);
        // These are the same steps as PhotoTestSupport.signInAs: an auth key for Ivan from the
        // test server, then the response saved as the session.
        Request back = new Request(19);
        back.put("auth_key", TestApp.SERVER.createAuthKey(ivan, "/"));
        Application.getDataManager().saveAuth(call(back));

        PhotoViewerActivity viewer = openViewer(openPhotos(ivan), 0);
        viewer.findViewById(R.id.like_counter).performClick();
        // Waits until the sheet exists, its dialog is created and the users list has a row with
        // the liker's name.
        await("who liked", () -> {
            PhotoWhoLikedFragment sheet = find(viewer.getSupportFragmentManager(), PhotoWhoLikedFragment.class);
            return sheet != null && sheet.getDialog() != null
                    && row((RecyclerView) sheet.getDialog().findViewById(R.id.users_list), "Olga Liker") != null;
        });
        PhotoWhoLikedFragment sheet = find(viewer.getSupportFragmentManager(), PhotoWhoLikedFragment.class);
        row((RecyclerView) sheet.getDialog().findViewById(R.id.users_list), "Olga Liker").performClick();
        // The row click starts an activity whose login extra must be the Olga login returned by
        // signIn.
        assertEquals(olga, shadowOf(viewer).getNextStartedActivity().getStringExtra("login"));
    }
}
