// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Groups "user/photos" (a user's photos by album, albums, upload, removal, who may see the hidden
 * album), "user/photo" (one photo, likes, edit, move, avatar, abuse), "comments" on photos (object
 * type "p") and the top gallery strip ("global/gallery", and "pay/gallery" to put an own photo
 * there for coins). Photos and albums are Store.photos / Store.albums; the bytes of an upload are
 * kept in the Photo and served back under /photo/&lt;id&gt;/&lt;size&gt;.jpg by PagesHandler. A photo in
 * the hidden album (id "hidden") is Photo.hidden and only shown to its owner and to the users the
 * owner allowed. Comments, like times, hidden-album permissions, abuse reports and the gallery
 * are kept here, per store.
 */
final class PhotoCommands {

    /** Album id of the hidden album, as the app compares it. */
    static final String HIDDEN = "hidden";
    /** Coins per placement in the top gallery. */
    static final int GALLERY_PRICE = 10;
    /** Rows per page of the likers list and the gallery strip. */
    private static final int PAGE = 20;
    /** Largest picture taken by URL. */
    private static final int MAX_BYTES = 10 * 1024 * 1024;

    /** A comment on a photo; parentId 0 = a root comment. */
    private static final class Comment {
        final long id;
        final long photoId;
        final long parentId;
        final long userId;
        final String text;
        final long created;
        final int level;
        boolean deleted;

        Comment(long id, long photoId, long parentId, long userId, String text, long created, int level) {
            this.id = id;
            this.photoId = photoId;
            this.parentId = parentId;
            this.userId = userId;
            this.text = text;
            this.created = created;
            this.level = level;
        }
    }

    /** A photo placed in the top gallery strip. */
    private static final class GalleryItem {
        final long id;
        final long userId;
        final long photoId;
        final long created;

        GalleryItem(long id, long userId, long photoId, long created) {
            this.id = id;
            this.userId = userId;
            this.photoId = photoId;
            this.created = created;
        }
    }

    /** A gallery placement ordered by {@code userId}, paid or not yet. */
    private static final class Invoice {
        final long id;
        final long userId;
        final long photoId;
        final int price;
        boolean paid;

        Invoice(long id, long userId, long photoId, int price) {
            this.id = id;
            this.userId = userId;
            this.photoId = photoId;
            this.price = price;
        }
    }

    /** What this group keeps beside the store. */
    private static final class Data {
        final Map<Long, Comment> comments = new LinkedHashMap<>();
        /** "photo:user" -> when the like was given. */
        final Map<String, Long> likeTimes = new HashMap<>();
        /** owner -> the users allowed to see the owner's hidden album. */
        final Map<Long, Set<Long>> hiddenAllowed = new HashMap<>();
        final List<JsonObject> abuse = new ArrayList<>();
        /** Newest last. */
        final List<GalleryItem> gallery = new ArrayList<>();
        final Map<Long, Invoice> invoices = new LinkedHashMap<>();
    }

    private static final Map<Store, Data> DATA = new WeakHashMap<>();

    private PhotoCommands() {
    }

    static void register(Dispatcher d) {
        d.on("user/photos", "", PhotoCommands::photos);
        d.on("user/photos", "get-albums", PhotoCommands::albums);
        d.on("user/photos", "create-album", PhotoCommands::createAlbum);
        d.on("user/photos", "rename-album", PhotoCommands::renameAlbum);
        d.on("user/photos", "remove-album", PhotoCommands::removeAlbum);
        d.on("user/photos", "remove-photo", PhotoCommands::removePhoto);
        d.on("user/photos", "remove-photo-comments", PhotoCommands::removePhotoComments);
        d.on("user/photos", "upload-photo", PhotoCommands::upload);
        d.on("user/photos", "upload-photo-by-url", PhotoCommands::uploadByUrl);
        d.on("user/photos", "hidden-contacts", PhotoCommands::hiddenContacts);
        d.on("user/photos", "hidden-is-can-watch", PhotoCommands::hiddenIsCanWatch);
        d.on("user/photos", "hidden-who-can-watch-add", c -> hiddenAllow(c, true));
        d.on("user/photos", "hidden-who-can-watch-del", c -> hiddenAllow(c, false));
        d.on("user/photo", "", PhotoCommands::photo);
        d.on("user/photo", "ilike", c -> like(c, true));
        d.on("user/photo", "idislike", c -> like(c, false));
        d.on("user/photo", "whos-like", PhotoCommands::whoLiked);
        d.on("user/photo", "edit-photo", PhotoCommands::editPhoto);
        d.on("user/photo", "move-photo", PhotoCommands::movePhoto);
        d.on("user/photo", "set-as-avatar", PhotoCommands::setAsAvatar);
        d.on("user/photo", "abuse", PhotoCommands::abuse);
        d.on("comments", "", PhotoCommands::comments);
        d.on("comments", "comment-add", PhotoCommands::commentAdd);
        d.on("comments", "comment-delete", c -> commentDelete(c, true));
        d.on("comments", "comment-restore", c -> commentDelete(c, false));
        d.on("global/gallery", "", PhotoCommands::gallery);
        d.on("pay/gallery", "", PhotoCommands::galleryPhotos);
        d.on("pay/gallery", "pay-info", PhotoCommands::galleryPayInfo);
        d.on("pay/gallery", "pay-invoice", PhotoCommands::galleryPayInvoice);
        d.on("pay/gallery", "android-pay-invoice", PhotoCommands::galleryAndroidPayInvoice);
        d.on("pay/gallery", "drop-me", PhotoCommands::galleryDropMe);
        d.guess("user/photos", c -> c.has("photo_file_url") ? "upload-photo-by-url"
                : c.has("file_name") ? "upload-photo"
                : c.has("album_id") && c.has("name") ? "rename-album"
                : c.has("name") ? "create-album"
                : c.has("album_id") ? "remove-album"
                : c.has("with_ilike") ? ""
                : c.has("photo_id") ? "remove-photo"
                : c.has("login") ? "get-albums" : "hidden-contacts");
        d.guess("user/photo", c -> c.has("abuse_cause_id") ? "abuse"
                : c.has("description") ? "edit-photo"
                : c.has("album_id") ? "move-photo"
                : c.has("last_tms") ? "whos-like"
                : c.has("with_likes") ? "" : "ilike");
        d.guess("comments", c -> c.has("text") ? "comment-add" : "");
        d.guess("pay/gallery", c -> c.has("receipt_data") || c.has("receipt_sign") ? "android-pay-invoice"
                : c.has("invoice_id") ? "pay-invoice"
                : c.has("photo_id") ? "pay-info"
                : c.has("gallery_id") ? "drop-me" : "");
    }

