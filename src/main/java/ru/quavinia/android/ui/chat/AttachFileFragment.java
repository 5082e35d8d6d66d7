/*
 * Lets the user pick one image, preview it and upload it to a chat contact. onViewCreated opens
 * the system picker right away. onActivityResult resolves the chosen URI either to a local path,
 * stored in filePath, or to an http(s) address, stored in photoUrl, and shows a preview.
 * uploadFile sends whichever of the two is set. On success, UploadRequestListener closes the host
 * activity with RESULT_OK and the returned message. The uploading flag stops a second tap from
 * starting another upload until a result or failure clears it.
 */
package ru.quavinia.android.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequest;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

public class AttachFileFragment extends ProgressFragment {

    /**
     * Read from the contact argument and sent with every upload request. It stays null when the
     * argument is absent.
     */
    private String contact;
    private ImageView imagePreview;
    private View sendButton;
    private View cancelButton;
    /**
     * Local image path. Exactly one of filePath and photoUrl must be non-empty for uploadFile to
     * send anything.
     */
    private String filePath;
    /**
     * Remote image address, set only when the picked path has an http or https scheme.
     */
    private String photoUrl;
    /**
     * Blocks concurrent uploads. Each listener callback clears it.
     */
    private boolean uploading = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        setRetainInstance(false);
        setUserVisibleHint(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.attachment_menu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_attach_file, container, false);
        imagePreview = root.findViewById(R.id.image_preview);
        sendButton = root.findViewById(R.id.send);
        cancelButton = root.findViewById(R.id.cancel);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("contact")) {
            contact = arguments.getString("contact");
        }

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sendButton.setOnClickListener(view1 -> uploadFile());
        cancelButton.setOnClickListener(view12 -> cancel());

        // Opens the picker as soon as the view is first created, so the screen starts with the
        // chooser rather than an empty preview. A re-created view restores the earlier choice.
        if (savedInstanceState == null) {
            openFilePicker();
        } else {
            filePath = savedInstanceState.getString("file_path");
            photoUrl = savedInstanceState.getString("photo_url");
            if (!TextUtils.isEmpty(photoUrl)) {
                GlideRequest<Drawable> request = GlideApp.with(imagePreview.getContext()).load(photoUrl);
                request.placeholder(R.drawable.placeholder_photo);
                request.into(imagePreview);
            } else if (!TextUtils.isEmpty(filePath)) {
                final String savedPath = filePath;
                imagePreview.post(() -> loadPreview(savedPath));
            }
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file_path", filePath);
        outState.putString("photo_url", photoUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick closes the host activity only when nothing was chosen earlier. If an
        // image was already picked, the screen stays open with it.
        if (resultCode != Activity.RESULT_OK) {
            Activity activity = getActivity();
            if (activity != null && TextUtils.isEmpty(filePath) && TextUtils.isEmpty(photoUrl)) {
                activity.finish();
            }
            return;
        }

        switch (requestCode) {
            case 1:
                // With no result data, a toast is shown and any earlier choice is kept.
                if (data == null) {
                    ToastHelper.showErrorResId(getActivity(), R.string.incorrect_file_try_other);
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    ToastHelper.showInfoResId(getActivity(), R.string.incorrect_file);
                    filePath = null;
                    return;
                }

                // Tries to resolve the URI to a file path. When that yields nothing,
                // copyUriToTempFile supplies a path instead.
                String path = MediaContentUtil.getPath(getActivity(), uri);

                if (TextUtils.isEmpty(path)) {
                    path = MediaContentUtil.copyUriToTempFile(getActivity(), uri);
                }

                if (!TextUtils.isEmpty(path)) {
                    Uri parse = Uri.parse(path);

                    // An http or https path is kept as a remote address. filePath is cleared so
                    // the upload sends photoUrl, and Glide fetches the preview.
                    if ("http".equalsIgnoreCase(parse.getScheme()) || "https".equalsIgnoreCase(parse.getScheme())) {
                        filePath = null;
                        photoUrl = path;

                        GlideRequest<Drawable> request = GlideApp.with(imagePreview.getContext()).load(photoUrl);
                        request.placeholder(R.drawable.placeholder_photo);
                        request.into(imagePreview);
                    } else {
                        // A local path goes through loadPreview, which sets filePath and clears
                        // photoUrl.
                        loadPreview(path);
                    }
                } else {
                    ToastHelper.showErrorResId(getActivity(), R.string.incorrect_file_try_other);
                }
                break;
        }
    }

    /**
     * Uses request code 1, which onActivityResult handles. ACTION_GET_CONTENT with
     * CATEGORY_OPENABLE limits the choices to images that can be opened as streams.
     */
    private void openFilePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_source)), 1);
    }

    private void loadPreview(String loadPath) {
        filePath = loadPath;
        photoUrl = null;

        if (TextUtils.isEmpty(filePath)) {
            ToastHelper.showInfoResId(getActivity(), R.string.incorrect_file);
            filePath = null;
            return;
        }

        // Stays 0 when EXIF reading throws, the tag is missing, or the orientation is anything
        // other than the three plain rotations. Mirrored orientations are not corrected.
        int rotationAngle = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "90");
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "270");
            }

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "180");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Clears the old preview first, so a failed decode does not leave the previous image
        // showing.
        imagePreview.setImageBitmap(null);

        // Decodes in two passes. The first reads only the dimensions, then inSampleSize is
        // computed against half the preview size, so a large photo is decoded at a fraction of its
        // resolution.
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bmOptions);
        bmOptions.inSampleSize = MediaContentUtil.calculateInSampleSize(bmOptions, imagePreview.getWidth() / 2, imagePreview.getHeight() / 2);
        bmOptions.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, bmOptions);
        // decodeFile returns null when the file cannot be decoded. The path is then dropped, so
        // uploadFile will refuse it.
        if (bitmap == null) {
            ToastHelper.showInfoResId(getActivity(), R.string.incorrect_file);
            filePath = null;
            return;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);

        // Builds a rotated copy of the bitmap. With angle 0 the matrix is the identity.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imagePreview.setImageBitmap(rotatedBitmap);
    }

    public void cancel() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void uploadFile() {
        boolean hasFilePath = !TextUtils.isEmpty(filePath);
        boolean hasUrl = !TextUtils.isEmpty(photoUrl);

        // Exclusive or: the upload runs only when exactly one source is set. Both set or neither
        // set shows the choose-photo error.
        if (hasFilePath ^ hasUrl) {
            if (!uploading) {
                uploading = true;

                // Request type 315 carries a local path under the key file. Type 316 carries a
                // remote address under photo_file_url.
                final Request request = new Request(hasFilePath ? 315 : 316);
                request.put("contact", contact);
                request.put(hasUrl ? "photo_file_url" : "file", hasUrl ? photoUrl : filePath);

                setProgressMessage(R.string.uploading);
                showProgress();
                MyLoveRequestManager.getInstance(getActivity()).execute(request, new UploadRequestListener(getActivity()));
            }
        } else {
            ToastHelper.showErrorResId(getActivity(), R.string.choose_photo);
        }
    }

    /**
     * Stores contact in the fragment arguments, where onCreateView reads it. Arguments survive the
     * fragment being re-created.
     */
    public static AttachFileFragment newInstance(String contact) {
        Bundle args = new Bundle();
        args.putString("contact", contact);

        AttachFileFragment fragment = new AttachFileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The attach menu item reopens the picker. A new pick replaces the current choice.
        if (item.getItemId() == R.id.attach) {
            openFilePicker();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class UploadRequestListener extends DefaultRequestListener {

        private UploadRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFailed() {
            super.onRequestFailed();
            // A failure only hides progress and re-enables upload. The screen stays open for a
            // retry.
            dismissProgress();
            uploading = false;
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            super.onRequestCustomError(request, resultData);
            dismissProgress();

            // The server's error text is shown as received.
            String errorMessage = resultData.getString("error_message");
            ToastHelper.showError(AttachFileFragment.this.getActivity(), errorMessage);

            uploading = false;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            dismissProgress();

            Activity activity = AttachFileFragment.this.getActivity();
            // uploading is reset only while the fragment is attached to an activity.
            if (activity != null) {
                uploading = false;

                Intent intent = new Intent();
                // The message parcelable returned by the request is handed back to the caller
                // through setResult.
                if (resultData != null) {
                    Message message = resultData.getParcelable("message");
                    intent.putExtra("message", message);
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }
}
