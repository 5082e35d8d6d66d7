/*
 * Hosts the photo viewer screen. The static launchers pack profile details into intent extras,
 * together with either one photo id or an array of photos, and onCreate and onNewIntent read them
 * back. A ProfilePhotoViewerFragment is placed in R.id.content, and a new PhotoViewerPresenter is
 * built around it. The presence of the "id" extra picks the mode: with it the presenter loads one
 * photo by id, without it the "photos" array is shown from "position". onNewIntent reuses the
 * fragment already in the container, refreshing its viewer info and dismissing its dialogs before
 * it wires up a fresh presenter.
 */
package ru.quavinia.android.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ru.quavinia.android.object.Photo;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ActivityUtils;
import ru.twentyfouropen.android.R;

public class PhotoViewerActivity extends AppCompatActivity {

    /**
     * Single-photo launcher: it puts the "id" extra, and that extra is what makes onCreate and
     * onNewIntent take the load-by-id branch. With REORDER_TO_FRONT, an already running viewer is
     * brought forward and gets these extras through onNewIntent.
     */
    public static void launchViewer(Fragment fragment, int anchorPosition, boolean currentUser, String login, String name, int age, int photoId, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PhotoViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("position", anchorPosition);
        intent.putExtra("isme", currentUser);
        intent.putExtra("login", login);
        intent.putExtra("name", name);
        intent.putExtra("age", age);
        // Stored as an int and read back with getIntExtra, then widened to long for the presenter.
        intent.putExtra("id", photoId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Array launcher: no "id" extra is put, so the receiving side takes the photos branch. When
     * clearStack is false, NO_HISTORY is added as well, so the viewer is not kept in the back
     * stack once the user leaves it.
     */
    public static void launchViewerWithPhotos(Fragment fragment, int anchorPosition, boolean currentUser, String login, String name, int age, Photo[] photos, String hidenPhotoMode, int requestCode, boolean clearStack) {
        Intent intent = new Intent(fragment.getActivity(), PhotoViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!clearStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        intent.putExtra("position", anchorPosition);
        intent.putExtra("isme", currentUser);
        intent.putExtra("login", login);
        intent.putExtra("name", name);
        intent.putExtra("age", age);
        // Goes in as a Parcelable array and comes back from getParcelableArrayExtra as
        // Parcelable[], which is why the readers cast it element by element.
        intent.putExtra("photos", photos);
        intent.putExtra("hiden_photo_mode", hidenPhotoMode);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the fragment already in R.id.content, such as one restored after re-creation, so its
     * state survives. Otherwise it builds a new one from the launch extras. The photo id or array
     * is not given to the fragment; those go to the presenter.
     */
    private ProfilePhotoViewerFragment getOrCreateFragment() {
        ProfilePhotoViewerFragment viewerFragment = (ProfilePhotoViewerFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (viewerFragment != null) {
            return viewerFragment;
        }

        Intent intent = getIntent();
        return ProfilePhotoViewerFragment.newInstance(
                intent.getBooleanExtra("isme", false),
                intent.getStringExtra("login"),
                intent.getStringExtra("name"),
                intent.getIntExtra("age", 0),
                intent.getStringExtra("hiden_photo_mode")
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        ProfilePhotoViewerFragment fragment = getOrCreateFragment();
        ActivityUtils.replaceFragmentWithoutTag(getSupportFragmentManager(), R.id.content, fragment);
        Intent intent = getIntent();
        final boolean isSelf = intent.getBooleanExtra("isme", false);
        final String login = intent.getStringExtra("login");
        // Mode choice: launchViewer sets "id" and launchViewerWithPhotos does not, so callers must
        // supply one of "id" or "photos".
        if (intent.hasExtra("id")) {
            final long photoId = intent.getIntExtra("id", 0);
            // The presenter is not stored here; its constructor hands itself to the fragment
            // through setPresenter, and the fragment holds the reference.
            new PhotoViewerPresenter(photoId, login, MyLoveRequestManager.getInstance(this), fragment);
        } else {
            Parcelable[] photoParcels = intent.getParcelableArrayExtra("photos");
            // The runtime type of the returned array is Parcelable[], so the array itself cannot
            // be cast to Photo[]; each element is cast into a new array instead.
            Photo[] photos = new Photo[photoParcels.length];
            for (int index = 0; index < photoParcels.length; index++) {
                photos[index] = (Photo) photoParcels[index];
            }
            // Defaults to 0, the first photo, when no position was sent.
            final int position = intent.getIntExtra("position", 0);
            new PhotoViewerPresenter(photos, position, login, MyLoveRequestManager.getInstance(this), fragment);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, such as getOrCreateFragment on
        // re-creation, see the new extras rather than the first launch's.
        setIntent(intent);

        final boolean isSelf = intent.getBooleanExtra("isme", false);
        final String login = intent.getStringExtra("login");

        // Expects the fragment that onCreate already placed in the container; it is updated in
        // place rather than replaced.
        ProfilePhotoViewerFragment fragment = (ProfilePhotoViewerFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        fragment.setViewerInfo(
                isSelf,
                login,
                intent.getStringExtra("name"),
                intent.getIntExtra("age", 0),
                intent.getStringExtra("hiden_photo_mode")
        );
        // Closes any dialogs left from the previous photo set before the new presenter takes over
        // the fragment.
        fragment.dismissDialogs();
        if (intent.hasExtra("id")) {
            final long photoId = intent.getIntExtra("id", 0);
            new PhotoViewerPresenter(photoId, login, MyLoveRequestManager.getInstance(this), fragment);
        } else {
            Parcelable[] photoParcels = intent.getParcelableArrayExtra("photos");
            Photo[] photos = new Photo[photoParcels.length];
            for (int index = 0; index < photoParcels.length; index++) {
                photos[index] = (Photo) photoParcels[index];
            }
            final int position = intent.getIntExtra("position", 0);
            new PhotoViewerPresenter(photos, position, login, MyLoveRequestManager.getInstance(this), fragment);
        }
    }
}
