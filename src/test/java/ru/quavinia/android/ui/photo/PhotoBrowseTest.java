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

    /** Job 42: another user's photos show in the grid under their album's name, with no add button. */
    @Test
    public void otherUsersPhotosShowByAlbum() throws Exception {
        String ivan = ownerWithPhoto("Ivan");
        signIn("Olga");

        RecyclerView grid = grid(openPhotos(ivan));
        await("album photo", () -> item(grid, 3, 0) != null && row(grid, "Trip") != null);
        org.junit.Assert.assertEquals(0, count(grid, 2));
    }
}
