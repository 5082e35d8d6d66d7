/*
 * Tests comments under a photo from both sides. Olga writes a comment on Ivan's photo, then the
 * session switches to Ivan, who deletes it through the long-press menu and a confirmation dialog.
 * Each side reaches the comments screen from Ivan's grid through the viewer's comments button.
 */
package ru.quavinia.android.ui.photo;

import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.openPhotos;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.openViewer;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.ownerWithPhoto;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.shows;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.signInAs;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.find;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.row;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.photo.comments.PhotoCommentsActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCommentsTest {

    /** A comment written under someone's photo shows there; the owner deletes it. */
    @Test
    public void writeReadAndDeletePhotoComment() throws Exception {
        String ivan = ownerWithPhoto("Ivan");
        // ownerWithPhoto leaves Ivan signed in, and the comment must be written as Olga.
        signIn("Olga");
        PhotoCommentsActivity comments = openComments(ivan);
        RecyclerView list = comments.findViewById(R.id.comments);
        ((EditText) comments.findViewById(R.id.message_field)).setText("Nice photo");
        comments.findViewById(R.id.send_button).performClick();
        // Waits for a row with the message text to appear in the list.
        await("comment shown", () -> row(list, "Nice photo") != null);

        // Switches the session back to Ivan without creating a new user, so the same comment is
        // now seen by the photo's owner.
        signInAs(ivan);
        PhotoCommentsActivity mine = openComments(ivan);
        RecyclerView myList = mine.findViewById(R.id.comments);
        await("comment for owner", () -> row(myList, "Nice photo") != null);
        // A long click comes first, then the delete menu item, the same order as a user's long
        // press.
        row(myList, "Nice photo").performLongClick();
        shadowOf(mine).clickMenuItem(R.id.delete);
        await("confirmation", () -> find(mine.getSupportFragmentManager(), QuestionDialog.class) != null);
        find(mine.getSupportFragmentManager(), QuestionDialog.class).getView().findViewById(R.id.ok).performClick();
        // The row is expected to stay in the list while no shown text view inside it still
        // contains the message.
        await("comment deleted", () -> row(myList, "Nice photo") != null && !shows(row(myList, "Nice photo"), "Nice photo"));
    }

    /**
     * Opens the comments of the first photo in owner's grid: the viewer, then its comments button,
     * then the started activity built from the captured intent, since Robolectric does not launch
     * it.
     */
    private static PhotoCommentsActivity openComments(String owner) {
        PhotoViewerActivity viewer = openViewer(openPhotos(owner), 0);
        viewer.findViewById(R.id.comments_button).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PhotoCommentsActivity.class, intent).setup().get();
    }
}
