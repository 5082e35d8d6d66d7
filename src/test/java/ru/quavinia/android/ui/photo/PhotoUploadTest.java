/*
 * Uploads two photos into Olga's Trip album through the add cell of her grid, one picked as a file
 * and one given as a link, then opens the second in the viewer. After each upload, returnOk hands
 * the grid's screen RESULT_OK, and the test waits for the photo cell count to grow.
 */
package ru.quavinia.android.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.album;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.count;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.grid;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.item;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.openPhotos;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.photos;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.pickAndUpload;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.activities.CreateNewPhotoActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

    /** A photo uploaded from a file and one from a link appear in the album grid and the viewer. */
    @Test
    public void uploadedPhotosAppearInGridAndViewer() throws Exception {
        String me = signIn("Olga");
        // The album must exist before the grid opens, since the test then waits for an add cell.
        album(me, "Trip");
        PhotosActivity photos = openPhotos(me);
        RecyclerView grid = grid(photos);
        await("add button", () -> item(grid, 2, 0) != null);

        CreateNewPhotoActivity byFile = addPhotoScreen(photos, grid);
        pickAndUpload(byFile, "Sea");
        // Robolectric does not deliver results on its own, so the upload screen's RESULT_OK is
        // handed to the grid screen here before the count is awaited.
        returnOk(photos, byFile);
        await("file photo in grid", () -> count(grid, 3) == 1);

        CreateNewPhotoActivity byLink = addPhotoScreen(photos, grid);
        ((EditText) byLink.findViewById(R.id.photo_url)).setText(photos(me).get(0).getXxlUrl());
        byLink.findViewById(R.id.upload_button).performClick();
        await("link upload", byLink::isFinishing);
        returnOk(photos, byLink);
        await("link photo in grid", () -> count(grid, 3) == 2);

        // Index 1 is the second photo cell, so the viewer is expected to show the counter for 2 of
        // 2.
        item(grid, 3, 1).performClick();
        Intent viewerIntent = shadowOf(photos).getNextStartedActivityForResult().intent;
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, viewerIntent).setup().get();
        await("viewer counter", () -> String.valueOf(((TextView) viewer.findViewById(R.id.image_counter)).getText())
                .equals(viewer.getString(R.string.photo_counter, 2, 2)));
    }

    /**
     * Taps the first add cell and builds the started screen, after asserting that the intent
     * targets CreateNewPhotoActivity.
     */
    private static CreateNewPhotoActivity addPhotoScreen(PhotosActivity photos, RecyclerView grid) {
        item(grid, 2, 0).performClick();
        Intent intent = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(CreateNewPhotoActivity.class.getName(), intent.getComponent().getClassName());
        CreateNewPhotoActivity screen = Robolectric.buildActivity(CreateNewPhotoActivity.class, intent).setup().get();
        return screen;
    }

    static void returnOk(Activity from, Activity screen) {
        // The screen's own intent serves as the request intent, and the result carries no data.
        shadowOf(from).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
    }
}
