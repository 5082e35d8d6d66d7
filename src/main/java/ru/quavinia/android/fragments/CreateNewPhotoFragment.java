/*
 * Lets the user add a photo to an album either from a picked image or from a link. The album comes
 * from the newInstance argument. Picking goes through the host activity, whose result lands in
 * onActivityResult; that copies the image to a local file and keeps its path in filePath. upload
 * builds one request from whichever source is set, shows progress and disables the button, and the
 * listener either closes the activity or re-enables uploading.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.ToastHelper;
import ru.twentyfouropen.android.R;

/**
 * Picks an image (or takes a link to one) and uploads it into the album given by the host
 * activity: a local file goes through UploadImageRequest (type 226), a link through
 * UploadPhotoByUrlRequest (type 244). On success the activity ends with RESULT_OK.
 */
public class CreateNewPhotoFragment extends Fragment {

    /**
     * The host activity forwards only this request code to the fragment.
     */
    private static final int PICK_IMAGE_REQUEST = 10001;

    /**
     * Empty rather than null when no album argument is given, so album_id is always put as a
     * string.
     */
    private String album = "";
    /**
     * Null until an image is picked and kept set afterwards, so once a file is picked a link typed
     * in the URL field is ignored.
     */
    private String filePath;

    private ImageView preview;
    private EditText urlField;
    private EditText descriptionField;
    private CheckBox setDefaultCheckBox;
    private CheckBox blockCommentsCheckBox;
    private CheckBox blockRateCheckBox;
    private View uploadButton;
    private View progress;

    public static CreateNewPhotoFragment newInstance(String album) {
        Bundle args = new Bundle();
        args.putString("album", album);
        CreateNewPhotoFragment fragment = new CreateNewPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_new_photo, container, false);
        if (getArguments() != null && getArguments().getString("album") != null) {
            album = getArguments().getString("album");
        }
        preview = root.findViewById(R.id.photo_preview);
        urlField = root.findViewById(R.id.photo_url);
        descriptionField = root.findViewById(R.id.add_photo_description);
        setDefaultCheckBox = root.findViewById(R.id.set_default_checkbox);
        blockCommentsCheckBox = root.findViewById(R.id.comments_checkbox);
        blockRateCheckBox = root.findViewById(R.id.deny_evaluate_checkbox);
        uploadButton = root.findViewById(R.id.upload_button);
        progress = root.findViewById(R.id.progress);

        // The picker is started from the activity, which hands request code 10001 back here.
        root.findViewById(R.id.choose_photo_button).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_photo)), PICK_IMAGE_REQUEST);
        });
        uploadButton.setOnClickListener(v -> upload());
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker or an answer without a Uri leave filePath and
        // the preview unchanged.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // UploadOperation streams from a path on disk, so the content is copied to the cache first.
        filePath = MediaContentUtil.copyUriToTempFile(getContext(), uri);
        preview.setImageURI(uri);
    }

    private void upload() {
        String url = urlField.getText().toString().trim();
        // With neither a file nor a non-blank link, the tap does nothing and shows no message.
        if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(url)) {
            return;
        }
        Request request;
        // A picked file takes precedence over a typed link when both are present.
        if (!TextUtils.isEmpty(filePath)) {
            request = new Request(226);
            request.put("file", filePath);
            request.put("block_comments", blockCommentsCheckBox.isChecked());
            request.put("block_rate", blockRateCheckBox.isChecked());
            request.put("set_default", setDefaultCheckBox.isChecked());
        } else {
            // With all three boxes unchecked, the additional string reads
            // block_comments=false&block_rate=false&set_default=false; the file branch sends the
            // same flags as separate booleans.
            request = new Request(244);
            request.put("photo_file_url", url);
            // The flags travel as the k=v& string the operation copies into the body.
            request.put("additional", "block_comments=" + blockCommentsCheckBox.isChecked()
                    + "&block_rate=" + blockRateCheckBox.isChecked()
                    + "&set_default=" + setDefaultCheckBox.isChecked());
        }
        // These three fields are shared by both request types.
        request.put("album_id", album);
        request.put("login", AppPreferences.getInstance().getLogin());
        request.put("description", descriptionField.getText().toString());

        // The button stays disabled until a callback runs, which keeps a second tap from sending a
        // duplicate upload.
        uploadButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                // The answer may arrive after the fragment is detached, when getActivity would be
                // null; in that case nothing more is done.
                if (!isAdded()) {
                    return;
                }
                ToastHelper.showInfoResId(getActivity(), R.string.photo_uploaded);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onRequestFailed() {
                // super runs first, and then the form is unlocked so the user can try again.
                super.onRequestFailed();
                enableUpload();
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                super.onRequestCustomError(request, resultData);
                enableUpload();
            }
        });
    }

    private void enableUpload() {
        // Skipped when the fragment is no longer added, matching the guard on the success path.
        if (!isAdded()) {
            return;
        }
        uploadButton.setEnabled(true);
        progress.setVisibility(View.GONE);
    }
}
