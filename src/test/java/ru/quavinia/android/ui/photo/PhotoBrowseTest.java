/*
 * Covers viewing photos in two ways: the grid opened for another user, and the full-screen viewer
 * started directly with a photo id instead of from the grid. Both tests set up their data through
 * ownerWithPhoto, which uploads one photo into an album named Trip.
 */
package ru.quavinia.android.ui.photo;

import static ru.quavinia.android.ui.photo.PhotoTestSupport.count;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.grid;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.item;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.openPhotos;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.ownerWithPhoto;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.quavinia.android.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBrowseTest {

    /** Another user's photos show in the grid under their album's name, with no add button. */
    @Test
    public void otherUsersPhotosShowByAlbum() throws Exception {
        String ivan = ownerWithPhoto("Ivan");
        // ownerWithPhoto left the session signed in as Ivan; this switches it to Olga so that
        // Ivan's grid is seen as someone else's.
        signIn("Olga");

        RecyclerView grid = grid(openPhotos(ivan));
        // View type 3 is a photo cell, and Trip is looked up as a row's text.
        await("album photo", () -> item(grid, 3, 0) != null && row(grid, "Trip") != null);
        // Zero items of type 2 means the grid shows no add cell for another user's photos.
        org.junit.Assert.assertEquals(0, count(grid, 2));
    }

    /** The viewer opened by a photo id (as a photo-comment notification opens it) loads and shows that photo. */
    @Test
    public void viewerOpenedByIdShowsThePhoto() throws Exception {
        String me = ownerWithPhoto("Olga");
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhotoViewerActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("isme", true);
        intent.putExtra("login", me);
        // The id extra is the photo's getCreatedAt value narrowed to int.
        intent.putExtra("id", (int) PhotoTestSupport.photos(me).get(0).getCreatedAt());
        PhotoViewerActivity viewer = org.robolectric.Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();

        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(ru.twentyfouropen.android.R.id.image);
        // The photo_counter string formatted with 1 and 1 is the text expected for the only photo
        // in a one-item pager.
        await("photo loaded", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1
                && viewer.getString(ru.twentyfouropen.android.R.string.photo_counter, 1, 1)
                        .equals(PhotoTestSupport.text(viewer, ru.twentyfouropen.android.R.id.image_counter)));
        // With isme set to true, the settings button is expected to be visible.
        org.junit.Assert.assertEquals(android.view.View.VISIBLE, viewer.findViewById(ru.twentyfouropen.android.R.id.settings_button).getVisibility());
    }
}
