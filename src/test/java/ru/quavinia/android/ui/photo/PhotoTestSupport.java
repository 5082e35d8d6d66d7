/*
 * Shared helpers for the photo tests, all working against the test application's server. Data is
 * set up by sending the app's own numbered requests through call. Screens are built with
 * Robolectric from the intents the previous screen started, since Robolectric records those
 * intents instead of launching them. Grid helpers force a layout and tell cells apart by view
 * type. Sign-in state lives in the data manager, so each helper acts as whoever signed in last.
 */
package ru.quavinia.android.ui.photo;

import static org.robolectric.Shadows.shadowOf;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.await;
import static ru.quavinia.android.ui.visitors.VisitorsTestSupport.call;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ru.quavinia.android.activities.CreateNewPhotoActivity;
import ru.quavinia.android.object.Photo;
import ru.twentyfouropen.android.R;

/** Shared steps of the photo tests. */
final class PhotoTestSupport {
    private PhotoTestSupport() {
    }

    /** My photos, as the profile opens them (PhotosActivity.launch). */
    static PhotosActivity openPhotos(String login) {
        // The name and age extras are fixed, whatever login is passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosActivity.class);
        intent.putExtra("login", login);
        intent.putExtra("name", "Olga");
        intent.putExtra("age", 36);
        return Robolectric.buildActivity(PhotosActivity.class, intent).setup().get();
    }

    /**
     * The photos grid is the RecyclerView with the id albums.
     */
    static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.albums);
    }

    /** Lays the grid out and returns its item of the given view type (1 header, 2 add, 3 photo), or null. */
    static View item(RecyclerView list, int type, int nth) {
        // Measures and lays out the grid at a fixed 1080 by 6000 so the RecyclerView binds its
        // children; cells that would fall below 6000 pixels are not children and are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        int seen = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            RecyclerView.ViewHolder holder = list.getChildViewHolder(child);
            // seen is compared before it is incremented. For nth 1, the first matching child
            // checks 0 and moves seen to 1, and the second checks 1 and is returned.
            if (holder.getItemViewType() == type && seen++ == nth) {
                return child;
            }
        }
        return null;
    }

    /**
     * Counts laid-out items of one view type by asking item for n = 0, 1, 2 until it returns null.
     * With two photo cells, indexes 0 and 1 are found and 2 is not, so 2 is returned. Each step
     * lays the grid out again.
     */
    static int count(RecyclerView list, int type) {
        int n = 0;
        while (item(list, type, n) != null) {
            n++;
        }
        return n;
    }

    /** A small real JPEG file. */
    static Uri jpeg() throws Exception {
        // Writes a 40 by 30 RGB image with one red pixel to a temp file and returns the file's
        // URI.
        File file = File.createTempFile("shot", ".jpg");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xff0000);
        ImageIO.write(image, "jpg", file);
        return Uri.fromFile(file);
    }

    /** Creates an album through the app's request; returns its id. */
    static String album(String login, String name) {
        // Sends create request 228, then reads the album list back and returns the id of the first
        // album whose name equals name. With duplicate names that is the first in list order, and
        // no match throws AssertionError.
        Request request = new Request(228);
        request.put("login", login);
        request.put("name", name);
        call(request);
        for (Parcelable album : albums(login)) {
            if (((ru.quavinia.android.object.Album) album).getAlbumName().equals(name)) {
                return ((ru.quavinia.android.object.Album) album).getAlbumId();
            }
        }
        throw new AssertionError("no album " + name);
    }

    static ArrayList<Parcelable> albums(String login) {
        Request request = new Request(214);
        request.put("login", login);
        // Request 214 answers with a bundle whose albums list is returned as it comes.
        return call(request).getParcelableArrayList("albums");
    }

    /** The photos of a user, as the app reads them (request 213). */
    static ArrayList<Photo> photos(String login) {
        Request request = new Request(213);
        request.put("login", login);
        return call(request).getParcelableArrayList("photos");
    }

    /** Uploads a file into the album through the app's upload screen. */
    static void uploadFile(String login, String albumId, String description) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNewPhotoActivity.class);
        intent.putExtra("album", albumId);
        // setup runs the screen through create, start and resume before the picker is used.
        ActivityController<CreateNewPhotoActivity> controller = Robolectric.buildActivity(CreateNewPhotoActivity.class, intent).setup();
        CreateNewPhotoActivity screen = controller.get();
        pickAndUpload(screen, description);
    }

    static void pickAndUpload(CreateNewPhotoActivity screen, String description) throws Exception {
        screen.findViewById(R.id.choose_photo_button).performClick();
        // The chooser is only recorded, so its result is fed back by hand: RESULT_OK with the temp
        // JPEG's URI as the data.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(jpeg()));
        ((android.widget.EditText) screen.findViewById(R.id.add_photo_description)).setText(description);
        screen.findViewById(R.id.upload_button).performClick();
        // Returns only once the upload screen finishes.
        await("upload", screen::isFinishing);
    }

    /** A user named name with one photo in album "Trip", uploaded through the app; the session is left signed in as them. */
    static String ownerWithPhoto(String name) throws Exception {
        // The album is created and the file uploaded while signed in as the new user, with the
        // description Sea.
        String owner = ru.quavinia.android.ui.visitors.VisitorsTestSupport.signIn(name);
        uploadFile(owner, album(owner, "Trip"), "Sea");
        return owner;
    }

    /** Signs in again as an existing user (login#login-by-auth-key). */
    static void signInAs(String login) {
        Request request = new Request(19);
        request.put("auth_key", ru.quavinia.android.TestApp.SERVER.createAuthKey(login, "/"));
        // Request 19 carries a fresh auth key from the test server, and its answer is saved as the
        // current session.
        ru.quavinia.android.Application.getDataManager().saveAuth(call(request));
    }

    /** True when a shown text view under the view contains the text. */
    static boolean shows(View view, String text) {
        // Searches depth-first. A TextView matches only if it is shown, meaning it and all its
        // ancestors are visible and it is attached, and its text contains text; otherwise each
        // child of a ViewGroup is searched.
        if (view instanceof android.widget.TextView && view.isShown()
                && String.valueOf(((android.widget.TextView) view).getText()).contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the nth photo of the grid in the viewer, as a tap does. */
    static PhotoViewerActivity openViewer(PhotosActivity photos, int nth) {
        RecyclerView grid = grid(photos);
        // Waits for the nth photo cell, taps it, and builds the viewer from the intent the grid
        // started.
        await("photo in grid", () -> item(grid, 3, nth) != null);
        item(grid, 3, nth).performClick();
        Intent intent = shadowOf(photos).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
    }

    /** The text of the latest toast, plain or with the app's own layout. */
    static String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with no view falls back to Robolectric's recorded text.
        if (toast.getView() == null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        // A toast with its own view yields the texts of all its TextViews, joined depth-first with
        // no separator.
        StringBuilder text = new StringBuilder();
        collect(toast.getView(), text);
        return text.toString();
    }

    /**
     * Unlike shows, this does not check visibility.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof android.widget.TextView) {
            text.append(((android.widget.TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static String text(Activity activity, int id) {
        // The view with this id must be a TextView; its text is returned through String.valueOf,
        // so null text gives the string null.
        return String.valueOf(((android.widget.TextView) activity.findViewById(id)).getText());
    }
}
