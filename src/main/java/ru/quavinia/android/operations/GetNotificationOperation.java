/*
 * Fetches the user's notifications and turns each JSON entry into a typed notification object.
 * buildBundle walks the "notifications" object in three steps for each entry. createNotification
 * picks a class from object_type, readBaseNotification fills the fields shared by all types, and
 * parseNotificationDetails adds the type-specific ones through one parse method per class. The
 * smallest entry key is returned as "id", and the list is sorted by its tms string, latest-looking
 * first, before it is stored. getJsonBody always sends a fixed filter and passes last_notify_id
 * through when the request has one.
 */
package ru.quavinia.android.operations;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.notification.ArticleCommentNotification;
import ru.quavinia.android.object.notification.BaseNotification;
import ru.quavinia.android.object.notification.CommunityDiaryNotification;
import ru.quavinia.android.object.notification.CommunityPhotoCommentNotification;
import ru.quavinia.android.object.notification.DiaryCommentNotification;
import ru.quavinia.android.object.notification.DiaryNotification;
import ru.quavinia.android.object.notification.PhotoCommentNotification;
import ru.quavinia.android.object.notification.PhotoRateNotification;
import ru.quavinia.android.object.notification.SurpriseNotification;
import ru.quavinia.android.object.notification.SympathyNotification;

public class GetNotificationOperation extends SingleOperation {

