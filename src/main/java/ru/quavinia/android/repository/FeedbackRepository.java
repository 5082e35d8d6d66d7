/*
 * Fetches the photo-verify list and uploads feedback with an attached file, through a lazily
 * created shared instance. uploadFile turns a local path into a multipart part whose content type
 * comes from getMimeType.
 */
package ru.quavinia.android.repository;

import android.webkit.MimeTypeMap;

import io.reactivex.Single;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.EmptyResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.PhotoVerifyList;

public class FeedbackRepository {

    // region Members

    private MyLoveService service;

    // endregion

    // region Singleton

    public static FeedbackRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new FeedbackRepository(service);
        }
        return instance;
    }

    private FeedbackRepository(MyLoveService service) {
        this.service = service;
    }

    private static FeedbackRepository instance = null;

    // endregion

    private static String getMimeType(File file) {
        // The extension is taken from the path text and lowercased before lookup. For example,
        // "pic.JPG" becomes "jpg", which maps to "image/jpeg".
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        String mimeType = null;
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        if (mimeType == null) {
            mimeType = "image/*";
        }
        return mimeType;
    }

    // region Command

    public Single<CommandResponse<PhotoVerifyList>> getPhotoVerifyList() {
        return service.getPhotoVerifyList();
    }

    public Single<EmptyResponse> uploadFile(String imagePath, String description) {
        File file = new File(imagePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse(getMimeType(file)), file);
        // The form field is named "file_name", and the file's own name is sent as the filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file_name", file.getName(), requestFile);

        // The same "file_name" string is passed again to the service, matching the part's field
        // name.
        return service.sendFeedback(body, description, "file_name");
    }

    // endregion
}
