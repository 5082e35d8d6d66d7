/*
 * Checks, against the test app's server, that a contact can be allowed to see hidden photos.
 * Ivan's message to Olga links the two users. Olga then opens her photos grid, taps the edit
 * button on the last header and ticks Ivan in the screen that opens. The result is read back from
 * the server, not from the UI.
 */
package ru.quavinia.android.ui.photo;

import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.count;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.grid;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.item;
import static ru.quavinia.android.ui.photo.PhotoTestSupport.openPhotos;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.call;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.newUser;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.withLogin;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.quavinia.android.TestApp;
import ru.quavinia.android.ui.photo.hidden.HiddenPhotosListActivity;
import ru.twentyfouropen.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HiddenPhotosTest {

    /** The hidden album's button lists my contacts; ticking one lets them see my hidden photos. */
    @Test
    public void allowContactToSeeHiddenPhotos() {
        String me = signIn("Olga");
        String ivan = newUser("Ivan Friend", "b");
        // The message is what links Ivan to Olga; the contacts list is later expected to hold
        // exactly this one entry.
        TestApp.SERVER.sendMessage(ivan, me, "hi");
        PhotosActivity photos = openPhotos(me);
        RecyclerView grid = grid(photos);
        await("hidden album", () -> item(grid, 1, 0) != null);
        // This is the edit button of the last header row in the grid; count(grid, 1) - 1 is that
        // header's index among all header items.
        item(grid, 1, count(grid, 1) - 1).findViewById(R.id.header_edit_button).performClick();
        // Robolectric only records the started activity, so the screen is built by hand from the
        // captured intent.
        Intent intent = shadowOf(photos).getNextStartedActivityForResult().intent;
        HiddenPhotosListActivity screen = Robolectric.buildActivity(HiddenPhotosListActivity.class, intent).setup().get();

        ListView contacts = screen.findViewById(R.id.contacts_list);
        await("contact listed", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row for position 0, so clicking its
        // checkbox runs the adapter's own listener.
        View row = contacts.getAdapter().getView(0, null, contacts);
        row.findViewById(R.id.contact_checkbox).performClick();
        // Polls request 908 for Ivan until its watch value is Boolean.TRUE; null or false keep the
        // wait going.
        await("allowed", () -> Boolean.TRUE.equals(call(withLogin(908, ivan)).getSerializable("watch")));
    }
}
