/*
 * Turns an integer request type into a newly built operation and returns API failures to the
 * request's listener as a result bundle. The base RequestService calls getOperationForType for
 * each request it runs, and that method delegates to the static createOperation factory, which can
 * be called without a service instance. When an operation throws a CustomRequestException,
 * onCustomRequestException packs the API error fields into the bundle returned for that request.
 * Every case constructs a new operation, so no operation instance is reused between requests.
 */
package ru.quavinia.android.service;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import android.os.Bundle;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.AddBlockOperation;
import ru.quavinia.android.operations.AddFavoriteOperation;
import ru.quavinia.android.operations.ClearChatHistoryOperation;
import ru.quavinia.android.operations.ClearUserGuestsOperation;
import ru.quavinia.android.operations.DeleteFavoriteOperation;
import ru.quavinia.android.operations.DeleteFeedbackOperation;
import ru.quavinia.android.operations.DeleteFromMapOperation;
import ru.quavinia.android.operations.DeleteGiftMessageOperation;
import ru.quavinia.android.operations.DeleteGiftOperation;
import ru.quavinia.android.operations.GetCarFirmsOperation;
import ru.quavinia.android.operations.GetCarModelsOperation;
import ru.quavinia.android.operations.GetCometOperation;
import ru.quavinia.android.operations.GetCompetitionOperation;
import ru.quavinia.android.operations.GetFeedbackCategoriesOperation;
import ru.quavinia.android.operations.GetGalleryOperation;
import ru.quavinia.android.operations.GetGeoListOperation;
import ru.quavinia.android.operations.GetLatLngByCityOperation;
import ru.quavinia.android.operations.GetNotificationOperation;
import ru.quavinia.android.operations.GetPay1GalleryOperation;
import ru.quavinia.android.operations.GetPushSettingsOperation;
import ru.quavinia.android.operations.GetSearchParametersOperation;
import ru.quavinia.android.operations.GetUserFeedbackOperation;
import ru.quavinia.android.operations.HiddenContactIsCanWatch;
import ru.quavinia.android.operations.LogoutOperation;
import ru.quavinia.android.operations.MultiOperation;
import ru.quavinia.android.operations.PutToMapOperation;
import ru.quavinia.android.operations.QuickAuthOperation;
import ru.quavinia.android.operations.ResetSearchVipSettingsOperation;
import ru.quavinia.android.operations.RestoreAccountOperation;
import ru.quavinia.android.operations.RestorePasswordOperation;
import ru.quavinia.android.operations.SearchOnMapOperation;
import ru.quavinia.android.operations.SendFeedbackOperation;
import ru.quavinia.android.operations.SendFeedbackWithFileOperation;
import ru.quavinia.android.operations.SetPushSettingsOperation;
import ru.quavinia.android.operations.SetSearchSettingsOperation;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.operations.media.UploadPhotoByUrlRequest;
import ru.quavinia.android.operations.media.UploadImageRequest;
import ru.quavinia.android.operations.media.AddObjectCommentOperation;
import ru.quavinia.android.operations.media.CreateAlbumOperation;
import ru.quavinia.android.operations.media.DeletePhotoAlbum;
import ru.quavinia.android.operations.media.DislikePhotoOperation;
import ru.quavinia.android.operations.media.GetPhotoCommentsOperation;
import ru.quavinia.android.operations.media.GetPhotoLikesOperation;
import ru.quavinia.android.operations.media.HiddenContactAddOperation;
import ru.quavinia.android.operations.media.HiddenContactDelOperation;
import ru.quavinia.android.operations.media.HiddenContactsOperation;
import ru.quavinia.android.operations.media.LikePhotoOperation;
import ru.quavinia.android.operations.media.PhotoAbuseOperation;
import ru.quavinia.android.operations.media.PhotoCommentDeleteOperation;
import ru.quavinia.android.operations.media.PhotoCommentRestoreOperation;
import ru.quavinia.android.operations.media.PhotoCommentsRemoveOperation;
import ru.quavinia.android.operations.media.PhotoEditOperation;
import ru.quavinia.android.operations.media.PhotoMoveOperation;
import ru.quavinia.android.operations.media.PhotoRemoveOperation;
import ru.quavinia.android.operations.media.PhotoSetAsAvatarOperation;
import ru.quavinia.android.operations.media.RenamePhotoAlbum;
import ru.quavinia.android.operations.media.SendChatImageRequest;
import ru.quavinia.android.operations.media.SendChatImageUrlRequest;
import ru.quavinia.android.operations.messages.ChatMessageEditOperation;
import ru.quavinia.android.operations.messages.ChatMessageSendOperation;
import ru.quavinia.android.operations.pay.GalleryDelOperation;
import ru.quavinia.android.operations.pay.GetForUpInformationOperation;
import ru.quavinia.android.operations.pay.GetGiftsListOperation;
import ru.quavinia.android.operations.pay.GetPayCashOperation;
import ru.quavinia.android.operations.pay.GetPayInfoOperation;
import ru.quavinia.android.operations.pay.GetVipInfoOperation;
import ru.quavinia.android.operations.pay.UserFreePageUpOperation;
import ru.quavinia.android.operations.settings.BlockEmailNotificationsOperation;
import ru.quavinia.android.operations.settings.DeleteAccountOperation;
import ru.quavinia.android.operations.settings.ChangePasswordOperation;
import ru.quavinia.android.operations.settings.GetEmailSettingsOperation;
import ru.quavinia.android.operations.settings.SetEmailSettingsOperation;
import ru.quavinia.android.operations.settings.GetProfileSettingsOperation;
import ru.quavinia.android.operations.settings.SetMailSettingsOperation;
import ru.quavinia.android.operations.settings.SetProfileSettingsOperation;
import ru.quavinia.android.operations.social.OAuthGetAuthUrlOperation;
import ru.quavinia.android.operations.social.OAuthOperation;
import ru.quavinia.android.operations.user.SaveUserTypeRequest;
import ru.quavinia.android.operations.user.SaveUserAboutmeOperation;
import ru.quavinia.android.operations.user.DeleteUserStatusOperation;
import ru.quavinia.android.operations.user.UpdateUserStatusOperation;
import ru.quavinia.android.operations.user.UserProfileGetInterestsOperation;
import ru.quavinia.android.operations.user.UserProfileGetContactsOperation;
import ru.quavinia.android.operations.user.AbuseUserOperation;
import ru.quavinia.android.operations.user.ClearUserViewHistoryOperation;
import ru.quavinia.android.operations.user.DelBlockOperation;
import ru.quavinia.android.operations.user.GetUserBlockedOperation;
import ru.quavinia.android.operations.user.GetUserCounters;
import ru.quavinia.android.operations.user.GetUserFavoritesOperation;
import ru.quavinia.android.operations.user.GetUserGuestsOperation;
import ru.quavinia.android.operations.user.GetUserViewHistoryOperation;
import ru.quavinia.android.operations.user.SaveUserAboutSexOperation;
import ru.quavinia.android.operations.user.SaveUserInterestsOperation;
import ru.quavinia.android.operations.user.SaveUserPropertiesOperation;
import ru.quavinia.android.operations.user.UserInfoOperation;
import ru.quavinia.android.operations.user.UserPhotoOperation;
import ru.quavinia.android.operations.user.UserPhotosGetAlbumsOperation;
import ru.quavinia.android.operations.user.UserPhotosOperation;
import ru.quavinia.android.operations.user.UserProfileOperation;
import ru.quavinia.android.operations.user.UserProfileSaveContact;
import ru.quavinia.android.operations.user.UserProfileSaveDatingInfoOperation;
import ru.quavinia.android.operations.user.confirm.UserEmailConfirmOperation;
import ru.quavinia.android.operations.user.confirm.UserPageDeleteConfirmOperation;
import ru.quavinia.android.operations.user.confirm.UserPageRestoreConfirmOperation;
import ru.quavinia.android.operations.user.confirm.UserPasswordConfirmOperation;

