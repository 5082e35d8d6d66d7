/*
 * Drives album management in Olga's photos grid. The options menu adds an album, and each header's
 * edit button opens a list dialog whose first entry renames the album and whose second deletes it.
 * Names are typed into an EditDialog and deletion is confirmed in a QuestionDialog. Each dialog is
 * awaited in the fragment manager before use, and the outcome is checked both in the grid and
 * through the server's album list.
 */
package ru.quavinia.android.ui.photo;

import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.albums;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.grid;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.openPhotos;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.common.EditDialog;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAlbumsTest {

    /** "add album", then the album's edit button renames and deletes it. */
    @Test
    public void createRenameDeleteAlbum() {
        String me = signIn("Olga");
        PhotosActivity photos = openPhotos(me);
        RecyclerView grid = grid(photos);
        // Waits for the first load so the menu click and the later row lookups work on a filled
        // grid.
        await("grid loaded", () -> grid.getAdapter().getItemCount() > 0);

        shadowOf(photos).clickMenuItem(R.id.photoalbum_add);
        type(photos, "Trip");
        await("new album", () -> row(grid, "Trip") != null);

        // Action 0 is the first entry of the edit dialog's list, used here for rename; action 1
        // below is used for delete.
        editAlbum(grid, "Trip", 0);
        type(photos, "Sea");
        // Both conditions are needed: the new name alone would not prove that the old row was
        // replaced.
        await("renamed album", () -> row(grid, "Sea") != null && row(grid, "Trip") == null);

        editAlbum(grid, "Sea", 1);
        await("confirmation", () -> find(photos.getSupportFragmentManager(), QuestionDialog.class) != null);
        find(photos.getSupportFragmentManager(), QuestionDialog.class).getView().findViewById(R.id.ok).performClick();
        await("album deleted", () -> row(grid, "Sea") == null);
        org.junit.Assert.assertEquals(1, albums(me).size()); // only the hidden album is left
    }

    /**
     * Clicks the named album header's edit button and picks the list entry at index action in the
     * newest AlertDialog; the dialog must already be shown when getLatestAlertDialog runs.
     */
    private static void editAlbum(RecyclerView grid, String name, int action) {
        row(grid, name).findViewById(R.id.header_edit_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(action);
    }

    private static void type(PhotosActivity photos, String text) {
        // The dialog's view is null until the fragment has created it, so both conditions are
        // awaited before the field is touched.
        await("name dialog", () -> find(photos.getSupportFragmentManager(), EditDialog.class) != null
                && find(photos.getSupportFragmentManager(), EditDialog.class).getView() != null);
        EditDialog dialog = find(photos.getSupportFragmentManager(), EditDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.field)).setText(text);
        dialog.getView().findViewById(R.id.ok).performClick();
        // Runs the work the OK click posted to the main looper, so the next await starts after the
        // dialog has acted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