    private static Data data(Store store) {
        synchronized (DATA) {
            Data data = DATA.get(store);
            if (data == null) {
                data = new Data();
                DATA.put(store, data);
            }
            return data;
        }
    }

    private static String t(Command c, String en, String ru) {
        return c.ru() ? ru : en;
    }

    // region Helpers

    static String photoUrl(Command c, long photoId, String size) {
        return c.server.publicBaseUrl() + "/photo/" + photoId + "/" + size + ".jpg";
    }

    /** The user named by {@code param}, or the caller when it is empty. */
    private static User owner(Command c, User me, String param) throws ApiError {
        String login = c.text0(param);
        if (login.isEmpty() || login.equals(me.login)) {
            return me;
        }
        User user = c.store.userByLogin(login);
        if (user == null || user.isDeleted()) {
            throw new ApiError(ApiError.MESSAGE, t(c, "User not found", "Пользователь не найден"));
        }
        return user;
    }

    private static boolean canSee(Data data, User viewer, Photo photo) {
        if (!photo.hidden || photo.userId == viewer.id) {
            return true;
        }
        Set<Long> allowed = data.hiddenAllowed.get(photo.userId);
        return allowed != null && allowed.contains(viewer.id);
    }

    /** A photo the caller may see, or an error. */
    private static Photo photo(Command c, Data data, User me) throws ApiError {
        Long id = c.lng("photo_id");
        Photo photo = id == null ? null : c.store.photos.get(id);
        if (photo == null || !c.store.users.get(photo.userId).photoIds.contains(photo.id) || !canSee(data, me, photo)) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Photo not found", "Фото не найдено"));
        }
        return photo;
    }

    private static Photo ownPhoto(Command c, Data data, User me) throws ApiError {
        Photo photo = photo(c, data, me);
        if (photo.userId != me.id) {
            throw new ApiError(ApiError.MESSAGE, t(c, "This is not your photo", "Это не ваше фото"));
        }
        return photo;
    }

    private static String albumId(Photo photo) {
        return photo.hidden ? HIDDEN : String.valueOf(photo.albumId);
    }

    private static String albumName(Command c, Store store, Photo photo) {
        if (photo.hidden) {
            return t(c, "Hidden", "Скрытые");
        }
        Album album = store.albums.get(photo.albumId);
        return album == null ? "" : album.name;
    }

    /** The caller's album for a wire album id: "hidden" = null (the hidden album), "" = the first one. */
    private static Album album(Command c, User me, String wireId, boolean createDefault) throws ApiError {
        Store store = c.store;
        if (wireId == null || wireId.trim().isEmpty()) {
            for (Long id : me.albumIds) {
                Album album = store.albums.get(id);
                if (album != null) {
                    return album;
                }
            }
            if (!createDefault) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Album not found", "Альбом не найден"));
            }
            Album album = new Album(store.nextItemId(), me.id, t(c, "My photos", "Мои фото"));
            store.albums.put(album.id, album);
            me.albumIds.add(album.id);
            return album;
        }
        if (HIDDEN.equalsIgnoreCase(wireId.trim())) {
            return null;
        }
        Album album = null;
        try {
            album = store.albums.get(Long.parseLong(wireId.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (album == null || album.userId != me.id) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Album not found", "Альбом не найден"));
        }
        return album;
    }

    private static void putInAlbum(Photo photo, Album album) {
        photo.hidden = album == null;
        if (album != null) {
            photo.albumId = album.id;
        }
    }

    private static long commentsCount(Data data, Photo photo) {
        long n = 0;
        for (Comment comment : data.comments.values()) {
            if (comment.photoId == photo.id && !comment.deleted) {
                n++;
            }
        }
        return n;
    }

    /** "on" (a checked form box), "true" or "1". */
    private static boolean flag(String value) {
        return value != null && (value.equals("on") || value.equalsIgnoreCase("true") || value.equals("1"));
    }

    private static Map<String, String> parseAdditional(String additional) {
        Map<String, String> map = new HashMap<>();
        if (additional == null) {
            return map;
        }
        for (String pair : additional.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
        return map;
    }

    private static JsonArray states(User user) {
        JsonArray state = new JsonArray();
        for (String s : user.states) {
            if (s.equals("deleted") || s.equals("banned")) {
                state.add(s);
            }
        }
        return state;
    }

    private static void avatars(Command c, JsonObject json, User user) {
        if (user.avatarPhotoId != null && c.store.photos.containsKey(user.avatarPhotoId)) {
            json.addProperty("avatar_100", photoUrl(c, user.avatarPhotoId, "100"));
            json.addProperty("avatar_180", photoUrl(c, user.avatarPhotoId, "180"));
        } else {
            json.add("avatar_100", null);
            json.add("avatar_180", null);
        }
    }

    private static String cityName(Command c, User user) {
        Geo.Place city = c.store.geo.city(user.cityId);
        return city == null ? "" : city.name(c.ru());
    }

    /** Tells the owner about a comment or a like on a photo (event feed + counters refresh). */
    private static void notifyOwner(Command c, Photo photo, User actor, String type, String text) {
        User owner = c.store.users.get(photo.userId);
        if (owner == null || owner.id == actor.id) {
            return;
        }
        Notice notice = c.store.addNotice(owner, type, actor);
        notice.extra.addProperty("photo_id", photo.id);
        notice.extra.addProperty("photo_owner_login", owner.login);
        notice.extra.addProperty("photo_owner_avatar_180", photoUrl(c, photo.id, "180"));
        if (text != null) {
            notice.extra.addProperty("comment_txt", text);
        }
        JsonObject command = new JsonObject();
        command.addProperty("command", type);
        command.add("data", new JsonObject());
        c.server.comet.publish(Comet.notifyChannel(owner), command);
    }

    /** Stores a new photo of {@code me} from the given bytes (null when they are no picture). */
    private static Photo keep(Command c, User me, Album album, byte[] bytes, String fileName, String contentType) {
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException ignored) {
        }
        if (image == null) {
            return null;
        }
        Store store = c.store;
        Photo photo = new Photo(store.nextItemId(), me.id);
        photo.fileName = fileName;
        photo.contentType = contentType != null && contentType.startsWith("image/") && !contentType.equals("image/*")
                ? contentType : "image/jpeg";
        photo.data = bytes;
        photo.width = image.getWidth();
        photo.height = image.getHeight();
        photo.created = Store.now();
        photo.description = c.text0("description");
        putInAlbum(photo, album);
        Map<String, String> extra = parseAdditional(c.str("additional"));
        photo.blockComments = c.has("block_comments") ? c.bool("block_comments", false) : flag(extra.get("block_comments"));
        photo.blockRate = c.has("block_rate") ? c.bool("block_rate", false) : flag(extra.get("block_rate"));
        store.photos.put(photo.id, photo);
        me.photoIds.add(photo.id);
        return photo;
    }

    /** {is_avatar, avatar_180}: a new photo becomes the avatar when asked or when there is none yet. */
    private static JsonObject uploaded(Command c, User me, Photo photo) {
        Map<String, String> extra = parseAdditional(c.str("additional"));
        boolean setDefault = c.has("set_default") ? c.bool("set_default", false) : flag(extra.get("set_default"));
        boolean noAvatar = me.avatarPhotoId == null || !c.store.photos.containsKey(me.avatarPhotoId);
        boolean avatar = !photo.hidden && (setDefault || noAvatar);
        if (avatar) {
            me.avatarPhotoId = photo.id;
        }
        JsonObject result = new JsonObject();
        result.addProperty("is_avatar", avatar);
        result.addProperty("photo_id", photo.id);
        if (avatar) {
            result.addProperty("avatar_180", photoUrl(c, photo.id, "180"));
        }
        return result;
    }

    private static void dropPhoto(Command c, Data data, User me, Photo photo) {
        Store store = c.store;
        store.photos.remove(photo.id);
        me.photoIds.remove(photo.id);
        data.comments.values().removeIf(comment -> comment.photoId == photo.id);
        data.likeTimes.keySet().removeIf(key -> key.startsWith(photo.id + ":"));
        for (GalleryItem item : new ArrayList<>(data.gallery)) {
            if (item.photoId == photo.id) {
                removeFromGallery(c, data, item);
            }
        }
        if (photo.id == (me.avatarPhotoId == null ? -1 : me.avatarPhotoId)) {
            me.avatarPhotoId = null;
            for (Long id : me.photoIds) {
                Photo other = store.photos.get(id);
                if (other != null && !other.hidden) {
                    me.avatarPhotoId = other.id;
                    break;
                }
            }
        }
    }

    // endregion

    // region user/photos

    /**
     * user/photos {login, with_ilike} -> {photos:[...], hide_big_photo}: every photo the caller may
     * see, album by album (the hidden album last).
     */
    static JsonElement photos(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            User owner = owner(c, me, "login");
            List<Photo> visible = new ArrayList<>();
            for (Long albumId : owner.albumIds) {
                for (Long id : owner.photoIds) {
                    Photo photo = store.photos.get(id);
                    if (photo != null && !photo.hidden && photo.albumId == albumId) {
                        visible.add(photo);
                    }
                }
            }
            for (Long id : owner.photoIds) {
                Photo photo = store.photos.get(id);
                if (photo != null && photo.hidden && canSee(data, me, photo)) {
                    visible.add(photo);
                }
            }
            JsonArray photos = new JsonArray();
            long ord = 0;
            for (Photo photo : visible) {
                JsonObject json = new JsonObject();
                json.addProperty("photo_id", photo.id);
                json.addProperty("album_id", albumId(photo));
                json.addProperty("album_name", albumName(c, store, photo));
                json.addProperty("photo_description", photo.description == null ? "" : photo.description);
                json.add("reject_reason", null);
                json.addProperty("ord", ord++);
                json.addProperty("width", photo.width);
                json.addProperty("height", photo.height);
                json.addProperty("likes_count", photo.likedBy.size());
                json.addProperty("comments_count", commentsCount(data, photo));
                for (String size : new String[]{"100", "180", "360", "540"}) {
                    json.addProperty("photo_" + size, photoUrl(c, photo.id, size));
                }
                json.addProperty("photo_big", photoUrl(c, photo.id, "big"));
                json.addProperty("hidden", photo.hidden);
                json.addProperty("is_others", photo.hidden);
                json.addProperty("allow_rate", !photo.blockRate);
                json.addProperty("i_like", photo.likedBy.contains(me.id));
                json.addProperty("strawberry", false);
                json.addProperty("is_comments", !photo.blockComments);
                json.addProperty("moderated", true);
                photos.add(json);
            }
            JsonObject result = new JsonObject();
            result.add("photos", photos);
            result.addProperty("hide_big_photo", "");
            return result;
        }
    }

    /** user/photos#get-albums {login} -> {albums:[{album_id, album_name, is_others}]}; the owner also sees the hidden album. */
    static JsonElement albums(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            User owner = owner(c, me, "login");
            JsonArray albums = new JsonArray();
            for (Long id : owner.albumIds) {
                Album album = store.albums.get(id);
                if (album != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("album_id", String.valueOf(album.id));
                    json.addProperty("album_name", album.name);
                    json.addProperty("is_others", false);
                    albums.add(json);
                }
            }
            if (owner == me) {
                JsonObject json = new JsonObject();
                json.addProperty("album_id", HIDDEN);
                json.addProperty("album_name", t(c, "Hidden", "Скрытые"));
                json.addProperty("is_others", true);
                albums.add(json);
            }
            JsonObject result = new JsonObject();
            result.add("albums", albums);
            return result;
        }
    }

    private static void checkAlbumName(Command c, User me, String name, Album except) throws ApiError {
        if (name.isEmpty()) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Enter the album name", "Введите название альбома"));
        }
        for (Long id : me.albumIds) {
            Album album = c.store.albums.get(id);
            if (album != null && album != except && album.name.equals(name)) {
                throw new ApiError(ApiError.MESSAGE, t(c, "An album with this name already exists", "Альбом с таким названием уже есть"));
            }
        }
    }

    /** user/photos#create-album {login, name} -> {album_id}. */
    static JsonElement createAlbum(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            String name = c.text0("name");
            checkAlbumName(c, me, name, null);
            Album album = new Album(store.nextItemId(), me.id, name);
            store.albums.put(album.id, album);
            me.albumIds.add(album.id);
            JsonObject result = new JsonObject();
            result.addProperty("album_id", String.valueOf(album.id));
            return result;
        }
    }

    /** user/photos#rename-album {login, album_id, name}. */
    static JsonElement renameAlbum(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            Album album = album(c, me, c.text0("album_id"), false);
            if (album == null) {
                throw new ApiError(ApiError.MESSAGE, t(c, "This album cannot be renamed", "Этот альбом нельзя переименовать"));
            }
            String name = c.text0("name");
            checkAlbumName(c, me, name, album);
            album.name = name;
            return new JsonObject();
        }
    }

    /** user/photos#remove-album {login, album_id}: the album goes with its photos. */
    static JsonElement removeAlbum(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Album album = album(c, me, c.text0("album_id"), false);
            if (album == null) {
                throw new ApiError(ApiError.MESSAGE, t(c, "This album cannot be removed", "Этот альбом нельзя удалить"));
            }
            for (Long id : new ArrayList<>(me.photoIds)) {
                Photo photo = store.photos.get(id);
                if (photo != null && !photo.hidden && photo.albumId == album.id) {
                    dropPhoto(c, data, me, photo);
                }
            }
            store.albums.remove(album.id);
            me.albumIds.remove(album.id);
            return new JsonObject();
        }
    }

    /** user/photos#remove-photo {login, photo_id} -> {avatar_180} of the new avatar, if there is one. */
    static JsonElement removePhoto(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = ownPhoto(c, data, me);
            dropPhoto(c, data, me, photo);
            JsonObject result = new JsonObject();
            if (me.avatarPhotoId != null) {
                result.addProperty("avatar_180", photoUrl(c, me.avatarPhotoId, "180"));
            }
            return result;
        }
    }

    /** user/photos#remove-photo-comments {login, photo_id}: the owner removes every comment of the photo. */
    static JsonElement removePhotoComments(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = ownPhoto(c, data, me);
            data.comments.values().removeIf(comment -> comment.photoId == photo.id);
            return new JsonObject();
        }
    }

    /**
     * user/photos#upload-photo {album_id, login, description, block_comments, block_rate,
     * set_default, file_name} + the file part -> {is_avatar, avatar_180}.
     */
    static JsonElement upload(Command c) throws ApiError {
        User me = c.user();
        Command.Upload upload = c.upload();
        if (upload == null || upload.data == null || upload.data.length == 0) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Choose a photo", "Выберите фото"));
        }
        Store store = c.store;
        synchronized (store) {
            Album album = album(c, me, c.str("album_id"), true);
            Photo photo = keep(c, me, album, upload.data, upload.fileName, upload.contentType);
            if (photo == null) {
                throw new ApiError(ApiError.MESSAGE, t(c, "This file is not a picture", "Этот файл не является изображением"));
            }
            return uploaded(c, me, photo);
        }
    }

    /**
     * user/photos#upload-photo-by-url {album_id, login, description, photo_file_url, and the keys of
     * "additional"} -> {is_avatar, avatar_180}: the picture is fetched and kept like an upload.
     */
    static JsonElement uploadByUrl(Command c) throws ApiError {
        User me = c.user();
        String url = c.text0("photo_file_url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Enter a link to a picture", "Укажите ссылку на изображение"));
        }
        byte[] bytes;
        String contentType;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            contentType = connection.getContentType();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    if (out.size() > MAX_BYTES) {
                        throw new IOException("too large");
                    }
                }
                bytes = out.toByteArray();
            }
        } catch (IOException | ClassCastException e) {
            throw new ApiError(ApiError.MESSAGE, t(c, "The picture could not be loaded", "Не удалось загрузить изображение"));
        }
        Store store = c.store;
        synchronized (store) {
            Album album = album(c, me, c.str("album_id"), true);
            String name = url.substring(url.lastIndexOf('/') + 1);
            Photo photo = keep(c, me, album, bytes, name, contentType);
            if (photo == null) {
                throw new ApiError(ApiError.MESSAGE, t(c, "This file is not a picture", "Этот файл не является изображением"));
            }
            return uploaded(c, me, photo);
        }
    }

    /**
     * user/photos#hidden-contacts -> {contacts:[{login, name, age, sex, state, is_friend, avatar_100,
     * avatar_180}]}: the caller's conversation partners and everyone already allowed, is_friend =
     * may see the hidden album.
     */
    static JsonElement hiddenContacts(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Set<Long> allowed = data.hiddenAllowed.get(me.id);
            Set<Long> ids = new java.util.LinkedHashSet<>();
            if (allowed != null) {
                ids.addAll(allowed);
            }
            for (Dialog dialog : store.dialogs.values()) {
                if (dialog.ownerId == me.id) {
                    ids.add(dialog.contactId);
                }
            }
            JsonArray contacts = new JsonArray();
            long now = Store.now();
            for (Long id : ids) {
                User user = store.users.get(id);
                if (user == null || user.id == me.id) {
                    continue;
                }
                JsonObject json = new JsonObject();
                json.addProperty("login", user.login);
                json.addProperty("name", user.name);
                json.addProperty("age", user.age(now));
                json.addProperty("sex", user.sex);
                json.add("state", states(user));
                json.addProperty("is_friend", allowed != null && allowed.contains(user.id));
                avatars(c, json, user);
                contacts.add(json);
            }
            JsonObject result = new JsonObject();
            result.add("contacts", contacts);
            return result;
        }
    }

    /** user/photos#hidden-is-can-watch {login} -> {watch}: may that user see the caller's hidden album. */
    static JsonElement hiddenIsCanWatch(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            User other = owner(c, me, "login");
            Set<Long> allowed = data.hiddenAllowed.get(me.id);
            JsonObject result = new JsonObject();
            result.addProperty("watch", allowed != null && allowed.contains(other.id));
            return result;
        }
    }

    /** user/photos#hidden-who-can-watch-add / -del {login}. */
    static JsonElement hiddenAllow(Command c, boolean allow) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            User other = owner(c, me, "login");
            if (other == me) {
                throw new ApiError(ApiError.MESSAGE, t(c, "User not found", "Пользователь не найден"));
            }
            Set<Long> allowed = data.hiddenAllowed.get(me.id);
            if (allowed == null) {
                allowed = new HashSet<>();
                data.hiddenAllowed.put(me.id, allowed);
            }
            if (allow) {
                allowed.add(other.id);
            } else {
                allowed.remove(other.id);
            }
            return new JsonObject();
        }
    }

    // endregion

    // region user/photo

    /** user/photo {login, photo_id, with_likes} -> {photo:{...}}. */
    static JsonElement photo(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = photo(c, data, me);
            JsonObject json = new JsonObject();
            json.addProperty("photo_id", photo.id);
            json.addProperty("likes", photo.likedBy.size());
            json.addProperty("photo_description", photo.description == null ? "" : photo.description);
            json.addProperty("is_comments", !photo.blockComments);
            json.addProperty("allow_rate", !photo.blockRate);
            json.addProperty("photo_big", photoUrl(c, photo.id, "big"));
            json.addProperty("photo_180", photoUrl(c, photo.id, "180"));
            json.addProperty("comments_count", commentsCount(data, photo));
            json.addProperty("i_like", photo.likedBy.contains(me.id));
            json.addProperty("moderated", true);
            JsonObject result = new JsonObject();
            result.add("photo", json);
            return result;
        }
    }

    /** user/photo#ilike / #idislike {login, photo_id} -> {likes_count}. */
    static JsonElement like(Command c, boolean like) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = photo(c, data, me);
            if (like) {
                if (photo.userId == me.id) {
                    throw new ApiError(ApiError.MESSAGE, t(c, "You cannot like your own photo", "Нельзя оценить своё фото"));
                }
                if (photo.blockRate) {
                    throw new ApiError(ApiError.MESSAGE, t(c, "The owner does not allow rating this photo", "Владелец запретил оценивать это фото"));
                }
                if (photo.likedBy.add(me.id)) {
                    data.likeTimes.put(photo.id + ":" + me.id, Store.now());
                    notifyOwner(c, photo, me, "photo-rate", null);
                }
            } else {
                photo.likedBy.remove(me.id);
                data.likeTimes.remove(photo.id + ":" + me.id);
            }
            JsonObject result = new JsonObject();
            result.addProperty("likes_count", photo.likedBy.size());
            return result;
        }
    }

    /** user/photo#whos-like {login, photo_id, last_tms} -> {likes:[...]}, newest first, older than last_tms. */
    static JsonElement whoLiked(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = photo(c, data, me);
            String lastTms = c.text0("last_tms");
            List<long[]> likes = new ArrayList<>();
            for (Long userId : photo.likedBy) {
                Long time = data.likeTimes.get(photo.id + ":" + userId);
                likes.add(new long[]{userId, time == null ? photo.created : time});
            }
            likes.sort((a, b) -> Long.compare(b[1], a[1]));
            JsonArray list = new JsonArray();
            long now = Store.now();
            for (long[] like : likes) {
                String tms = Store.time(like[1]);
                if (!lastTms.isEmpty() && tms.compareTo(lastTms) >= 0) {
                    continue;
                }
                User user = store.users.get(like[0]);
                if (user == null) {
                    continue;
                }
                JsonObject json = new JsonObject();
                json.addProperty("login", user.login);
                json.addProperty("name", user.name);
                json.addProperty("sex", user.sex);
                json.addProperty("city_name", cityName(c, user));
                json.addProperty("zodiac", "");
                json.addProperty("age", user.age(now));
                json.addProperty("tms", tms);
                json.add("state", states(user));
                if (user.avatarPhotoId != null && store.photos.containsKey(user.avatarPhotoId)) {
                    json.addProperty("avatar_180", photoUrl(c, user.avatarPhotoId, "180"));
                } else {
                    json.add("avatar_180", null);
                }
                json.addProperty("moderated", true);
                json.addProperty("strawberry", false);
                list.add(json);
                if (list.size() >= PAGE) {
                    break;
                }
            }
            JsonObject result = new JsonObject();
            result.add("likes", list);
            return result;
        }
    }

    /**
     * user/photo#edit-photo {login, photo_id, album_id, description, block_comments, block_rate,
     * strawberry} (the flags as booleans or from "additional"). The album is left as it is: the app
     * sends move-photo in the same batch, and only that moves the photo.
     */
    static JsonElement editPhoto(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = ownPhoto(c, data, me);
            Map<String, String> extra = parseAdditional(c.str("additional"));
            photo.description = c.text0("description");
            photo.blockComments = c.has("block_comments") ? c.bool("block_comments", false) : flag(extra.get("block_comments"));
            photo.blockRate = c.has("block_rate") ? c.bool("block_rate", false) : flag(extra.get("block_rate"));
            return new JsonObject();
        }
    }

    /** user/photo#move-photo {login, photo_id, album_id}. */
    static JsonElement movePhoto(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = ownPhoto(c, data, me);
            putInAlbum(photo, album(c, me, c.str("album_id"), true));
            if (photo.hidden && me.avatarPhotoId != null && me.avatarPhotoId == photo.id) {
                me.avatarPhotoId = null;
            }
            return new JsonObject();
        }
    }

    /** user/photo#set-as-avatar {login, photo_id}. */
    static JsonElement setAsAvatar(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = ownPhoto(c, data, me);
            if (photo.hidden) {
                throw new ApiError(ApiError.MESSAGE, t(c, "A hidden photo cannot be the main photo", "Скрытое фото нельзя сделать главным"));
            }
            me.avatarPhotoId = photo.id;
            JsonObject result = new JsonObject();
            result.addProperty("avatar_180", photoUrl(c, photo.id, "180"));
            return result;
        }
    }

    /** user/photo#abuse {photo_id, abuse_cause_id, text}: the report is kept. */
    static JsonElement abuse(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = photo(c, data, me);
            JsonObject report = new JsonObject();
            report.addProperty("photo_id", photo.id);
            report.addProperty("from", me.login);
            report.addProperty("abuse_cause_id", c.text0("abuse_cause_id"));
            report.addProperty("text", c.text0("text"));
            report.addProperty("tms", Store.time(Store.now()));
            data.abuse.add(report);
            return new JsonObject();
        }
    }

    // endregion

    // region comments

    private static Photo commentedPhoto(Command c, Data data, User me) throws ApiError {
        String type = c.text0("object_type");
        if (!type.equals("p")) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Comments are only kept for photos", "Комментарии есть только у фото"));
        }
        Long id = c.lng("object_id");
        Photo photo = id == null ? null : c.store.photos.get(id);
        if (photo == null || !c.store.users.get(photo.userId).photoIds.contains(photo.id) || !canSee(data, me, photo)) {
            throw new ApiError(ApiError.MESSAGE, t(c, "Photo not found", "Фото не найдено"));
        }
        return photo;
    }

    /**
     * comments {object_type:"p", object_id} -> {comments:{"&lt;parent id&gt;":[...]}} ("0" = the
     * roots), oldest first.
     */
    static JsonElement comments(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = commentedPhoto(c, data, me);
            JsonObject byParent = new JsonObject();
            for (Comment comment : data.comments.values()) {
                if (comment.photoId != photo.id) {
                    continue;
                }
                User author = store.users.get(comment.userId);
                if (author == null) {
                    continue;
                }
                JsonObject json = new JsonObject();
                json.addProperty("comment_id", comment.id);
                json.addProperty("level", comment.level);
                json.addProperty("login", author.login);
                json.addProperty("name", author.name);
                json.addProperty("sex", author.sex);
                json.add("state", states(author));
                avatars(c, json, author);
                json.addProperty("text", comment.text);
                json.addProperty("tms_unix", comment.created / 1000);
                json.addProperty("is_deleted", comment.deleted);
                String key = String.valueOf(comment.parentId);
                if (!byParent.has(key)) {
                    byParent.add(key, new JsonArray());
                }
                byParent.getAsJsonArray(key).add(json);
            }
            JsonObject result = new JsonObject();
            result.add("comments", byParent);
            return result;
        }
    }

    /** comments#comment-add {object_type:"p", object_id, text, parent_id}. */
    static JsonElement commentAdd(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = commentedPhoto(c, data, me);
            if (photo.blockComments && photo.userId != me.id) {
                throw new ApiError(ApiError.MESSAGE, t(c, "The owner does not allow comments on this photo", "Владелец запретил комментировать это фото"));
            }
            String text = c.text0("text");
            if (text.isEmpty()) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Enter a comment", "Введите комментарий"));
            }
            Long parentId = c.lng("parent_id");
            int level = 0;
            if (parentId != null && parentId != 0) {
                Comment parent = data.comments.get(parentId);
                if (parent == null || parent.photoId != photo.id) {
                    throw new ApiError(ApiError.MESSAGE, t(c, "Comment not found", "Комментарий не найден"));
                }
                level = parent.level + 1;
            } else {
                parentId = 0L;
            }
            Comment comment = new Comment(store.nextItemId(), photo.id, parentId, me.id, escape(text), Store.now(), level);
            data.comments.put(comment.id, comment);
            notifyOwner(c, photo, me, "photo-comment", text);
            return new JsonObject();
        }
    }

    /** comments#comment-delete / #comment-restore {object_type, object_id, comment_id}: by the photo owner or the author. */
    static JsonElement commentDelete(Command c, boolean delete) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = commentedPhoto(c, data, me);
            Long id = c.lng("comment_id");
            Comment comment = id == null ? null : data.comments.get(id);
            if (comment == null || comment.photoId != photo.id) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Comment not found", "Комментарий не найден"));
            }
            if (photo.userId != me.id && comment.userId != me.id) {
                throw new ApiError(ApiError.MESSAGE, t(c, "You cannot change this comment", "Вы не можете изменить этот комментарий"));
            }
            comment.deleted = delete;
            return new JsonObject();
        }
    }

    /** The comment text is shown as HTML: the user's text is escaped, line breaks kept. */
    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "<br>");
    }

    // endregion

    // region gallery

    private static JsonObject galleryJson(Command c, GalleryItem item, User user) {
        long now = Store.now();
        JsonObject json = new JsonObject();
        json.addProperty("item_id", item.id);
        json.addProperty("photo_id", item.photoId);
        json.addProperty("login", user.login);
        json.addProperty("avatar_100", photoUrl(c, item.photoId, "100"));
        json.addProperty("avatar_180", photoUrl(c, item.photoId, "180"));
        json.addProperty("message", "");
        json.addProperty("name", user.name);
        json.addProperty("sex", user.sex);
        json.addProperty("age", user.age(now));
        json.addProperty("state", user.isDeleted() ? "deleted" : user.isBanned() ? "banned" : "");
        json.addProperty("link", "");
        json.addProperty("is_vip", user.isVip(now) ? "1" : "0");
        json.addProperty("city", cityName(c, user));
        Geo.Place country = c.store.geo.country(user.countryId);
        json.addProperty("country", country == null ? "" : country.name(c.ru()));
        return json;
    }

    /**
     * global/gallery {page, version, last_item_id} -> {gallery:[...], filters:{}}: the placed photos,
     * newest first, PAGE per page.
     */
    static JsonElement gallery(Command c) throws ApiError {
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Long page = c.lng("page");
            Long lastItemId = c.lng("last_item_id");
            JsonArray list = new JsonArray();
            int skip = page == null ? 0 : (int) Math.max(0, page) * PAGE;
            for (int i = data.gallery.size() - 1; i >= 0 && list.size() < PAGE; i--) {
                GalleryItem item = data.gallery.get(i);
                User user = store.users.get(item.userId);
                if (user == null || user.isDeleted() || !store.photos.containsKey(item.photoId)) {
                    continue;
                }
                if (lastItemId != null && item.id >= lastItemId) {
                    continue;
                }
                if (skip > 0) {
                    skip--;
                    continue;
                }
                list.add(galleryJson(c, item, user));
            }
            JsonObject result = new JsonObject();
            result.add("gallery", list);
            result.add("filters", new JsonObject());
            return result;
        }
    }

    /** pay/gallery -> {photos:[{photo_id, avatar_100, avatar_180}]}: the caller's photos that may go to the strip. */
    static JsonElement galleryPhotos(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            JsonArray photos = new JsonArray();
            for (Long id : me.photoIds) {
                Photo photo = store.photos.get(id);
                if (photo != null && !photo.hidden) {
                    JsonObject json = new JsonObject();
                    json.addProperty("photo_id", photo.id);
                    json.addProperty("avatar_100", photoUrl(c, photo.id, "100"));
                    json.addProperty("avatar_180", photoUrl(c, photo.id, "180"));
                    photos.add(json);
                }
            }
            JsonObject result = new JsonObject();
            result.add("photos", photos);
            return result;
        }
    }

    /**
     * pay/gallery#pay-info {photo_id, photos, link, text} -> {invoice_id, price, money}: an unpaid
     * placement of GALLERY_PRICE coins per placement ("photos"); money = the caller's balance.
     */
    static JsonElement galleryPayInfo(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Photo photo = ownPhoto(c, data, me);
            if (photo.hidden) {
                throw new ApiError(ApiError.MESSAGE, t(c, "A hidden photo cannot go to the gallery", "Скрытое фото нельзя поставить в галерею"));
            }
            Long count = c.lng("photos");
            int placements = count == null ? 1 : (int) Math.max(1, Math.min(100, count));
            Invoice invoice = new Invoice(store.nextItemId(), me.id, photo.id, GALLERY_PRICE * placements);
            data.invoices.put(invoice.id, invoice);
            JsonObject result = new JsonObject();
            result.addProperty("invoice_id", String.valueOf(invoice.id));
            result.addProperty("price", String.valueOf(invoice.price));
            result.addProperty("money", String.valueOf(me.money));
            return result;
        }
    }

    /**
     * pay/gallery#pay-invoice {invoice_id} -> []: the price is taken from the caller's coins and the
     * photo goes to the strip (comet gallery_add); refused when the balance does not cover it.
     */
    static JsonElement galleryPayInvoice(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Long id = c.lng("invoice_id");
            Invoice invoice = id == null ? null : data.invoices.get(id);
            if (invoice == null || invoice.userId != me.id) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Invoice not found", "Счёт не найден"));
            }
            if (invoice.paid) {
                throw new ApiError(ApiError.MESSAGE, t(c, "This invoice is already paid", "Счёт уже оплачен"));
            }
            if (!store.photos.containsKey(invoice.photoId)) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Photo not found", "Фото не найдено"));
            }
            if (!store.changeMoney(me, -invoice.price, t(c, "Photo in the gallery", "Фото в галерее"), false)) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Not enough coins", "Недостаточно монет"));
            }
            invoice.paid = true;
            GalleryItem item = new GalleryItem(store.nextItemId(), me.id, invoice.photoId, Store.now());
            data.gallery.add(item);
            JsonObject photo = new JsonObject();
            photo.addProperty("item_id", item.id);
            photo.addProperty("login", me.login);
            photo.addProperty("avatar_100", photoUrl(c, item.photoId, "100"));
            photo.addProperty("avatar_180", photoUrl(c, item.photoId, "180"));
            JsonObject command = galleryJson(c, item, me);
            command.addProperty("command", "gallery_add");
            command.addProperty("som", false);
            command.add("filter_data", new JsonObject());
            command.add("photo", photo);
            c.server.comet.publish(Comet.globalChannel(), command);
            return new JsonArray();
        }
    }

    /**
     * pay/gallery#android-pay-invoice {invoice_id, receipt_data, receipt_sign}: a store receipt cannot
     * be verified by this stand-in, so the purchase is refused and nothing is placed.
     */
    static JsonElement galleryAndroidPayInvoice(Command c) throws ApiError {
        c.user();
        throw new ApiError(ApiError.MESSAGE, t(c, "The purchase could not be verified", "Не удалось проверить покупку"));
    }

    /** pay/gallery#drop-me {gallery_id}: the caller's item leaves the strip (comet gallery-del). */
    static JsonElement galleryDropMe(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Data data = data(store);
        synchronized (store) {
            Long id = c.lng("gallery_id");
            GalleryItem found = null;
            for (GalleryItem item : data.gallery) {
                if (id != null && item.id == id) {
                    found = item;
                }
            }
            if (found == null || found.userId != me.id) {
                throw new ApiError(ApiError.MESSAGE, t(c, "Your photo is not in the gallery", "Вашего фото нет в галерее"));
            }
            removeFromGallery(c, data, found);
            return new JsonObject();
        }
    }

    private static void removeFromGallery(Command c, Data data, GalleryItem item) {
        data.gallery.remove(item);
        JsonObject command = new JsonObject();
        command.addProperty("command", "gallery-del");
        command.addProperty("id", item.id);
        c.server.comet.publish(Comet.globalChannel(), command);
    }

    // endregion

    /** The bytes of a stored photo for /photo/&lt;id&gt;/..., with their content type, or null. */
    static Object[] picture(Store store, long id) {
        synchronized (store) {
            Photo photo = store.photos.get(id);
            if (photo == null || photo.data == null) {
                return null;
            }
            return new Object[]{photo.contentType == null ? "image/jpeg" : photo.contentType, photo.data};
        }
    }
}
