/*
 * Exercises the photo viewer's settings on one's own photo and the abuse flow on someone else's
 * photo. openEditor opens the PhotoEditFragment dialog through the settings button and is called
 * again before each action. Saves are checked by reading the photos back from the server.
 * Deletions and reports are checked by the viewer finishing.
 */
package ru.quavinia.android.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.album;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.openPhotos;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.openViewer;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.ownerWithPhoto;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.photos;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.toast;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.fragments.PhotosAbuseFragment;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.photo.edit.PhotoEditFragment;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {

    /** The viewer's settings save a new caption and album, set the photo as avatar, and delete it. */
    @Test
    public void editMoveSetAvatarAndDeleteMyPhoto() throws Exception {
        String me = ownerWithPhoto("Olga");
        // Creates a second album so the spinner has an entry besides Trip; its id is compared
        // after saving.
        String sea = album(me, "Sea");
        PhotoViewerActivity viewer = openViewer(openPhotos(me), 0);

        PhotoEditFragment editor = openEditor(viewer);
        ((EditText) editor.getDialog().findViewById(R.id.add_photo_description)).setText("Sunset");
        Spinner albums = editor.getDialog().findViewById(R.id.add_photo_album);
        // More than one entry is needed before index 1 can be selected.
        await("albums in spinner", () -> albums.getAdapter() != null && albums.getAdapter().getCount() > 1);
        // The test expects index 1 to map to the Sea album, as the save check below requires.
        albums.setSelection(1);
        // Lets the spinner's selection callback run before apply is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Apply is a menu item on the viewer's options menu, not a button inside the dialog.
        shadowOf(viewer).clickMenuItem(R.id.apply);
        // The saved caption is read from getThumbnailUrl and the album id from getOriginalUrl of
        // the first photo, as the server's photo list returns them.
        await("saved", () -> "Sunset".equals(photos(me).get(0).getThumbnailUrl())
                && sea.equals(photos(me).get(0).getOriginalUrl()));

        // The editor is reopened before each action, and the avatar button's success is seen only
        // through the toast.
        openEditor(viewer).getDialog().findViewById(R.id.btn_photo_set_as_avatar).performClick();
        await("avatar toast", () -> viewer.getString(R.string.photo_was_set_as_avatar).equals(toast()));

        openEditor(viewer).getDialog().findViewById(R.id.btn_photo_remove).performClick();
        await("confirmation", () -> find(viewer.getSupportFragmentManager(), QuestionDialog.class) != null);
        find(viewer.getSupportFragmentManager(), QuestionDialog.class).getView().findViewById(R.id.ok).performClick();
        // The wait ends only when the server list is empty and the viewer is also finishing.
        await("deleted", () -> photos(me).isEmpty() && viewer.isFinishing());
    }

    /** The abuse button on someone's photo sends the chosen reason and closes the viewer. */
    @Test
    public void reportSomeonesPhoto() throws Exception {
        String ivan = ownerWithPhoto("Ivan");
        signIn("Olga");
        PhotoViewerActivity viewer = openViewer(openPhotos(ivan), 0);

        viewer.findViewById(R.id.abuse_photo_button).performClick();
        await("abuse sheet", () -> find(viewer.getSupportFragmentManager(), PhotosAbuseFragment.class) != null
                && find(viewer.getSupportFragmentManager(), PhotosAbuseFragment.class).getView() != null);
        // abuse_spam picks the reason; the sheet's view must exist first, which is why the await
        // checks getView.
        find(viewer.getSupportFragmentManager(), PhotosAbuseFragment.class).getView().findViewById(R.id.abuse_spam).performClick();
        await("report accepted", viewer::isFinishing);
        assertEquals(viewer.getString(R.string.abuse_accepted), toast());
        // The viewer is also expected to have set RESULT_OK before finishing.
        assertTrue(shadowOf(viewer).getResultCode() == android.app.Activity.RESULT_OK);
    }

    /**
     * Taps the settings button and waits until the PhotoEditFragment is registered and has a
     * dialog, since callers read their views from getDialog().
     */
    private static PhotoEditFragment openEditor(PhotoViewerActivity viewer) {
        viewer.findViewById(R.id.settings_button).performClick();
        await("editor", () -> find(viewer.getSupportFragmentManager(), PhotoEditFragment.class) != null
                && find(viewer.getSupportFragmentManager(), PhotoEditFragment.class).getDialog() != null);
        return find(viewer.getSupportFragmentManager(), PhotoEditFragment.class);
    }
}
