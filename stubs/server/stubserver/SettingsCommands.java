// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Groups "settings/*" (account, notifications, privacy, VIP flags, e-mail, password, deletion) and
 * "feedback" (support categories, requests, photo verification). Values live on the User (fields,
 * and User.settings by their wire names); an e-mail or password change waits in User.settings
 * until its mailed confirm link is opened; support requests are Store.feedback.
 */
final class SettingsCommands {

    private static final String[] MAIL_OPTIONS = {"notify_message", "notify_comment_photo", "notify_surprise",
            "notify_comment_diary", "notify_article", "notify_sympathy"};
    private static final String[] MAIL_FLAGS = {"notify_peoples", "notify_visitors", "notify_birthday",
            "notify_site_gift", "notify_site_bonus"};
    private static final String[] PUSH_OPTIONS = {"push_message", "push_sympathy", "push_comment_photo",
            "push_surprise", "push_comment_diary", "push_article"};
    private static final String[] PUSH_FLAGS = {"push_peoples", "push_visitors", "push_birthday",
            "push_site_gift", "push_site_bonus", "push_revoked"};
    private static final String[] VIP_FLAGS = {"shadow_b", "shadow_g", "is_invisible", "hide_zodiac", "hide_vcard",
            "hide_vip", "hide_visitors_count", "hide_big_photo"};
    /** Support categories: id, service, name, form, flags. */
    private static final String[][] CATEGORIES = {
            {"77", "account", "Write to the administration", "textarea", ""},
            {"78", "account", "I can't sign in", "textarea", ""},
            {"79", "photo", "Verify my photo", "photo", "is_photo_verify"},
    };
    private static final String PHOTO_CATEGORY = "79";

    private SettingsCommands() {
    }

    static void register(Dispatcher d) {
        d.on("settings/profile", "get-settings", SettingsCommands::getProfile);
        d.on("settings/profile", "set-settings", SettingsCommands::setProfile);
        d.on("settings/privacy", "get-settings", SettingsCommands::getPrivacy);
        d.on("settings/privacy", "set-settings", SettingsCommands::setPrivacy);
        d.on("settings/notify", "get-mail-settings", SettingsCommands::getMail);
        d.on("settings/notify", "set-mail-settings", c -> save(c, MAIL_OPTIONS, MAIL_FLAGS));
        d.on("settings/notify", "block-email", SettingsCommands::blockEmail);
        d.on("settings/notify", "get-push-settings", SettingsCommands::getPush);
        d.on("settings/notify", "set-push-settings", SettingsCommands::setPush);
        d.on("settings/vip", "get-settings", SettingsCommands::getVip);
        d.on("settings/vip", "set-settings", SettingsCommands::setVip);
        d.on("settings/email", "get-settings", SettingsCommands::getEmail);
        d.on("settings/email", "set-settings", SettingsCommands::setEmail);
        d.on("settings/password", "", SettingsCommands::setPassword);
        d.on("settings/delete", "", SettingsCommands::delete);
        for (String kind : new String[]{"email", "password"}) {
            d.on("confirm", "confirm-" + kind, c -> confirm(c, kind));
        }
        d.on("feedback", "", SettingsCommands::categories);
        d.on("feedback", "send", SettingsCommands::send);
        d.on("feedback", "my-feedback", SettingsCommands::myFeedback);
        d.on("feedback", "close-feedback", SettingsCommands::close);
        d.on("feedback", "photo-verify-list", SettingsCommands::photoVerifyList);
        d.guess("settings/privacy", c -> c.has("in_search") || c.has("blur_photo") ? "set-settings" : "get-settings");
        d.guess("feedback", c -> c.request.body != null ? "send" : c.has("flags") ? "" : "photo-verify-list");
    }

    // region Settings

