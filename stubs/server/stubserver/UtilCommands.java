// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Group "util": app configuration, link rules for the web shell, the version check, badge
 * counters, the client error log, sticker packs and place lookups by coordinates or city.
 */
final class UtilCommands {

    /** A client that sends no action and no params may mean any of these three; it gets all three. */
    static final String ANY_OF_THREE = "configuration|get-url-patterns|get-stickers";

    /** The server's sticker packs: pack name -> sticker ids. */
    static final String[][] STICKER_PACKS = {
            {"smiles", "smile", "laugh", "wink", "sad", "love", "cool"},
            {"hearts", "heart", "hearts", "broken", "kiss", "rose", "ring"},
    };

    private UtilCommands() {
    }

    static void register(Dispatcher d) {
        d.on("util", "configuration", UtilCommands::configuration);
        d.on("util", "get-url-patterns", UtilCommands::urlPatterns);
        d.on("util", "get-stickers", UtilCommands::stickers);
        d.on("util", ANY_OF_THREE, UtilCommands::anyOfThree);
        d.on("util", "version-check", UtilCommands::versionCheck);
        d.on("util", "counters", UtilCommands::counters);
        d.on("util", "log-error", UtilCommands::logError);
        d.on("util", "location-to-city-id", UtilCommands::locationToCity);
        d.on("util", "location-by-city-id", UtilCommands::locationByCity);
        d.on("util", "competition", UtilCommands::competition);
        d.on("story", "", UtilCommands::stories);
        d.on("notifications", "", UtilCommands::notifications);
        d.guess("util", c -> {
            if (c.has("lon") || c.has("lat")) {
                return "location-to-city-id";
            }
            if (c.has("city_id")) {
                return "location-by-city-id";
            }
            if (c.has("app_uid") || c.has("version")) {
                return "version-check";
            }
            if (c.has("message") || c.has("backtrace")) {
                return "log-error";
            }
            return ANY_OF_THREE;
        });
    }

    /**
     * util#configuration -> {bonus_filters, menu, bonus, site_url}. The filters describe the signed-in
     * user (a bonus offer is for the users it matches); there is no bonus unless one was set up.
     */
    static JsonElement configuration(Command c) {
        User user = c.userOrNull();
        JsonObject result = new JsonObject();
        JsonArray filters = new JsonArray();
        if (user != null) {
            synchronized (c.store) {
                JsonObject filter = new JsonObject();
                filter.addProperty("sex", user.sex);
                filter.addProperty("country_id", String.valueOf(user.countryId));
                filter.addProperty("region_id", String.valueOf(user.regionId));
                filter.addProperty("city_id", String.valueOf(user.cityId));
                filter.addProperty("is_vip", user.isVip(Store.now()) ? "1" : "0");
                filters.add(filter);
            }
        }
        result.add("bonus_filters", filters);
        result.add("menu", new JsonArray());
        result.add("bonus", c.store.runningBonus());
        result.addProperty("site_url", c.server.publicBaseUrl() + "/");
        c.expire = 300;
        return result;
    }

    /**
     * util#get-url-patterns -> {patterns, embed_js}: pages of this server stay in the web shell,
     * mail and phone links and pages opened in a new window go to other apps.
     */
    static JsonElement urlPatterns(Command c) {
        String base = c.server.publicBaseUrl();
        String host = base.replaceFirst("^[a-z]+://", "");
        JsonArray patterns = new JsonArray();
        patterns.add(pattern("^https?://" + Pattern.quote(host) + "(/|$|\\?)", 100, "*", "webview"));
        patterns.add(pattern("^(mailto|tel|sms|intent|market):", 90, "*", "native"));
        patterns.add(pattern("^https?://", 10, "blank", "native"));
        JsonObject result = new JsonObject();
        result.add("patterns", patterns);
        result.addProperty("embed_js", "");
        c.expire = 3600;
        c.withTtl = true;
        return result;
    }

