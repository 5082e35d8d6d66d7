/*
 * Shows one feedback category, with its title, HTML text and optional form, and sends the user's
 * message to the server. It can also attach a picked photo and a JSON block of device details.
 * onCreateView reads the category from the arguments and sets isLoggedIn and deviceInfo before
 * bindCategory uses them. A photo goes from a tap, to a permission request (code 1), to the picker
 * (code 2), to onActivityResult, and then to loadPhoto, which stores photoPath. submitFeedback
 * validates the fields, picks the request type by whether photoPath is set, and runs the request
 * through MyLoveRequestManager. On completion the keyboard is hidden, a toast shown and the host
 * activity finished with RESULT_OK.
 */
package ru.quavinia.android.ui.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.quavinia.android.views.HtmlTextView;
import ru.twentyfouropen.android.R;

public class SendFeedbackFragment extends BaseFragment {
    private TextView title;
    private HtmlTextView text;
    private EditText email;
    private EditText login;
    private EditText message;
    private ImageView photo;
    private View form;
    private View noauthForm;
    private View submitButton;

    /**
     * Comes from the arguments in onCreateView, and is null if there were no arguments.
     */
    private String categoryId;
    /**
     * Assigned only by loadPhoto and reset to null when decoding fails. If it is non-empty,
     * submitFeedback sends the file.
     */
    private String photoPath;
    /**
     * Logged-out users must also give their name and email.
     */
    private boolean isLoggedIn;
    /**
     * Built once per view creation, so its time field is when the screen opened, not when feedback
     * was sent.
     */
    private String deviceInfo;

    /**
     * Collects OS release, device name, screen size, local time and total storage into a JSON
     * string. A JSONException only prints a trace, and whatever keys were already added are still
     * returned.
     */
    private String buildDeviceInfo() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        final String time = sdf.format(Calendar.getInstance().getTime());

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        // Pixel width by height, for example "1080x1920".
        final String screen = String.valueOf(displayMetrics.widthPixels + "x" + displayMetrics.heightPixels);

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("android", Build.VERSION.RELEASE);
            jsonObject.put("device", Build.DEVICE);
            jsonObject.put("screen", screen);
            jsonObject.put("time", time);
            jsonObject.put("internal_memory", getInternalMemory());
            jsonObject.put("external_memory", getExternalMemory());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String getInternalMemory() {
        // Gives total capacity, not free space: block count times block size. For example,
        // 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which formatSize turns into
        // "3,906MB".
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long internalMemSize = (statFs.getBlockCount() * blockSize);
        return formatSize(internalMemSize);
    }