/**
 * The request service of MyLoveRequestManager: maps each request type sent by the app to the
 * operation that runs it.
 */
public class RestService extends RequestService {

    /**
     * Creates the operation for a request type. MultiOperation also uses it to build the
     * operations of the requests in a batch.
     *
     * @throws IllegalArgumentException for a request type with no operation
     */
    public static SingleOperation createOperation(int requestType) {
        // A switch matches by value, so the order of cases has no effect, but each value must be
        // unique. The numbers must match the ones callers put in their requests, so renumbering a
        // case here alone breaks that request.
        switch (requestType) {
            // Type 1 builds the batch operation, which itself calls this factory for each request
            // it carries.
            case 1:
                return new MultiOperation();
            case 6:
                return new GetGalleryOperation();
            case 8:
                return new GetSearchParametersOperation();
            case 11:
                return new GetPay1GalleryOperation();
            case 15:
                return new SetSearchSettingsOperation();
            case 16:
                return new LogoutOperation();
            case 17:
                return new RestorePasswordOperation();
            case 18:
                return new RestoreAccountOperation();
            case 19:
                return new QuickAuthOperation();
            // Types 51 and 52 work as a pair. Type 51 fills "firms" with ids and names, and type
            // 52 needs one of those ids in the request under "firm_id" to fill "models".
            case 51:
                return new GetCarFirmsOperation();
            case 52:
                return new GetCarModelsOperation();
            // Type 55 posts to "util" with the method "comet-config" and returns the long-poll
            // settings as a Comet under "comet".
            case 55:
                return new GetCometOperation();
            // Types 56 to 58 share one class, told apart by the list kind and the request key that
            // holds the parent id. Countries need only "lang", regions also need "country", and
            // cities need "region". For example, type 57 posts to "info/geo/region" and puts ids
            // under "region_ids_additional" and names under "region_names_additional", with the
            // "region_top" entries first and repeated ids dropped.
            case 56:
                return new GetGeoListOperation("country", null);
            case 57:
                return new GetGeoListOperation("region", "country");
            case 58:
                return new GetGeoListOperation("city", "region");
            // From here to the end of the switch, each case builds its operation with no
            // constructor arguments. Only the geo cases above pass any.
            case 197:
                return new UserPhotoOperation();
            case 198:
                return new HiddenContactAddOperation();
            case 199:
                return new HiddenContactDelOperation();
            case 200:
                return new HiddenContactsOperation();
            case 209:
                return new UserInfoOperation();
            case 210:
                return new UserProfileOperation();
            case 211:
                return new UserProfileGetContactsOperation();
            case 212:
                return new UserProfileGetInterestsOperation();
            case 213:
                return new UserPhotosOperation();
            case 214:
                return new UserPhotosGetAlbumsOperation();
            case 215:
                return new UpdateUserStatusOperation();
            case 216:
                return new DeleteUserStatusOperation();
            case 217:
                return new SaveUserAboutmeOperation();
            case 218:
                return new UserProfileSaveContact();
            case 219:
                return new UserProfileSaveDatingInfoOperation();
            case 220:
                return new SaveUserInterestsOperation();
            case 221:
                return new SaveUserTypeRequest();
            case 222:
                return new SaveUserPropertiesOperation();
            case 223:
                return new SaveUserAboutSexOperation();
            case 224:
                return new RenamePhotoAlbum();
            case 225:
                return new DeletePhotoAlbum();
            case 226:
                return new UploadImageRequest();
            case 227:
                return new AddObjectCommentOperation();
            case 228:
                return new CreateAlbumOperation();
            case 229:
                return new PhotoEditOperation();
            case 230:
                return new PhotoMoveOperation();
            case 231:
                return new PhotoSetAsAvatarOperation();
            case 232:
                return new PhotoCommentsRemoveOperation();
            case 233:
                return new PhotoRemoveOperation();
            case 234:
                return new LikePhotoOperation();
            case 235:
                return new GetPhotoLikesOperation();
            case 236:
                return new GetUserGuestsOperation();
            case 237:
                return new GetUserFavoritesOperation();
            case 238:
                return new GetUserBlockedOperation();
            case 239:
                return new GetNotificationOperation();
            case 240:
                return new GetUserViewHistoryOperation();
            case 241:
                return new GetEmailSettingsOperation();
            case 242:
                return new SetEmailSettingsOperation();
            case 243:
                return new GetProfileSettingsOperation();
            case 244:
                return new UploadPhotoByUrlRequest();
            case 245:
                return new SetProfileSettingsOperation();
            case 246:
                return new ChangePasswordOperation();
            case 247:
                return new SetMailSettingsOperation();
            case 248:
                return new BlockEmailNotificationsOperation();
            case 252:
                return new DeleteAccountOperation();
            case 253:
                return new GetUserCounters();
            case 254:
                return new DeleteGiftOperation();
            case 255:
                return new DeleteGiftMessageOperation();
            case 256:
                return new AddFavoriteOperation();
            case 257:
                return new DeleteFavoriteOperation();
            case 258:
                return new AddBlockOperation();
            case 259:
                return new DelBlockOperation();
            case 260:
                return new GetPayCashOperation();
            case 264:
                return new GetPayInfoOperation();
            case 270:
                return new GetForUpInformationOperation();
            case 275:
                return new GetVipInfoOperation();
            case 280:
                return new GetGiftsListOperation();
            case 287:
                return new GalleryDelOperation();
            // Type 309 is listed before 308. Because matching is by value, this order changes
            // nothing.
            case 309:
                return new ChatMessageEditOperation();
            case 308:
                return new ChatMessageSendOperation();
            case 313:
                return new ClearChatHistoryOperation();
            case 315:
                return new SendChatImageRequest();
            case 316:
                return new SendChatImageUrlRequest();
            // Type 400 loads the comments for the request's "object_type", read as a char, and
            // "object_id". The result holds a nested bundle under "comment" with one list per
            // parent comment id, where "0" holds the top-level comments.
            case 400:
                return new GetPhotoCommentsOperation();
            case 450:
                return new GetPushSettingsOperation();
            case 451:
                return new SetPushSettingsOperation();
            case 600:
                return new GetFeedbackCategoriesOperation();
            case 601:
                return new SendFeedbackOperation();
            case 602:
                return new GetUserFeedbackOperation();
            case 603:
                return new DeleteFeedbackOperation();
            // Type 604 posts the same "feedback" "send" command as 601, but through the upload
            // base class, and its body names "file_name" as the file part. "json_info", "uname"
            // and "email" are sent only when the request contains them.
            case 604:
                return new SendFeedbackWithFileOperation();
            case 611:
                return new UserEmailConfirmOperation();
            case 612:
                return new UserPasswordConfirmOperation();
            case 613:
                return new UserPageDeleteConfirmOperation();
            case 614:
                return new UserPageRestoreConfirmOperation();
            case 615:
                return new UserFreePageUpOperation();
            case 630:
                return new AbuseUserOperation();
            case 660:
                return new ClearUserGuestsOperation();
            case 661:
                return new ClearUserViewHistoryOperation();
            case 700:
                return new OAuthOperation();
            case 702:
                return new OAuthGetAuthUrlOperation();
            case 751:
                return new GetLatLngByCityOperation();
            case 752:
                return new PutToMapOperation();
            case 753:
                return new DeleteFromMapOperation();
            case 754:
                return new SearchOnMapOperation();
            // Types 810 and 811 post to "comments" with "comment-delete" and "comment-restore".
            // Both read "object_type" as a string, while 400 reads it as a char, so callers must
            // store the type differently for the two flows.
            case 810:
                return new PhotoCommentDeleteOperation();
            case 811:
                return new PhotoCommentRestoreOperation();
            case 820:
                return new PhotoAbuseOperation();
            case 821:
                return new DislikePhotoOperation();
            // Type 901 sets keys only when the reply is a JSON object with a "title" key. "url" is
            // read with optString, so a missing url becomes an empty string rather than an error.
            case 901:
                return new GetCompetitionOperation();
            case 907:
                return new ResetSearchVipSettingsOperation();
            case 908:
                return new HiddenContactIsCanWatch();
            default:
                // Unlisted numbers, including gaps such as 2 to 5, fail here at once instead of
                // returning null. A missing mapping therefore shows up as an exception in the
                // service rather than as a null operation later.
                throw new IllegalArgumentException("Unknown request type " + requestType);
        }
    }

    /**
     * This is the RequestService hook. An unknown type lets the IllegalArgumentException from
     * createOperation propagate out of this call.
     */
    @Override
    public Operation getOperationForType(int requestType) {
        return createOperation(requestType);
    }

    /**
     * An API error becomes a custom error with its "error_code", "error_message" and, when the
     * server sent error data, "errors" (its JSON text), as DefaultRequestListener reads them.
     */
    @Override
    protected Bundle onCustomRequestException(Request request, CustomRequestException exception) {
        // The bundle starts empty, so a CustomRequestException that is not an APIException yields
        // a bundle with none of the error keys.
        Bundle bundle = new Bundle();
        if (exception instanceof APIException) {
            APIException e = (APIException) exception;
            // Code and message are always set for API errors. The operations above throw code 0
            // with the message "JSONException" when a reply cannot be parsed.
            bundle.putInt("error_code", e.getErrorCode());
            bundle.putString("error_message", e.getErrorMessage());
            // "errors" is added only when error data exists, and the listener receives its
            // toString text. Readers must check that the key is present before parsing it.
            if (e.getErrorData() != null) {
                bundle.putString("errors", e.getErrorData().toString());
            }
        }
        return bundle;
    }
}
