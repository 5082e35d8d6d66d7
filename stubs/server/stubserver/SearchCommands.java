// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Groups "search": the people search by the saved filter ("search", paged by page / ps_user), the
 * filter itself ("search#get-settings", "#set-settings", "#save-settings") and the reset of its VIP
 * part ("#reset-vip-settings"). The people on the map ("search#map") are answered by
 * ProfileCommands, which keeps the places.
 * <p>
 * The filter is kept in the user's settings under "search_" + its wire name. The simple fields are
 * the mode (online / newbly / recently), sex wanted ("target"), goal, ages, place, birthday today,
 * interest and "with_photos"; every other field is a VIP one ("s_zodiac_N", "s_year_east_N",
 * heights, habits ...) and takes effect only while the user is a VIP. Of the VIP fields this server
 * checks those it can tell from the account: the sign of the zodiac and of the eastern calendar.
 */
final class SearchCommands {

    private static final String KEY = "search_";
    private static final int PAGE = 20;
    private static final long DAY = 24 * 3600_000L;

    /** The fields of the simple filter; all other fields are VIP ones. */
    private static final Set<String> SIMPLE = new HashSet<>();

    static {
        for (String name : new String[]{"online", "newbly", "recently", "searchme", "birthday", "by_interest",
                "interest", "age_from", "age_to", "iam", "target", "starget", "place_country", "place_region",
                "place_city", "place_metro", "with_photos", "users_per_page"}) {
            SIMPLE.add(name);
        }
    }

    private SearchCommands() {
    }

    static void register(Dispatcher d) {
        d.on("search", "", SearchCommands::search);
        d.on("search", "get-settings", SearchCommands::getSettings);
        d.on("search", "set-settings", SearchCommands::setSettings);
        d.on("search", "save-settings", SearchCommands::setSettings);
        d.on("search", "reset-vip-settings", SearchCommands::resetVip);
    }

    // region Filter

    /** The user's filter by wire names, the defaults filled in. Call under the store lock. */
    private static Map<String, String> filter(User me) {
        Map<String, String> filter = new LinkedHashMap<>();
        filter.put("age_from", "18");
        filter.put("age_to", "80");
        filter.put("iam", me.sex);
        filter.put("target", "b".equals(me.sex) ? "w" : "b");
        filter.put("starget", " ");
        filter.put("place_country", "");
        filter.put("place_region", "");
        filter.put("place_city", "");
        filter.put("users_per_page", String.valueOf(PAGE));
        for (Map.Entry<String, String> e : me.settings.entrySet()) {
            if (e.getKey().startsWith(KEY)) {
                filter.put(e.getKey().substring(KEY.length()), e.getValue());
            }
        }
        return filter;
    }

    private static boolean on(Map<String, String> filter, String name) {
        String value = filter.get(name);
        return value != null && !value.trim().isEmpty();
    }

