// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Group "user/info": the card of the signed-in user or of another user; and the shared user views. */
final class UserCommands {

    private static final long DAY = 24 * 3600_000L;

    private UserCommands() {
    }

    static void register(Dispatcher d) {
        d.on("user/info", "", UserCommands::info);
    }

    /** user/info {login, my} -> {uinfo: {...}}: the own card (my, or own login) or another user's. */
    static JsonElement info(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            String login = c.str("login");
            boolean own = c.bool("my", false) || login == null || login.trim().isEmpty()
                    || login.trim().equalsIgnoreCase(me.login);
            User user = own ? me : store.userByLogin(login);
            if (user == null) {
                throw new ApiError(ApiError.MESSAGE, c.text("user_not_found"));
            }
            JsonObject result = new JsonObject();
            result.add("uinfo", uinfo(c, user, me));
            return result;
        }
    }

    /** A user's card as seen by {@code viewer} (own card when they are the same). Call under the store lock. */
    static JsonObject uinfo(Command c, User user, User viewer) {
        Store store = c.store;
        long now = Store.now();
        boolean own = user.id == viewer.id;
        JsonObject u = new JsonObject();
        u.addProperty("login", user.login);
        u.addProperty("uid", String.valueOf(user.id));
        u.addProperty("name", user.name);
        u.addProperty("age", user.age(now));
        u.addProperty("sex", user.sex);
        u.addProperty("city_id", user.cityId);
        u.addProperty("region_id", user.regionId);
        u.addProperty("country_id", user.countryId);
        addPlaceNames(c, u, user.countryId, user.regionId, user.cityId);
        if (user.birthday != null) {
            u.addProperty("birth", user.birthday);
            u.addProperty("zodiac", zodiac(user.birthday, c.ru()));
        }
        u.addProperty("is_vip", user.isVip(now));
        int photos = 0;
        for (Long id : user.photoIds) {
            Photo photo = store.photos.get(id);
            if (photo != null && (own || !photo.hidden)) {
                photos++;
            }
        }
        u.addProperty("photos_count", photos);
        u.add("interest", new JsonArray());
        u.addProperty("in_search", user.inSearch);
        u.addProperty("is_invisible", user.invisible);
        u.addProperty("moderated", true);
        u.addProperty("strawberry", false);
        if (user.avatarPhotoId != null && store.photos.containsKey(user.avatarPhotoId)) {
            String base = c.server.publicBaseUrl() + "/photo/" + user.avatarPhotoId + "/";
            u.addProperty("avatar", user.avatarPhotoId);
            u.addProperty("avatar_100", base + "100.jpg");
            u.addProperty("avatar_180", base + "180.jpg");
            u.addProperty("avatar_540", base + "540.jpg");
        }
        JsonArray state = new JsonArray();
        for (String s : user.states) {
            if (own || s.equals("deleted") || s.equals("banned")) {
                state.add(s);
            }
        }
        if (own) {
            u.addProperty("money", user.money);
            u.add("states", state);
            u.addProperty("rating", PayCommands.place(store, user));
            u.addProperty("recommend_up", false);
            u.addProperty("recommend_extend_vip", user.isVip(now) && user.vipUntil - now < 3 * DAY);
        } else {
            boolean online = store.isOnline(user);
            u.addProperty("is_online", online);
            u.addProperty("last_seen", Store.time(user.lastSeen));
            u.addProperty("last_seen_type", online ? "online" : now - user.lastSeen < DAY ? "today" : "long");
            u.addProperty("is_blocked", store.isBlocked(viewer, user));
            u.addProperty("is_favorite", store.isFavourite(viewer, user));
            u.addProperty("is_notify_online", false);
            u.add("state", state);
            u.addProperty("is_deleted", user.isDeleted());
            u.addProperty("is_banned", user.isBanned());
            u.addProperty("is_admin", user.admin);
        }
        return u;
    }

    /** country / region / city names (in the caller's language) for the ids that are set. */
    static void addPlaceNames(Command c, JsonObject target, long countryId, long regionId, long cityId) {
        Geo geo = c.store.geo;
        boolean ru = c.ru();
        Geo.Place country = geo.country(countryId);
        Geo.Place region = geo.region(regionId);
        Geo.Place city = geo.city(cityId);
        if (country != null) {
            target.addProperty("country", country.name(ru));
        }
        if (region != null) {
            target.addProperty("region", region.name(ru));
        }
        if (city != null) {
            target.addProperty("city", city.name(ru));
        }
    }

    /** {country_id, region_id, city_id, country_name, region_name, city_name} of a place. */
    static JsonObject location(Command c, long countryId, long regionId, long cityId) {
        Geo geo = c.store.geo;
        boolean ru = c.ru();
        JsonObject location = new JsonObject();
        Geo.Place country = geo.country(countryId);
        Geo.Place region = geo.region(regionId);
        Geo.Place city = geo.city(cityId);
        location.addProperty("country_id", country == null ? null : country.id);
        location.addProperty("region_id", region == null ? null : region.id);
        location.addProperty("city_id", city == null ? null : city.id);
        location.addProperty("country_name", country == null ? null : country.name(ru));
        location.addProperty("region_name", region == null ? null : region.name(ru));
        location.addProperty("city_name", city == null ? null : city.name(ru));
        return location;
    }

    private static final String[][] ZODIAC = {
            {"Capricorn", "Козерог"}, {"Aquarius", "Водолей"}, {"Pisces", "Рыбы"}, {"Aries", "Овен"},
            {"Taurus", "Телец"}, {"Gemini", "Близнецы"}, {"Cancer", "Рак"}, {"Leo", "Лев"},
            {"Virgo", "Дева"}, {"Libra", "Весы"}, {"Scorpio", "Скорпион"}, {"Sagittarius", "Стрелец"}};
    /** First day of the next sign, per month (January: Aquarius from the 20th ...). */
    private static final int[] ZODIAC_START = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};

    static String zodiac(String birthday, boolean ru) {
        String[] parts = birthday.split("-");
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        int sign = day >= ZODIAC_START[month - 1] ? month % 12 : month - 1;
        return ZODIAC[sign][ru ? 1 : 0];
    }
}