    private static JsonObject pattern(String regex, int priority, String target, String type) {
        JsonObject p = new JsonObject();
        p.addProperty("pattern", regex);
        p.addProperty("priority", priority);
        p.addProperty("target", target);
        p.addProperty("type", type);
        return p;
    }

    /** util#get-stickers -> {sets: [{pack_name, category_ico, stickers: {id: url}}]}. */
    static JsonElement stickers(Command c) {
        String base = c.server.publicBaseUrl() + "/static/stickers/";
        JsonArray sets = new JsonArray();
        for (String[] pack : STICKER_PACKS) {
            JsonObject set = new JsonObject();
            set.addProperty("pack_name", pack[0]);
            set.addProperty("category_ico", base + pack[0] + ".png");
            JsonObject stickers = new JsonObject();
            for (int i = 1; i < pack.length; i++) {
                String id = pack[0] + "_" + pack[i];
                stickers.addProperty(id, base + id + ".png");
            }
            set.add("stickers", stickers);
            sets.add(set);
        }
        JsonObject result = new JsonObject();
        result.add("sets", sets);
        c.expire = 86400;
        return result;
    }

    /** For a client that cannot say which of the three it wants: the keys of all three. */
    static JsonElement anyOfThree(Command c) {
        JsonObject result = new JsonObject();
        for (JsonElement part : new JsonElement[]{configuration(c), urlPatterns(c), stickers(c)}) {
            for (Map.Entry<String, JsonElement> e : part.getAsJsonObject().entrySet()) {
                result.add(e.getKey(), e.getValue());
            }
        }
        c.expire = 300;
        c.withTtl = true;
        return result;
    }

    /**
     * util#version-check {app_uid, version} -> {message, action, url, link, backup_link, cancelable}:
     * below the oldest supported version "alert-exit", below the latest "confirm", else "none".
     */
    static JsonElement versionCheck(Command c) {
        int version;
        try {
            version = Integer.parseInt(c.text0("version"));
        } catch (NumberFormatException e) {
            version = -1;
        }
        String action;
        String message;
        Boolean cancelable = null;
        if (version >= 0 && version < c.server.minVersion()) {
            action = "alert-exit";
            message = c.text("version_unsupported");
            cancelable = false;
        } else if (version >= 0 && version < c.server.latestVersion()) {
            action = "confirm";
            message = c.text("version_outdated");
            cancelable = true;
        } else {
            action = "none";
            message = c.text("version_current");
        }
        JsonObject result = new JsonObject();
        result.addProperty("message", message);
        result.addProperty("action", action);
        if (!action.equals("none")) {
            String link = c.server.publicBaseUrl() + "/app/";
            result.addProperty("url", link);
            result.addProperty("link", link);
            result.addProperty("backup_link", link);
            result.addProperty("cancelable", cancelable);
        }
        return result;
    }

    /** util#counters -> {counters: {unread, cash, cnt_vc_unread, sympathy, cnt_sr, cnt_pc, cnt_pr, cnt_dn}}. */
    static JsonElement counters(Command c) throws ApiError {
        User user = c.user();
        JsonObject result = new JsonObject();
        result.add("counters", c.store.counters(user));
        return result;
    }

    /** util#log-error {message, context, backtrace, params}: kept in the server's log; answers []. */
    static JsonElement logError(Command c) {
        JsonObject entry = new JsonObject();
        entry.addProperty("message", c.text0("message"));
        entry.add("context", c.params.get("context"));
        entry.add("backtrace", c.params.get("backtrace"));
        entry.add("params", c.params.get("params"));
        entry.addProperty("user_agent", c.request.userAgent);
        c.store.logError(c.userOrNull(), entry);
        return ApiHandler.empty();
    }