    private static long number(Map<String, String> filter, String name, long def) {
        String value = filter.get(name);
        try {
            return value == null || value.trim().isEmpty() ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * search#set-settings and #save-settings: a flat object of the changed fields (strings, "" clears
     * one) -> {}.
     */
    static JsonElement setSettings(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
                // " " is a value of its own (the target or goal "doesn't matter"), "" clears.
                String value = e.getValue().isJsonNull() ? "" : c.str(e.getKey());
                if (value.isEmpty()) {
                    me.settings.remove(KEY + e.getKey());
                } else {
                    me.settings.put(KEY + e.getKey(), value);
                }
            }
        }
        return new JsonObject();
    }

    /**
     * search#get-settings -> {settings: {every field as a string}, user_is_vip, geo_names: {country_name,
     * region_name, city_name}, interests: [{interest_id, interest_type, interest}] (my own ones)}.
     */
    static JsonElement getSettings(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            Map<String, String> filter = filter(me);
            JsonObject settings = new JsonObject();
            for (Map.Entry<String, String> e : filter.entrySet()) {
                settings.addProperty(e.getKey(), e.getValue());
            }
            JsonObject names = new JsonObject();
            Geo.Place country = store.geo.country(number(filter, "place_country", 0));
            Geo.Place region = store.geo.region(number(filter, "place_region", 0));
            Geo.Place city = store.geo.city(number(filter, "place_city", 0));
            names.addProperty("country_name", country == null ? "" : country.name(c.ru()));
            names.addProperty("region_name", region == null ? "" : region.name(c.ru()));
            names.addProperty("city_name", city == null ? "" : city.name(c.ru()));

            JsonObject result = new JsonObject();
            result.add("settings", settings);
            result.addProperty("user_is_vip", me.isVip(Store.now()));
            result.add("geo_names", names);
            result.add("interests", interests(c, me));
            return result;
        }
    }

    /** search#reset-vip-settings -> {new_settings: {the fields left}}: drops every VIP field. */
    static JsonElement resetVip(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            List<String> vip = new ArrayList<>();
            for (String key : me.settings.keySet()) {
                if (key.startsWith(KEY) && !SIMPLE.contains(key.substring(KEY.length()))) {
                    vip.add(key);
                }
            }
            for (String key : vip) {
                me.settings.remove(key);
            }
            me.settings.remove(KEY + "with_photos");
            JsonObject left = new JsonObject();
            for (Map.Entry<String, String> e : filter(me).entrySet()) {
                left.addProperty(e.getKey(), e.getValue());
            }
            JsonObject result = new JsonObject();
            result.add("new_settings", left);
            return result;
        }
    }

    // endregion

    // region Search

    /**
     * search {page?, ps_page?, ps_user?} -> {result: [{login, name, age, sex, city, zodiac, hide_zodiac,
     * interest, interest_age, target, is_online, avatar_180, photos_count, is_vip, strawberry,
     * moderated}]}: the next page of the people that match my filter, those seen last first; the page
     * after ps_user (the last login of the page before) when given, else page n (from 1). An empty
     * list ends the results.
     */
    static JsonElement search(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        long now = Store.now();
        synchronized (store) {
            Map<String, String> filter = filter(me);
            boolean vip = me.isVip(now);
            Set<Long> interested = null;
            String interest = filter.get("interest");
            if (on(filter, "by_interest") && interest != null && !interest.trim().isEmpty()) {
                interested = new HashSet<>();
                for (User user : store.users.values()) {
                    for (JsonElement e : interests(c, user)) {
                        if (interest.trim().equals(e.getAsJsonObject().get("interest_id").getAsString())) {
                            interested.add(user.id);
                        }
                    }
                }
            }
            List<User> found = new ArrayList<>();
            for (User user : store.users.values()) {
                if (matches(c, me, user, filter, vip, interested, now)) {
                    found.add(user);
                }
            }
            found.sort(Comparator.comparingLong((User u) -> -u.lastSeen).thenComparingLong(u -> u.id));

            int from = 0;
            String after = c.text0("ps_user");
            Long page = c.lng("page");
            if (!after.isEmpty()) {
                for (int i = 0; i < found.size(); i++) {
                    if (found.get(i).login.equalsIgnoreCase(after)) {
                        from = i + 1;
                    }
                }
            } else if (page != null && page > 1) {
                from = (int) Math.min(found.size(), (page - 1) * PAGE);
            }
            JsonArray people = new JsonArray();
            for (User user : found.subList(from, Math.min(found.size(), from + PAGE))) {
                people.add(card(c, user, me));
            }
            JsonObject result = new JsonObject();
            result.add("result", people);
            return result;
        }
    }

    private static boolean matches(Command c, User me, User user, Map<String, String> filter, boolean vip,
                                   Set<Long> interested, long now) {
        Store store = c.store;
        if (user.id == me.id || user.isDeleted() || user.isBanned() || !user.inSearch
                || user.states.contains("reg-not-confirmed")
                || store.isBlocked(user, me) || store.isBlocked(me, user)) {
            return false;
        }
        String target = filter.get("target") == null ? "" : filter.get("target").trim();
        if ((target.equals("b") || target.equals("g")) && !"b".equals(user.sex)
                || (target.equals("w") || target.equals("l")) && !"g".equals(user.sex)) {
            return false;
        }
        int age = user.age(now);
        if (age < number(filter, "age_from", 18) || age > number(filter, "age_to", 80)) {
            return false;
        }
        long city = number(filter, "place_city", 0);
        long region = number(filter, "place_region", 0);
        long country = number(filter, "place_country", 0);
        if (city > 0 ? user.cityId != city : region > 0 ? user.regionId != region
                : country > 0 && user.countryId != country) {
            return false;
        }
        if (on(filter, "online") && !store.isOnline(user)
                || on(filter, "newbly") && now - user.registered > 7 * DAY
                || on(filter, "recently") && now - user.lastSeen > 3 * DAY) {
            return false;
        }
        if (on(filter, "birthday") && !birthdayToday(user, now)) {
            return false;
        }
        if (interested != null && !interested.contains(user.id)) {
            return false;
        }
        if (on(filter, "with_photos") && photos(store, user) == 0) {
            return false;
        }
        if (vip && user.birthday != null) {
            String[] parts = user.birthday.split("-");
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            if (!allowed(filter, "s_zodiac_", zodiac(month, day))
                    || !allowed(filter, "s_year_east_", Math.floorMod(year - 4, 12) + 1)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the sign n passes the group of checkboxes with the prefix (none checked = any). */
    private static boolean allowed(Map<String, String> filter, String prefix, int n) {
        boolean any = false;
        for (Map.Entry<String, String> e : filter.entrySet()) {
            if (e.getKey().startsWith(prefix) && "on".equals(e.getValue())) {
                any = true;
                if (e.getKey().equals(prefix + n)) {
                    return true;
                }
            }
        }
        return !any;
    }

    /** The sign of the zodiac, 1 (Aries) .. 12 (Pisces). */
    private static int zodiac(int month, int day) {
        int[] start = {20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22};
        int[] sign = {10, 11, 12, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        int index = month - 1;
        return day >= start[index] ? sign[index] % 12 + 1 : sign[index];
    }

    private static boolean birthdayToday(User user, long now) {
        if (user.birthday == null) {
            return false;
        }
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone(Store.ZONE));
        today.setTimeInMillis(now);
        String[] parts = user.birthday.split("-");
        return Integer.parseInt(parts[1]) == today.get(Calendar.MONTH) + 1
                && Integer.parseInt(parts[2]) == today.get(Calendar.DAY_OF_MONTH);
    }

    private static int photos(Store store, User user) {
        int count = 0;
        for (Long id : user.photoIds) {
            Photo photo = store.photos.get(id);
            if (photo != null && !photo.hidden) {
                count++;
            }
        }
        return count;
    }

    /** A result row: the user's card with the keys the search reads. */
    private static JsonObject card(Command c, User user, User me) {
        JsonObject card = UserCommands.uinfo(c, user, me);
        for (String key : new String[]{"city", "zodiac", "name", "sex"}) {
            if (!card.has(key) || card.get(key).isJsonNull()) {
                card.addProperty(key, "");
            }
        }
        card.addProperty("hide_zodiac", false);
        card.add("interest", ProfileCommands.interestCodes(c.store, user));
        card.addProperty("interest_age", "");
        card.add("target", new JsonArray());
        return card;
    }

    /** The user's own interests as user/profile#get-interests gives them. */
    private static JsonArray interests(Command c, User user) {
        JsonObject params = new JsonObject();
        params.addProperty("login", user.login);
        try {
            JsonElement answer = ProfileCommands.getInterests(
                    new Command(c.server, c.store, "user/profile", "get-interests", params, c.request));
            return answer.getAsJsonObject().getAsJsonArray("interests");
        } catch (ApiError e) {
            return new JsonArray();
        }
    }

    // endregion
}
