/*
 * Lets the user pick a photo from the device, previews it with its EXIF rotation applied, and
 * submits it through the presenter. The presenter is handed in through setPresenter, started in
 * onResume, stopped in onPause, and receives every activity result. It drives the view back
 * through methods such as showPhotoPreview, showVerification, showExample and onPhotoSent. The
 * chosen image Uri is the shared state: it is set on preview, kept across recreation, and read on
 * submit. After a successful send, the activity finishes with RESULT_OK.
 */
package ru.quavinia.android.ui.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.Date;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.utils.GlideHelper;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.vo.PhotoVerifyList;
import ru.twentyfouropen.android.R;

public class PhotoConfirmationFragment extends Fragment implements PhotoConfirmationContract.View {

    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_PICK_IMAGE = 2;

    private TextView titleView;
    private ImageView exampleView;
    private HtmlTextView textView;
    private TextView acceptView;
    private ImageView photoView;
    private Button submitButton;

    /**
     * Uri of the chosen photo. It stays null until a preview succeeds or setSelectedImage is
     * called, and a failed decode in showRotatedPhoto resets it to null.
     */
    private Uri selectedImageUri;

    /**
     * Set through setPresenter. onResume, onPause, onActivityResult and the submit button all use
     * it, so it must be set before the fragment resumes.
     */
    private PhotoConfirmationContract.Presenter presenter;

    public static PhotoConfirmationFragment newInstance(String title, String text) {
        PhotoConfirmationFragment f = new PhotoConfirmationFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_confirmition, null);

        titleView = (TextView) view.findViewById(R.id.title);
        exampleView = (ImageView) view.findViewById(R.id.example);
        textView = (HtmlTextView) view.findViewById(R.id.text);
        acceptView = (TextView) view.findViewById(R.id.accept);
        photoView = (ImageView) view.findViewById(R.id.photo);
        submitButton = (Button) view.findViewById(R.id.submit);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the title and text keep their layout defaults.
        if (args != null) {
            titleView.setText(args.getString("title"));
            HtmlTextHelper.setHtmlTextFromContext(getActivity(), textView,
                    args.getString("text"), false, null);
        }
        photoView.setOnClickListener(v -> {
            // When requestPermissions returns true, the picker opens at once. Otherwise
            // onRequestPermissionsResult opens it once every requested permission is granted.
            if (PermissionUtils.requestPermissions(this, REQUEST_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                NavigationUtils.pickImage(this, REQUEST_PICK_IMAGE);
            }
        });
        submitButton.setOnClickListener(v -> {
            if (selectedImageUri != null) {
                // The Uri is turned into a file path at submit time. If no path can be obtained,
                // nothing is submitted and no message is shown.
                final String imagePath = getImagePath(selectedImageUri);
                if (!TextUtils.isEmpty(imagePath)) {
                    presenter.submitPhoto(imagePath);
                }
            } else {
                showMessage(R.string.choose_photo);
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a photo chosen before recreation can still be submitted; onCreate reads it back
        // under the same key.
        outState.putParcelable("pick_image_path", selectedImageUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedImageUri = (Uri) savedInstanceState.get("pick_image_path");
        }
    }

    /**
     * Tries a direct file path first and falls back to copying the content into a temp file. The
     * result can still be empty, which every caller checks.
     */
    private String getImagePath(Uri imageUri) {
        String path = MediaContentUtil.getPath(getActivity(), imageUri);
        if (TextUtils.isEmpty(path)) {
            path = MediaContentUtil.copyUriToTempFile(getActivity(), imageUri);
        }
        return path;
    }

    private void showRotatedPhoto(String path) {
        // The angle defaults to 0. A missing or unreadable EXIF block, or any orientation other
        // than the three handled, shows the image as decoded.
        int rotationAngle = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "90");
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "180");
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "270");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        photoView.setImageBitmap(null);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds, so the sample size can be chosen for a 300 by
        // 300 target before the real decode allocates pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxResolutionX = 300;
        int maxResolutionY = 300;
        options.inSampleSize = MediaContentUtil.calculateInSampleSize(options,
                maxResolutionX, maxResolutionY);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // Example: EXIF ROTATE_90 gives an angle of 90, and createBitmap returns a copy turned
            // 90 degrees, which swaps its width and height.
            matrix.postRotate(rotationAngle);

            photoView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        } else {
            // A file that can't be decoded clears the selection, so submit asks for a photo again.
            ToastHelper.showInfoResId(getActivity(), R.string.incorrect_file);
            selectedImageUri = null;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including the picker's, goes to the presenter, which calls back into the
        // view methods below.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // A denial shows a message and leaves the picker closed; tapping the photo asks
                // for the permission again.
                if (PermissionUtils.allGranted(grantResults)) {
                    NavigationUtils.pickImage(this, REQUEST_PICK_IMAGE);
                } else {
                    ToastHelper.showInfoResId(getContext(), R.string.need_access_photos);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void showMessage(int messageId) {
        ToastHelper.showInfoResId(getActivity(), messageId);
    }

    @Override
    public void showMessage(String message) {
        ToastHelper.showInfo(getActivity(), message);
    }

    @Override
    public void setPresenter(PhotoConfirmationContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showVerification(PhotoVerifyList.PhotoVerify verifyPhoto) {
        GlideApp.with(getContext())
                .load(verifyPhoto.getPhotoUrl())
                .into(photoView);
        acceptView.setVisibility(View.VISIBLE);
        String acceptText;
        // Accepted is a nullable Boolean: null means pending, true means verified and false means
        // rejected. The label reads as the relative time, then the status, joined by a space.
        if (verifyPhoto.getAccepted() == null) {
            acceptText = getString(R.string.photo_is_being_verified);
        } else if (verifyPhoto.getAccepted()) {
            acceptText = getString(R.string.photo_has_been_verified);
        } else {
            acceptText = getString(R.string.photo_was_rejected);
        }
        final String timeText = TimeUtils.formatRelativeDate(getContext(), new Date(verifyPhoto.getTimeMillis()));
        acceptView.setText(String.format("%s %s", timeText, acceptText));
    }

    @Override
    public void setSelectedImage(Uri data) {
        selectedImageUri = data;
    }

    @Override
    public void showExample(Uri uri) {
        exampleView.setVisibility(View.VISIBLE);
        // Glide is called only while the context is still valid, but the example view is made
        // visible either way.
        if (GlideHelper.isContextValid(getContext())) {
            GlideApp.with(getContext())
                    .asBitmap()
                    .load(uri)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(exampleView);
        }
    }

    @Override
    public void showPhotoPreview(Uri data) {
        // The Uri is stored only when a path resolves, so a failed lookup keeps the previous
        // selection.
        String path = getImagePath(data);
        if (!TextUtils.isEmpty(path)) {
            selectedImageUri = data;
            showRotatedPhoto(path);
        } else {
            ToastHelper.showErrorResId(getActivity(), R.string.incorrect_file_try_other);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter runs only while the fragment is resumed; onResume starts it again.
        presenter.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onPhotoSent() {
        ToastHelper.showInfoResId(getActivity(), R.string.feedback_was_sent);
        // RESULT_OK before finish lets FeedbackGroupsFragment, which started this screen with code
        // 1, reload the user's open feedback.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public Uri getSelectedImage() {
        // Null when nothing has been picked, or after a failed decode.
        return selectedImageUri;
    }
}