    /** settings/profile#get-settings -> {settings: {name, sex, birth, city_id, ...}}. */
    static JsonElement getProfile(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            JsonObject s = new JsonObject();
            s.addProperty("name", me.name);
            s.addProperty("sex", me.sex);
            s.addProperty("birth", me.birthday == null ? "" : me.birthday);
            s.addProperty("city_id", me.cityId);
            s.addProperty("region_id", me.regionId);
            s.addProperty("country_id", me.countryId);
            s.addProperty("in_search", me.inSearch);
            s.addProperty("public_place", me.publicPlace);
            s.addProperty("hide_sex_on_money", me.genderHidden);
            s.addProperty("lang", me.lang);
            s.addProperty("mute_tyndyn", "true".equals(me.settings.get("mute_tyndyn")));
            if (me.metroId > 0) {
                s.addProperty("metro_id", me.metroId);
            }
            return wrap(s);
        }
    }

    /** settings/profile#set-settings {name, city_id, birth (d-MM-yyyy), sex, in_search, ...}. */
    static JsonElement setProfile(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            String name = c.text0("name");
            if (name.isEmpty()) {
                throw new ApiError(ApiError.MESSAGE, c.text("name_empty"));
            }
            Geo.Place city = c.lng("city_id") == null ? null : c.store.geo.city(c.lng("city_id"));
            if (city == null) {
                throw new ApiError(ApiError.MESSAGE, "Choose a city");
            }
            String birth = c.text0("birth");
            if (!birth.isEmpty()) {
                try {
                    SimpleDateFormat in = new SimpleDateFormat("d-MM-yyyy", Locale.US);
                    in.setLenient(false);
                    me.birthday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(birth));
                } catch (ParseException e) {
                    throw new ApiError(ApiError.MESSAGE, "Wrong birth date");
                }
            }
            me.name = name;
            me.cityId = city.id;
            me.regionId = city.parentId;
            me.countryId = c.store.geo.region(city.parentId).parentId;
            if (c.has("sex")) {
                me.sex = c.text0("sex");
            }
            me.inSearch = c.bool("in_search", me.inSearch);
            me.publicPlace = c.bool("public_place", me.publicPlace);
            me.genderHidden = c.bool("hide_sex_on_money", me.genderHidden);
            Long metro = c.lng("metro_id");
            me.metroId = metro == null ? 0 : metro;
            if (c.has("lang")) {
                me.lang = c.text0("lang");
            }
            me.settings.put("mute_tyndyn", String.valueOf(c.bool("mute_tyndyn", false)));
            return new JsonObject();
        }
    }

    /** settings/privacy#get-settings -> {in_search (true = hidden), blur_photo}. */
    static JsonElement getPrivacy(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            JsonObject result = new JsonObject();
            result.addProperty("in_search", !me.inSearch);
            result.addProperty("blur_photo", me.incognito);
            return result;
        }
    }

    /** settings/privacy#set-settings {in_search (true = hide me), blur_photo}. */
    static JsonElement setPrivacy(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            me.inSearch = !c.bool("in_search", !me.inSearch);
            me.incognito = c.bool("blur_photo", me.incognito);
            return new JsonObject();
        }
    }

    /** settings/notify#get-mail-settings -> {settings, status, confirmation_required}. */
    static JsonElement getMail(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            JsonObject s = new JsonObject();
            for (String key : MAIL_OPTIONS) {
                s.addProperty(key, option(me, key));
            }
            for (String key : MAIL_FLAGS) {
                s.addProperty(key, flag(me, key));
            }
            s.addProperty("enabled", !"true".equals(me.settings.get("block_email")));
            boolean unconfirmed = me.states.contains("need-confirm-email");
            JsonObject status = new JsonObject();
            status.addProperty("code", unconfirmed ? 5 : 0);
            status.addProperty("message", unconfirmed ? "Confirm your e-mail" : "");
            status.addProperty("email", me.email);
            status.addProperty("mail_service_link", "//" + me.email.substring(me.email.indexOf('@') + 1));
            JsonObject result = new JsonObject();
            result.add("settings", s);
            result.add("status", status);
            result.addProperty("confirmation_required", unconfirmed);
            return result;
        }
    }

    /** settings/notify#block-email {block_email}. */
    static JsonElement blockEmail(Command c) throws ApiError {
        synchronized (c.store) {
            c.user().settings.put("block_email", String.valueOf(c.bool("block_email", false)));
            return new JsonObject();
        }
    }

    /** settings/notify#get-push-settings {push_token} -> {settings}; an unknown token is an error. */
    static JsonElement getPush(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            String token = c.text0("push_token");
            if (token.isEmpty() || !token.equals(me.settings.get("push_token"))) {
                throw new ApiError(ApiError.MESSAGE, "The device is not subscribed");
            }
            JsonObject s = new JsonObject();
            for (String key : PUSH_OPTIONS) {
                s.addProperty(key, option(me, key));
            }
            for (String key : PUSH_FLAGS) {
                s.addProperty(key, flag(me, key));
            }
            return wrap(s);
        }
    }

    /** settings/notify#set-push-settings {push_action, push_token, push_* ...}. */
    static JsonElement setPush(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            if ("unsubscribe".equals(c.str("push_action"))) {
                me.settings.remove("push_token");
            } else if (!c.text0("push_token").isEmpty()) {
                me.settings.put("push_token", c.text0("push_token"));
            }
            return save(c, PUSH_OPTIONS, PUSH_FLAGS);
        }
    }

    /** settings/vip#get-settings -> {settings: 8 flags, interval (only while VIP)}. */
    static JsonElement getVip(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            JsonObject s = new JsonObject();
            for (String key : VIP_FLAGS) {
                s.addProperty(key, flag(me, key));
            }
            JsonObject result = wrap(s);
            long now = Store.now();
            if (me.isVip(now)) {
                result.addProperty("interval", (me.vipUntil - now) / 1000);
            }
            return result;
        }
    }

    /** settings/vip#set-settings {8 flags}: only while VIP. */
    static JsonElement setVip(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            if (!me.isVip(Store.now())) {
                throw new ApiError(ApiError.MESSAGE, "Only for VIP");
            }
            save(c, new String[0], VIP_FLAGS);
            me.invisible = flag(me, "is_invisible");
            return new JsonObject();
        }
    }

    /** settings/email#get-settings -> {old_email, new_email (waiting for its link)}. */
    static JsonElement getEmail(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            JsonObject result = new JsonObject();
            result.addProperty("old_email", me.email);
            result.addProperty("new_email", me.settings.get("pending_email"));
            return result;
        }
    }

    /** settings/email#set-settings {new_email}: mails a confirm link; the address changes on it. */
    static JsonElement setEmail(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            String email = c.text0("new_email").toLowerCase(Locale.US);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw fieldError("new_email", "Wrong e-mail");
            }
            User owner = c.store.findUser(email);
            if (owner != null && owner != me) {
                throw fieldError("new_email", "This e-mail is taken");
            }
            me.settings.put("pending_email", email);
            mailLink(c, me, "email", "Confirm the new e-mail");
            return new JsonObject();
        }
    }

    /** settings/password {old_password, new_password}: mails a confirm link; the password changes on it. */
    static JsonElement setPassword(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            if (!c.store.checkPassword(me, c.str("old_password") == null ? "" : c.str("old_password"))) {
                throw fieldError("old_password", c.text("password_wrong"));
            }
            String password = c.str("new_password");
            if (password == null || password.isEmpty()) {
                throw fieldError("new_password", c.text("password_empty"));
            }
            me.settings.put("pending_password", Store.hashPassword(me.salt, password));
            mailLink(c, me, "password", "Confirm the new password");
            return new JsonObject();
        }
    }

    /** settings/delete {reason, reason_text, period, deleted_allow_mail}: mails the delete link. */
    static JsonElement delete(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            if (c.text0("reason").isEmpty()) {
                throw new ApiError(ApiError.MESSAGE, "Choose a reason");
            }
            me.settings.put("delete_reason", c.text0("reason"));
            me.settings.put("delete_reason_text", c.text0("reason_text"));
            me.settings.put("delete_period", c.text0("period"));
            me.settings.put("deleted_allow_mail", String.valueOf(c.bool("deleted_allow_mail", false)));
            c.store.mailConfirmLink(me, "delete", c.server.publicBaseUrl(), "Confirm the deletion");
            return new JsonObject();
        }
    }

    /** confirm#confirm-email / -password {code}: the login helper's confirm, then the waiting change. */
    static JsonElement confirm(Command c, String kind) {
        synchronized (c.store) {
            User owner = null;
            for (User user : c.store.users.values()) {
                if (c.text0("code").equals(user.settings.get("pending_" + kind + "_code"))) {
                    owner = user;
                }
            }
            JsonElement result = LoginCommands.confirm(c, kind);
            if (owner != null && result.getAsJsonObject().get("confirmed").getAsBoolean()) {
                owner.settings.remove("pending_" + kind + "_code");
                String value = owner.settings.remove("pending_" + kind);
                if (kind.equals("email") && value != null) {
                    owner.email = value;
                } else if (value != null) {
                    owner.passwordHash = value;
                }
            }
            return result;
        }
    }

    // endregion

    // region Feedback

    /** feedback {flags} -> {ordered_services, categories}; the photo check only with gesture_verification. */
    static JsonElement categories(Command c) {
        boolean gestures = c.text0("flags").contains("gesture_verification");
        JsonArray services = new JsonArray();
        JsonArray categories = new JsonArray();
        int order = 0;
        for (String[] row : CATEGORIES) {
            if (row[4].equals("is_photo_verify") && !gestures) {
                continue;
            }
            JsonObject category = new JsonObject();
            category.addProperty("category_id", row[0]);
            category.addProperty("name", row[2]);
            category.addProperty("form", row[3]);
            category.addProperty("text", row[2] + ".");
            category.addProperty("order", String.valueOf(++order));
            category.addProperty("service", row[1]);
            JsonArray flags = new JsonArray();
            if (!row[4].isEmpty()) {
                flags.add(row[4]);
            }
            category.add("flags", flags);
            categories.add(category);
            if (services.size() == 0 || !services.get(services.size() - 1).getAsJsonObject()
                    .get("service").getAsString().equals(row[1])) {
                JsonObject service = new JsonObject();
                service.addProperty("service", row[1]);
                service.addProperty("title", row[1].equals("photo") ? "Photos" : "Account");
                services.add(service);
            }
        }
        JsonObject result = new JsonObject();
        result.add("ordered_services", services);
        result.add("categories", categories);
        return result;
    }

    /** feedback#send {message, category_id, json_info, uname, email} (+ part file_name). */
    static JsonElement send(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.userOrNull();
            Command.Upload file = c.upload();
            String category = c.text0("category_id");
            if (file != null && me != null && !isCategory(category)) {
                category = PHOTO_CATEGORY; // the photo check sends its description as category_id
            }
            if (!isCategory(category)) {
                throw new ApiError(ApiError.MESSAGE, "Unknown category");
            }
            String message = c.text0("message");
            if (message.isEmpty() && file == null) {
                throw new ApiError(ApiError.MESSAGE, "Write your message");
            }
            if (me == null && (c.text0("uname").isEmpty() || !c.text0("email").contains("@"))) {
                throw new ApiError(ApiError.MESSAGE, "Give your name and e-mail");
            }
            long id = c.store.nextItemId();
            Feedback feedback = new Feedback(id, me == null ? 0 : me.id, category,
                    me == null ? c.text0("uname") + " <" + c.text0("email") + ">: " + message : message, Store.now());
            feedback.file = file;
            c.store.feedback.put(id, feedback);
            return new JsonObject();
        }
    }

    /**
     * feedback#my-feedback -> {feedback: [{feedback_id, category_name, message, assigned}]} (open
     * ones); a visitor without an account has none (the support screens ask before signing in too).
     */
    static JsonElement myFeedback(Command c) {
        synchronized (c.store) {
            User me = c.userOrNull();
            JsonArray list = new JsonArray();
            for (Feedback f : c.store.feedback.values()) {
                if (me != null && f.userId == me.id && !f.closed) {
                    JsonObject item = new JsonObject();
                    item.addProperty("feedback_id", String.valueOf(f.id));
                    item.addProperty("category_name", categoryName(f.categoryId));
                    item.addProperty("message", f.message);
                    item.addProperty("assigned", false);
                    list.add(item);
                }
            }
            JsonObject result = new JsonObject();
            result.add("feedback", list);
            return result;
        }
    }

    /** feedback#close-feedback {feedback_id}: closes one of my requests. */
    static JsonElement close(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            Long id = c.lng("feedback_id");
            Feedback f = id == null ? null : c.store.feedback.get(id);
            if (f == null || f.userId != me.id) {
                throw new ApiError(ApiError.MESSAGE, "No such request");
            }
            f.closed = true;
            return new JsonObject();
        }
    }

    /** feedback#photo-verify-list -> {photos: [{photo_url, tms, accepted}], photo_verify_sample_url}. */
    static JsonElement photoVerifyList(Command c) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            JsonArray photos = new JsonArray();
            for (Feedback f : c.store.feedback.values()) {
                if (f.userId == me.id && f.categoryId.equals(PHOTO_CATEGORY) && f.file != null) {
                    JsonObject photo = new JsonObject();
                    photo.addProperty("photo_url", c.server.publicBaseUrl() + "/feedback/photo/" + f.id);
                    photo.addProperty("tms", Store.time(f.created));
                    photo.add("accepted", null);
                    photos.add(photo);
                }
            }
            JsonObject result = new JsonObject();
            result.add("photos", photos);
            result.addProperty("photo_verify_sample_url", c.server.publicBaseUrl() + "/feedback/sample.jpg");
            return result;
        }
    }

    // endregion

    private static boolean isCategory(String id) {
        return !categoryName(id).isEmpty();
    }

    private static String categoryName(String id) {
        for (String[] row : CATEGORIES) {
            if (row[0].equals(id)) {
                return row[2];
            }
        }
        return "";
    }

    private static JsonObject wrap(JsonObject settings) {
        JsonObject result = new JsonObject();
        result.add("settings", settings);
        return result;
    }

    private static String option(User me, String key) {
        String value = me.settings.get(key);
        return value == null ? "n" : value;
    }

    private static boolean flag(User me, String key) {
        return "true".equals(me.settings.get(key));
    }

    /** Stores the given option (text) and flag (boolean) params that came. */
    private static JsonElement save(Command c, String[] options, String[] flags) throws ApiError {
        synchronized (c.store) {
            User me = c.user();
            for (String key : options) {
                if (c.has(key)) {
                    me.settings.put(key, c.text0(key));
                }
            }
            for (String key : flags) {
                if (c.has(key)) {
                    me.settings.put(key, String.valueOf(c.bool(key, false)));
                }
            }
            return new JsonObject();
        }
    }

    private static void mailLink(Command c, User me, String kind, String subject) {
        Mail mail = c.store.mailConfirmLink(me, kind, c.server.publicBaseUrl(), subject);
        me.settings.put("pending_" + kind + "_code", mail.body.substring(mail.body.lastIndexOf('/') + 1));
    }

    private static ApiError fieldError(String field, String text) {
        JsonObject errors = new JsonObject();
        errors.addProperty(field, text);
        return ApiError.fields(errors);
    }
}