    public boolean isExternalStorageMounted() {
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    public String getExternalMemory() {
        if (isExternalStorageMounted()) {
            File pathInternal = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(pathInternal.getPath());
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            long externalMemSize = (totalBlocks * blockSize);
            return formatSize(externalMemSize);
        }
        // An unmounted card yields an empty string for external_memory.
        return "";
    }


    /**
     * Only a category id is passed, and onCreateView builds a default text-area category around
     * it.
     */
    public static SendFeedbackFragment newInstanceForId(String categoryId) {
        Bundle bundle = new Bundle();
        bundle.putString("category_id", categoryId);

        SendFeedbackFragment fragment = new SendFeedbackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The whole category is passed; onCreateView checks for this key first.
     */
    public static SendFeedbackFragment newInstance(FeedbackCategory feedbackCategory) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", feedbackCategory);

        SendFeedbackFragment fragment = new SendFeedbackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the fragment's
        // container only when it is attached.
        View view = inflater.inflate(R.layout.fragment_send_feedback, null);

        title = view.findViewById(R.id.title);
        text = view.findViewById(R.id.text);
        email = view.findViewById(R.id.email);
        login = view.findViewById(R.id.login);
        message = view.findViewById(R.id.message);
        noauthForm = view.findViewById(R.id.noauth_form);
        form = view.findViewById(R.id.form);
        photo = view.findViewById(R.id.photo);
        submitButton = view.findViewById(R.id.submit);

        initActionBar();

        Bundle bundle = getArguments();
        if (bundle != null) {
            FeedbackCategory category;
            // If both keys are present, the parcelled category wins.
            if (bundle.containsKey("category")) {
                category = bundle.getParcelable("category");
                categoryId = category.getId();
            } else {
                categoryId = bundle.getString("category_id");
                // The synthesized category uses type "textarea", so bindCategory shows the message
                // form.
                category = new FeedbackCategory();
                category.setId(categoryId);
                category.setTitle(getResources().getString(R.string.send_admin_advice_title));
                category.setText(getResources().getString(R.string.send_admin_advice_text));
                category.setType("textarea");
            }

            // Any non-empty stored login counts as logged in.
            isLoggedIn = !TextUtils.isEmpty(AppPreferences.getInstance().getLogin());
            deviceInfo = buildDeviceInfo();

            bindCategory(category);
        }

        return view;
    }

    /**
     * Divides by 1024 at most twice, so anything at or above a megabyte stays in MB. Then it adds
     * commas every three digits from the right. For example, 5,368,709,120 becomes 5,120 after two
     * divisions, which is printed as "5,120MB". A value of 500 has no suffix and no comma.
     */
    public String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // thousands separators
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    private void bindCategory(FeedbackCategory category) {
        this.title.setText(category.getTitle());

        String html = category.getText().replaceAll("mylove\\:\\/\\/", String.format("%s://", "twentyfouropen2"));

        HtmlTextHelper.setHtmlTextFromContext(getActivity(), this.text, html, false, null);

        // The message form appears only for type "textarea", compared ignoring case. The name and
        // email fields appear only for logged-out users.
        this.form.setVisibility(category.getType().equalsIgnoreCase("textarea") ? View.VISIBLE : View.GONE);
        this.noauthForm.setVisibility(!isLoggedIn ? View.VISIBLE :View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 2, the picker, is handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            Uri uri = data.getData();
            if (uri == null) {
                ToastHelper.showInfoResId(getActivity(), R.string.incorrect_file);
                photoPath = null;
                return;
            }

            // This local variable is separate from the field, which is set only inside loadPhoto.
            String photoPath = MediaContentUtil.getPath(getActivity(), uri);
            if (TextUtils.isEmpty(photoPath)) {
                // If the URI has no file-system path, its content is copied to a temp file so it
                // can still be decoded and uploaded.
                photoPath = MediaContentUtil.copyUriToTempFile(getActivity(), uri);
            }

            if (!TextUtils.isEmpty(photoPath)) {
                loadPhoto(photoPath);
            } else {
                ToastHelper.showErrorResId(getActivity(), R.string.incorrect_file_try_other);
            }
        }
    }

    private void loadPhoto(String path) {
        // The field is assigned before validation, so an empty path leaves photoPath empty and no
        // file is attached.
        photoPath = path;

        if (TextUtils.isEmpty(photoPath)) {
            ToastHelper.showInfoResId(getActivity(), R.string.incorrect_file);
            return;
        }

        // Only the three rotation tags map to angles. Any other orientation, or an unreadable EXIF
        // block, leaves rotate at 0.
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "180");
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "90");
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "270");
                rotate = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Clears the previous preview before decoding, so a failed decode leaves the view blank.
        photo.setImageBitmap(null);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This is a two-pass decode. The first pass reads only the dimensions, and the second
        // decodes a subsampled bitmap aimed at about 300x300 to limit memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        options.inSampleSize = MediaContentUtil.calculateInSampleSize(options, 300, 300);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
        // An undecodable file clears photoPath, so a later submit sends no attachment.
        if (bitmap == null) {
            ToastHelper.showInfoResId(getActivity(), R.string.incorrect_file);
            photoPath = null;
            return;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);

        // The bitmap is rotated by the EXIF angle with filtering on. A rotate of 0 gives an
        // unrotated copy.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        photo.setImageBitmap(rotatedBitmap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Code 1 is the permission request made when the photo view is tapped. Once granted, the
        // picker opens with code 2.
        switch (requestCode) {
            case 1: {
                if (PermissionUtils.allGranted(grantResults)) {
                    NavigationUtils.pickImage(this, 2);
                } else {
                    ToastHelper.showInfoResId(getContext(), R.string.need_access_photos);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void initActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            configureActionBar((AppCompatActivity) getActivity());
        }
    }

    public void configureActionBar(AppCompatActivity activity) {
        // Assumes the AppCompat activity has a support action bar; a null one would throw here.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View customActionBar = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);
        TextView actionBarTextView = customActionBar.findViewById(R.id.action_bar_title);
        actionBarTextView.setText(getString(R.string.page_help));

        activity.getSupportActionBar().setCustomView(customActionBar);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        photo.setOnClickListener(v -> {
            // If requestPermissions returns true, the picker opens at once. Otherwise the outcome
            // arrives in onRequestPermissionsResult.
            if (PermissionUtils.requestPermissions(this, 1, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                NavigationUtils.pickImage(this, 2);
            }
        });

        submitButton.setOnClickListener((v) -> {
            submitFeedback();
        });
    }

    public void submitFeedback() {
        String userEmail = email.getText().toString();
        String userName = login.getText().toString();
        String userMessage = message.getText().toString();

        // Email and name are checked only for logged-out users, in this order: email present,
        // email valid, name present. The message is required for everyone.
        if (TextUtils.isEmpty(userEmail) && !isLoggedIn) {
            ToastHelper.showError(getActivity(), getResources().getString(R.string.input_email));
            return;
        }

        if (!EmailUtils.isValidEmail(userEmail) && !isLoggedIn) {
            ToastHelper.showError(getActivity(), getResources().getString(R.string.input_correct_email));
            return;
        }

        if (TextUtils.isEmpty(userName) && !isLoggedIn) {
            ToastHelper.showError(getActivity(), getResources().getString(R.string.input_your_name));
            return;
        }

        if (TextUtils.isEmpty(userMessage)) {
            ToastHelper.showError(getActivity(), getResources().getString(R.string.input_message_text));
            return;
        }


        Request request;
        // An attached photo switches to request type 604 carrying the file path. Without one, type
        // 601 is used.
        if (!TextUtils.isEmpty(photoPath)) {
            request = new Request(604);
            request.put("file", photoPath);
        } else {
            request = new Request(601);
        }

        // Logged-in users send no name or email.
        if (!isLoggedIn) {
            request.put("uname", userName);
            request.put("email", userEmail);
        }

        request.put("message", userMessage);
        request.put("category_id", categoryId);
        request.put("json_info", deviceInfo);

        DefaultRequestListener listener = new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);

                // The fragment may be detached by the time the request finishes, so nothing is
                // done without an activity.
                Activity activity = SendFeedbackFragment.this.getActivity();
                if (activity != null) {
                    InputMethodManager inputManager = (InputMethodManager) SendFeedbackFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (activity.getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(SendFeedbackFragment.this.getActivity().getCurrentFocus().getWindowToken(), 0);
                    }

                    // Category "77" gets a different confirmation message from all other
                    // categories.
                    if (categoryId.equalsIgnoreCase("77")) {
                        ToastHelper.showInfoResId(SendFeedbackFragment.this.getActivity(), R.string.ready);
                    } else {
                        ToastHelper.showInfoResId(SendFeedbackFragment.this.getActivity(), R.string.feedback_was_sent);
                    }

                    // Tells the caller the feedback went through, then closes the screen.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        };

        MyLoveRequestManager.getInstance(getActivity()).execute(request, listener);
    }

}