    /** util#location-to-city-id {lon, lat} -> the nearest of the server's cities. */
    static JsonElement locationToCity(Command c) throws ApiError {
        Double lon = c.dbl("lon");
        Double lat = c.dbl("lat");
        if (lon == null || lat == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            throw new ApiError(ApiError.MESSAGE, c.text("location_invalid"));
        }
        Geo geo = c.store.geo;
        Geo.Place city = geo.nearestCity(lat, lon);
        Geo.Place region = geo.region(city.parentId);
        JsonObject result = UserCommands.location(c, region.parentId, region.id, city.id);
        result.addProperty("distance_km", Math.round(Geo.distanceKm(lat, lon, city.lat, city.lon)));
        return result;
    }

    /** util#location-by-city-id {city_id} -> {lng, lat} of the city centre. */
    static JsonElement locationByCity(Command c) throws ApiError {
        Long cityId = c.lng("city_id");
        Geo.Place city = cityId == null ? null : c.store.geo.city(cityId);
        if (city == null) {
            throw new ApiError(ApiError.MESSAGE, c.text("city_unknown"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("lng", city.lon);
        result.addProperty("lat", city.lat);
        return result;
    }

    /** util#competition -> {title, url} of the running contest, or [] when none runs. */
    static JsonElement competition(Command c) throws ApiError {
        c.user();
        synchronized (c.store) {
            if (c.store.contestTitle == null) {
                return new JsonArray();
            }
            JsonObject result = new JsonObject();
            result.addProperty("title", c.store.contestTitle);
            result.addProperty("url", c.store.contestUrl);
            return result;
        }
    }

    /** story -> {items: [story ...]}: the stories whose time has not ended. */
    static JsonElement stories(Command c) throws ApiError {
        c.user();
        String now = Store.time(Store.now());
        JsonArray items = new JsonArray();
        synchronized (c.store) {
            for (JsonObject story : c.store.stories) {
                if (story.get("end_time").getAsString().compareTo(now) > 0) {
                    items.add(story.deepCopy());
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        c.expire = 60;
        return result;
    }

    /**
     * notifications {last_notify_id?, filter?} -> {notifications: {id: notice}}: my event feed,
     * newest first, older than last_notify_id when given; the actor fills the owner block.
     */
    static JsonElement notifications(Command c) throws ApiError {
        User me = c.user();
        Long before = c.lng("last_notify_id");
        long now = Store.now();
        JsonObject list = new JsonObject();
        synchronized (c.store) {
            java.util.List<Notice> mine = new java.util.ArrayList<>();
            for (Notice notice : c.store.notices.values()) {
                if (notice.userId == me.id && (before == null || notice.id < before)) {
                    mine.add(0, notice);
                }
            }
            for (Notice notice : mine) {
                User actor = c.store.users.get(notice.actorId);
                String p = notice.type.endsWith("comment") ? "comment" : notice.type.equals("photo-rate") ? "rate" : notice.type;
                JsonObject n = notice.extra.deepCopy();
                n.addProperty("notify_id", notice.id);
                n.addProperty("object_type", notice.type);
                n.addProperty("tms", Store.time(notice.created));
                n.addProperty("is_readed", notice.read);
                n.addProperty("is_new", !notice.read);
                n.addProperty(p + "_owner_avatar_180", "");
                n.addProperty(p + "_owner_login", actor == null ? "" : actor.login);
                n.addProperty(p + "_owner_name", actor == null || actor.name == null ? "" : actor.name);
                n.addProperty(p + "_owner_sex", actor == null ? "" : actor.sex);
                n.add(p + "_owner_state", new JsonArray());
                n.addProperty(p + "_owner_city", actor == null ? "" : cityName(c, actor));
                n.addProperty(p + "_owner_age", actor == null ? 0 : actor.age(now));
                list.add(String.valueOf(notice.id), n);
                notice.read = true;
            }
        }
        JsonObject result = new JsonObject();
        result.add("notifications", list);
        return result;
    }

    private static String cityName(Command c, User user) {
        Geo.Place city = c.store.geo.city(user.cityId);
        return city == null ? "" : city.name(c.ru());
    }
}