    /**
     * The server sends Moscow time, so this format is fixed to Moscow time as SingleOperation's
     * is; a timestamp that does not fit the pattern leaves the date unset. This format is shared
     * and not thread-safe across concurrent parses.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");
    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
    }

    /**
     * Copies each element of the array, read with getString, into a new list in array order. An
     * empty array gives an empty list.
     */
    private List<String> parseStringList(JSONArray array) throws JSONException {
        List<String> list = new LinkedList<String>();
        for (int i = 0, l = array.length(); i < l; i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Maps object_type to a new, empty notification of the matching class. Its fields are filled
     * afterwards by readBaseNotification and parseNotificationDetails.
     */
    private BaseNotification createNotification(JSONObject notificationObject) throws JSONException {
        String typeString = notificationObject.getString("object_type");
        if ("surprise".equals(typeString)) {
            return new SurpriseNotification();
        } else if ("diary-comment".equals(typeString)) {
            return new DiaryCommentNotification();
        } else if ("photo-comment".equals(typeString)) {
            return new PhotoCommentNotification();
        } else if ("photo-rate".equals(typeString)) {
            return new PhotoRateNotification();
        } else if ("diary".equals(typeString)) {
            return new DiaryNotification();
        } else if ("community-diary".equals(typeString)) {
            return new CommunityDiaryNotification();
        } else if ("community-diary-comment".equals(typeString)) {
            // Both "diary-comment" and "community-diary-comment" yield a DiaryCommentNotification,
            // so both follow the same detail-parsing path.
            return new DiaryCommentNotification();
        } else if ("community-photo-comment".equals(typeString)) {
            return new CommunityPhotoCommentNotification();
        } else if ("article-comment".equals(typeString)) {
            return new ArticleCommentNotification();
        } else if ("sympathy".equals(typeString)) {
            return new SympathyNotification();
        } else {
            // An unknown type throws IllegalArgumentException. It is unchecked and not a
            // JSONException, so the catch in buildBundle does not stop it and it leaves that
            // method.
            throw new IllegalArgumentException("Unexpected notification type");
        }
    }

    private void parseArticleCommentNotification(ArticleCommentNotification notification, JSONObject notificationObject) throws JSONException {
        if (notificationObject.has("comment_txt")) {
            String text = notificationObject.getString("comment_txt");
            notification.setCommentText(text);
        }
        if (notificationObject.has("article_title")) {
            String articleTitle = notificationObject.getString("article_title");
            notification.setArticleTitle(articleTitle);
        }
        if (notificationObject.has("comment_owner_state")) {
            JSONArray labelsArray = notificationObject.getJSONArray("comment_owner_state");
            List<String> labels = parseStringList(labelsArray);
            notification.setLabels(labels);
        }
    }

    /**
     * Picks the detail parser by runtime class. Branch order matters wherever one notification
     * class extends another, since the first matching instanceof wins. Each detail parser reads a
     * key only when has() reports it, so absent keys leave fields untouched. A present value that
     * can't be read as the expected type still throws JSONException.
     */
    private void parseNotificationDetails(BaseNotification notification, JSONObject notificationObject) throws JSONException {
        if (notification instanceof SurpriseNotification) {
            parseSurpriseNotification((SurpriseNotification) notification, notificationObject);
        } else if (notification instanceof CommunityPhotoCommentNotification) {
            parseCommunityPhotoCommentNotification((CommunityPhotoCommentNotification) notification, notificationObject);
        } else if (notification instanceof PhotoCommentNotification) {
            parsePhotoCommentNotification((PhotoCommentNotification) notification, notificationObject);
        } else if (notification instanceof PhotoRateNotification) {
            parsePhotoRateNotification((PhotoRateNotification) notification, notificationObject);
        } else if (notification instanceof DiaryNotification) {
            parseDiaryNotification((DiaryNotification) notification, notificationObject);
        } else if (notification instanceof CommunityDiaryNotification) {
            parseCommunityDiaryNotification((CommunityDiaryNotification) notification, notificationObject);
        } else if (notification instanceof ArticleCommentNotification) {
            parseArticleCommentNotification((ArticleCommentNotification) notification, notificationObject);
        } else if (notification instanceof DiaryCommentNotification) {
            parseDiaryCommentNotification((DiaryCommentNotification) notification, notificationObject);
        } else if (notification instanceof SympathyNotification) {
            parseSympathyNotification((SympathyNotification) notification, notificationObject);
        } else {
            throw new IllegalArgumentException("Unexpected notification type");
        }
    }

    /**
     * community_title goes into the diary title and diary_title into the diary body.
     */
    private void parseCommunityDiaryNotification(CommunityDiaryNotification notification, JSONObject notificationObject) throws JSONException {
        if (notificationObject.has("community_title")) {
            String communityTitle = notificationObject.getString("community_title");
            notification.setDiaryTitle(communityTitle);
        }
        if (notificationObject.has("diary_title")) {
            String diaryTitle = notificationObject.getString("diary_title");
            notification.setDiaryBody(diaryTitle);
        }
    }

    /**
     * Each of the five keys is optional. Labels come from comment_owner_state as a list of
     * strings, comment_bb_map is stored as the photo title, and community_title as the photo
     * caption.
     */
    private void parseCommunityPhotoCommentNotification(CommunityPhotoCommentNotification notification, JSONObject notificationObject) throws JSONException {
        if (notificationObject.has("comment_txt")) {
            String commentText = notificationObject.getString("comment_txt");
            notification.setCommentText(commentText);
        }
        if (notificationObject.has("comment_bb_map")) {
            String commentBbMap = notificationObject.getString("comment_bb_map");
            notification.setPhotoTitle(commentBbMap);
        }
        if (notificationObject.has("photo_preview_180")) {
            String photoPreview = notificationObject.getString("photo_preview_180");
            notification.setPhotoUrl(photoPreview);
        }
        if (notificationObject.has("community_title")) {
            String communityTitle = notificationObject.getString("community_title");
            notification.setPhotoCaption(communityTitle);
        }
        if (notificationObject.has("comment_owner_state")) {
            JSONArray labelsArray = notificationObject.getJSONArray("comment_owner_state");
            List<String> labels = parseStringList(labelsArray);
            notification.setLabels(labels);
        }
    }

    private void parseDiaryCommentNotification(DiaryCommentNotification notification, JSONObject notificationObject) throws JSONException {
        if (notificationObject.has("comment_txt")) {
            String commentText = notificationObject.getString("comment_txt");
            notification.setCommentText(commentText);
        }
        if (notificationObject.has("diary_title")) {
            String diaryTitle = notificationObject.getString("diary_title");
            notification.setDiaryTitle(diaryTitle);
        }
        if (notificationObject.has("comment_owner_state")) {
            JSONArray labelsArray = notificationObject.getJSONArray("comment_owner_state");
            List<String> labels = parseStringList(labelsArray);
            notification.setLabels(labels);
        }
    }

    private void parseDiaryNotification(DiaryNotification notification, JSONObject notificationObject) throws JSONException {
        if (notificationObject.has("diary_title")) {
            String diaryTitle = notificationObject.getString("diary_title");
            notification.setDiaryTitle(diaryTitle);
        }
    }

    /**
     * photo_id is read as an int and stored through setRating, and photo_owner_login is stored as
     * the photo URL. getInt throws if the value is present but not numeric, which ends the whole
     * parse.
     */
    private void parsePhotoCommentNotification(PhotoCommentNotification notification, JSONObject notificationObject) throws JSONException {
        if (notificationObject.has("comment_txt")) {
            String commentText = notificationObject.getString("comment_txt");
            notification.setCommentText(commentText);
        }
        if (notificationObject.has("photo_owner_avatar_180")) {
            String photoTitle = notificationObject.getString("photo_owner_avatar_180");
            notification.setPhotoTitle(photoTitle);
        }
        if (notificationObject.has("photo_id")) {
            int photoId = notificationObject.getInt("photo_id");
            notification.setRating(photoId);
        }
        if (notificationObject.has("comment_owner_state")) {
            JSONArray labelsArray = notificationObject.getJSONArray("comment_owner_state");
            List<String> labels = parseStringList(labelsArray);
            notification.setLabels(labels);
        }
        if (notificationObject.has("photo_owner_login")) {
            String photoLogin = notificationObject.getString("photo_owner_login");
            notification.setPhotoUrl(photoLogin);
        }
    }

    /**
     * Labels here come from rate_owner_state rather than comment_owner_state, and
     * photo_owner_login is stored through setRateComment.
     */
    private void parsePhotoRateNotification(PhotoRateNotification notification, JSONObject notificationObject) throws JSONException {
        if (notificationObject.has("photo_owner_avatar_180")) {
            String photoPreview = notificationObject.getString("photo_owner_avatar_180");
            notification.setPhotoUrl(photoPreview);
        }
        if (notificationObject.has("photo_id")) {
            int photoId = notificationObject.getInt("photo_id");
            notification.setRating(photoId);
        }
        if (notificationObject.has("rate_owner_state")) {
            JSONArray labelsArray = notificationObject.getJSONArray("rate_owner_state");
            List<String> labels = parseStringList(labelsArray);
            notification.setLabels(labels);
        }
        if (notificationObject.has("photo_owner_login")) {
            String comment = notificationObject.getString("photo_owner_login");
            notification.setRateComment(comment);
        }
    }

    /**
     * surprise_url is stored through setSurpriseTitle, and labels come from surprise_owner_state.
     */
    private void parseSurpriseNotification(SurpriseNotification notification, JSONObject notificationObject) throws JSONException {
        if (notificationObject.has("surprise_url")) {
            String surpriseUrl = notificationObject.getString("surprise_url");
            notification.setSurpriseTitle(surpriseUrl);
        }
        if (notificationObject.has("surprise_message")) {
            String surpriseText = notificationObject.getString("surprise_message");
            notification.setSurpriseText(surpriseText);
        }
        if (notificationObject.has("surprise_owner_state")) {
            JSONArray labelsArray = notificationObject.getJSONArray("surprise_owner_state");
            List<String> labels = parseStringList(labelsArray);
            notification.setLabels(labels);
        }
    }

    private void parseSympathyNotification(SympathyNotification notification, JSONObject notificationObject) throws JSONException {
        // When is_super is absent, the sympathetic flag keeps its prior value.
        if (notificationObject.has("is_super")) {
            boolean sympathetic = notificationObject.getBoolean("is_super");
            notification.setSympathetic(sympathetic);
        }
    }

    /**
     * Fills the fields every type shares. notify_id, object_type, tms, is_readed and is_new are
     * required. So are the seven keys the notification class names through its get…Key methods.
     * Any missing one throws JSONException and aborts buildBundle's whole loop.
     */
    private BaseNotification readBaseNotification(JSONObject notificationObject) throws JSONException {
        BaseNotification notification = createNotification(notificationObject);
        notification.setUserId(notificationObject.getLong("notify_id"));
        notification.setName(notificationObject.getString("object_type"));
        // The tms string is kept as the login and also parsed for the date. The sort in
        // buildBundle compares this same string.
        notification.setLogin(notificationObject.getString("tms"));
        try {
            Date date = DATE_FORMAT.parse(notification.getLogin());
            notification.setDate(date.getTime());
        } catch (ParseException e) {
            // the date stays unset
        }
        notification.setRead(notificationObject.getBoolean("is_readed"));
        notification.setVisible(notificationObject.getBoolean("is_new"));
        // the remaining keys depend on the notification type
        notification.setMessage(notificationObject.getString(notification.getAvatarKey()));
        notification.setUrl(notificationObject.getString(notification.getLoginKey()));
        notification.setTitle(notificationObject.getString(notification.getNameKey()));
        notification.setSummary(notificationObject.getString(notification.getSexKey()));
        notification.setImage(notificationObject.getString(notification.getStateKey()));
        notification.setFooter(notificationObject.getString(notification.getCityKey()));
        // Unlike the string fields above, this value must be numeric. Otherwise getInt throws and
        // no notifications list is stored.
        notification.setCount(notificationObject.getInt(notification.getAgeKey()));
        // Both flags are optional. An absent key short-circuits the && to false, so getBoolean
        // runs only when the key exists.
        notification.setHighlighted(notificationObject.has("actor_avatar_moderated") && notificationObject.getBoolean("actor_avatar_moderated"));
        notification.setAnonymous(notificationObject.has("actor_avatar_strawberry") && notificationObject.getBoolean("actor_avatar_strawberry"));
        return notification;
    }

    public GetNotificationOperation() {
        super("notifications");
    }

    @Override
    protected Bundle buildBundle(Object data) throws CustomRequestException {
        Bundle result = super.buildBundle(data);
        // Starts at Long.MAX_VALUE so the first key always replaces it. The same value marks
        // "unset" in the check after the loop.
        long id = Long.MAX_VALUE;
        try {
            ArrayList<BaseNotification> notifications = new ArrayList<BaseNotification>();
            JSONObject response = ((JSONObject) data);
            JSONObject notificationsObject = response.getJSONObject("notifications");
            Iterator it = notificationsObject.keys();
            while(it.hasNext()) {
                String key = (String) it.next();
                JSONObject notificationObject = notificationsObject.getJSONObject(key);
                BaseNotification notification = readBaseNotification(notificationObject);
                parseNotificationDetails(notification, notificationObject);
                notifications.add(notification);

                // Keys of the notifications object are parsed as ids, and the smallest is kept.
                // Example: keys "105" and "98" leave id = 98. A non-numeric key throws
                // NumberFormatException, which the JSONException catch does not handle.
                long currentId = Long.parseLong(key);
                if (id > currentId) {
                    id = currentId;
                }
            }
            // With no entries, id stays at Long.MAX_VALUE and no "id" key is stored.
            if (id < Long.MAX_VALUE) {
                result.putLong("id", id);
            }
            // Sorts by the tms string in descending order. For timestamps of one fixed,
            // zero-padded width this puts later times first: on the same day, a string ending in
            // 10:05:00 comes before one ending in 09:59:00.
            Collections.sort(notifications, new Comparator<BaseNotification>() {
                @Override
                public int compare(BaseNotification a, BaseNotification b) {
                    return b.getLogin().compareTo(a.getLogin());
                }
            });
            result.putParcelableArrayList("notifications", notifications);
        } catch (JSONException e) {
            // A JSONException anywhere above is only printed. The returned bundle then holds
            // neither "id" nor "notifications", since both are stored after the loop.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject getJsonBody() {
        try {
            JSONObject obj = new JSONObject();
            // last_notify_id is sent only when the request holds one.
            if (getRequest().contains("last_notify_id")) {
                obj.put("last_notify_id", getRequest().getLong("last_notify_id"));
            }
            // The filter is a fixed pipe-separated string sent with every request.
            obj.put("filter", "surprises|photo|sympathy");
            return obj;
        } catch (JSONException e) {
            return null;
        }
    }

}
