// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Group "user/profile": the profile page of a user (opening another user's page records a visit)
 * and the saves of its blocks, the status, "about me", interests, social contacts, the own place on
 * the map and "notify when online"; beside them the car lists of the property block
 * ("info/car/firm", "info/car/model"), the complaint about a user ("feedback#abuse-user"), the people
 * on the map ("search#map") and "settings/privacy#enable-user-in-search".
 * <p>
 * The questionnaire is kept per user by the wire names of the profile object. The save commands
 * send a flat object: named fields, and the codes of the checkbox lists as keys with "on" (checked)
 * or "" (unchecked). Which list a code belongs to is told by its prefix (see LISTS).
 */
final class ProfileCommands {

    private static final long DAY = 24 * 3600_000L;

    /** The checkbox lists of the profile object and the code prefixes that go into each. */
    private static final String[][] LISTS = {
            {"target", "target_"},
            {"interest_ages", "age_"},
            {"property", "property_", "car_"},
            {"animals", "animal_"},
            {"excite", "excite_"},
            {"bodyart", "bodyart_"},
            {"hair_other", "hair_on_body_"},
            {"lang", "lang_"},
    };

    /** Prefix of the acquaintance interests, which user/info lists as "interest". */
    private static final String INTEREST_PREFIX = "interest_";

    /** The named fields each save command accepts. */
    private static final String[] DATING_FIELDS = {"sex_state", "target_edit", "target_description", "in_wedding", "money"};
    private static final String[] PROPERTY_FIELDS = {"property_edit", "animal_edit", "car_have_firm", "car_have_model"};
    private static final String[] SEX_FIELDS = {"orientation", "sex_frequently", "excite_edit"};
    private static final String[] TYPE_FIELDS = {"constitution", "height", "weight", "hair", "eye_color", "optics",
            "dreamtime", "religion", "sociotype", "language_edit", "appearance", "profession", "education",
            "have_baby", "baby_count", "partner_children", "willing_children", "income", "habitation"};
    /** Text fields of the profile object (sent as "" when empty). */
    private static final String[] TEXT_FIELDS = {"sex_state", "target_description", "partner_children",
            "willing_children", "target_edit", "in_wedding", "money", "have_baby", "constitution", "hair", "optics",
            "dreamtime", "religion", "language_edit", "appearance", "profession", "income", "habitation", "smoking",
            "drink", "drug", "gambling", "property_edit", "animal_edit", "orientation", "sex_frequently", "excite_edit"};
    /** Fields that are null when not filled. */
    private static final String[] NULLABLE_FIELDS = {"eye_color", "sociotype", "education", "baby_count"};
    private static final String[] NUMBER_FIELDS = {"height", "weight", "car_have_firm", "car_have_model"};

    /** Car makers and their models: {maker id, maker name, model names...}; model ids are maker id * 100 + n. */
    private static final Object[][] CARS = {
            {1, "Audi", "A3", "A4", "A6", "Q5"},
            {2, "BMW", "3 Series", "5 Series", "X3", "X5"},
            {3, "Ford", "Fiesta", "Focus", "Mondeo"},
            {4, "Hyundai", "Solaris", "Elantra", "Tucson"},
            {5, "Kia", "Rio", "Ceed", "Sportage"},
            {6, "Lada", "Granta", "Vesta", "Niva"},
            {7, "Mercedes-Benz", "A-Class", "C-Class", "E-Class"},
            {8, "Renault", "Logan", "Sandero", "Duster"},
            {9, "Skoda", "Fabia", "Octavia", "Rapid"},
            {10, "Toyota", "Corolla", "Camry", "RAV4"},
            {11, "Volkswagen", "Polo", "Golf", "Passat", "Tiguan"},
    };

    /** A user's profile data beyond the account itself. */
    private static final class Profile {
        final JsonObject fields = new JsonObject();
        final Map<String, Set<String>> lists = new LinkedHashMap<>();
        final Set<String> interestCodes = new LinkedHashSet<>();
        String statusId;
        String status;
        /** {id, type, name} of the free interests (chips). */
        final List<String[]> interests = new ArrayList<>();
        /** contact type (facebook, odnoklassniki, vk ...) -> {id, value}. */
        final Map<String, String[]> contacts = new LinkedHashMap<>();
        Double lat;
        Double lng;
        /** Users whose coming online this user wants to hear about. */
        final Set<Long> notifyOnline = new LinkedHashSet<>();
    }

    /** What this group keeps, per server (store). */
    private static final class Data {
        final Map<Long, Profile> profiles = new LinkedHashMap<>();
        final List<JsonObject> abuses = new ArrayList<>();
    }

    private static final Map<Store, Data> DATA = new WeakHashMap<>();

    private ProfileCommands() {
    }

    static void register(Dispatcher d) {
        d.on("user/profile", "", ProfileCommands::profile);
        d.on("user/profile", "notify-when-online", ProfileCommands::notifyWhenOnline);
        d.on("user/profile", "surprise-delete", c -> deleteGift(c, false));
        d.on("user/profile", "surprise-delete-text", c -> deleteGift(c, true));
        d.on("user/profile", "map-iam-here", ProfileCommands::putOnMap);
        d.on("user/profile", "map-del-me", ProfileCommands::deleteFromMap);
        d.on("user/profile", "status-update", ProfileCommands::statusUpdate);
        d.on("user/profile", "status-delete", ProfileCommands::statusDelete);
        d.on("user/profile", "get-contacts", ProfileCommands::getContacts);
        d.on("user/profile", "get-full-contact", ProfileCommands::getFullContact);
        d.on("user/profile", "set-contact-value", ProfileCommands::setContact);
        d.on("user/profile", "get-interests", ProfileCommands::getInterests);
        d.on("user/profile", "save-interest", ProfileCommands::saveInterests);
        d.on("user/profile", "save-aboutme", ProfileCommands::saveAbout);
        d.on("user/profile", "save-znakomstva", c -> save(c, DATING_FIELDS));
        d.on("user/profile", "save-property", c -> save(c, PROPERTY_FIELDS));
        d.on("user/profile", "save-aboutsex", c -> save(c, SEX_FIELDS));
        d.on("user/profile", "save-type", c -> save(c, TYPE_FIELDS));
        d.on("info/car/firm", "", ProfileCommands::carFirms);
        d.on("info/car/model", "", ProfileCommands::carModels);
        d.on("feedback", "abuse-user", ProfileCommands::abuseUser);
        d.on("search", "map", ProfileCommands::searchOnMap);
        d.on("settings/privacy", "enable-user-in-search", ProfileCommands::enableInSearch);
    }

    // region Data

    /** Call under the store lock. */
    private static Profile profileOf(Store store, User user) {
        Data data;
        synchronized (DATA) {
            data = DATA.get(store);
            if (data == null) {
                data = new Data();
                DATA.put(store, data);
            }
        }
        Profile profile = data.profiles.get(user.id);
        if (profile == null) {
            profile = new Profile();
            data.profiles.put(user.id, profile);
        }
        return profile;
    }

    private static List<JsonObject> abuses(Store store) {
        synchronized (DATA) {
            Data data = DATA.get(store);
            if (data == null) {
                data = new Data();
                DATA.put(store, data);
            }
            return data.abuses;
        }
    }

    /** The acquaintance interests of a user (the "interest" list of user/info). */
    static JsonArray interestCodes(Store store, User user) {
        synchronized (store) {
            JsonArray result = new JsonArray();
            for (String code : profileOf(store, user).interestCodes) {
                result.add(code);
            }
            return result;
        }
    }

    /** Whether the viewer asked to be told when the user comes online ("is_notify_online" of user/info). */
    static boolean notifiesOnline(Store store, User viewer, User user) {
        synchronized (store) {
            return profileOf(store, viewer).notifyOnline.contains(user.id);
        }
    }

    /** The complaints received so far, as {from, login, cause_id, message, tms}. */
    static List<JsonObject> complaints(Store store) {
        synchronized (store) {
            return new ArrayList<>(abuses(store));
        }
    }

    // endregion

    // region Profile page

    /**
     * user/profile {login, from} -> {profile, surprises, mood, incognito, sympathy, cnt_visitors_month}.
     * Opening another user's page is a visit from "from".
     */
    static JsonElement profile(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            User owner = target(c, me);
            boolean own = owner.id == me.id;
            if (!own) {
                store.visit(me, owner, c.str("from"));
            }
            Profile profile = profileOf(store, owner);
            JsonObject result = new JsonObject();
            result.add("profile", profileJson(c, owner, profile, own));

            JsonObject surprises = new JsonObject();
            for (Gift gift : store.gifts.values()) {
                if (gift.toId == owner.id) {
                    surprises.add(String.valueOf(gift.id), giftJson(c, gift, own));
                }
            }
            if (surprises.size() > 0) {
                result.add("surprises", surprises);
            }
            if (profile.status != null) {
                JsonObject mood = new JsonObject();
                mood.addProperty("title", profile.status);
                mood.addProperty("diary_id", profile.statusId);
                result.add("mood", mood);
            }
            result.addProperty("incognito", !own && owner.incognito);
            result.addProperty("sympathy", own ? "unavailable" : sympathyState(store, me, owner));
            if (own) {
                long since = Store.now() - 30 * DAY;
                int views = 0;
                for (Visit visit : store.visits.values()) {
                    if (visit.ownerId == owner.id) {
                        for (Object[] hit : visit.hits) {
                            if ((Long) hit[0] >= since) {
                                views++;
                            }
                        }
                    }
                }
                result.addProperty("cnt_visitors_month", views);
            }
            return result;
        }
    }

    private static JsonObject profileJson(Command c, User owner, Profile profile, boolean own) {
        JsonObject p = new JsonObject();
        p.addProperty("about", owner.about == null ? "" : owner.about);
        for (String name : TEXT_FIELDS) {
            p.addProperty(name, fieldText(profile, name));
        }
        for (String name : NULLABLE_FIELDS) {
            String value = fieldText(profile, name);
            p.addProperty(name, value.trim().isEmpty() ? null : value);
        }
        for (String name : NUMBER_FIELDS) {
            p.addProperty(name, number(fieldText(profile, name)));
        }
        for (String[] list : LISTS) {
            JsonArray codes = new JsonArray();
            Set<String> set = profile.lists.get(list[0]);
            if (set != null) {
                for (String code : set) {
                    codes.add(code);
                }
            }
            p.add(list[0], codes);
        }
        p.addProperty("hiv", "on".equals(fieldText(profile, "hiv")));
        p.addProperty("target_edit_toggle", "on".equals(fieldText(profile, "target_edit_toggle")));

        Set<String> property = profile.lists.get("property");
        Object[] car = car(number(fieldText(profile, "car_have_firm")));
        if (car != null && property != null && property.contains("car_i_have")) {
            JsonObject carHave = new JsonObject();
            carHave.addProperty("firm_name", (String) car[1]);
            int model = number(fieldText(profile, "car_have_model"));
            int index = model - ((Integer) car[0]) * 100;
            carHave.addProperty("auto_name", index >= 1 && index + 1 < car.length ? (String) car[index + 1] : "");
            p.add("car_have", carHave);
        } else {
            p.add("car_have", null);
        }

        // The app reads the location as [lng, lat], the order of search#map
        Double lng = profile.lng;
        Double lat = profile.lat;
        if (lng != null && lat != null) {
            JsonArray location = new JsonArray();
            location.add(lng);
            location.add(lat);
            p.add("location", location);
        } else {
            p.add("location", null);
        }
        // The own page always has a map (the way to put oneself on it), others only with a place
        if (lng == null || lat == null) {
            Geo.Place city = c.store.geo.city(owner.cityId);
            if (own) {
                lng = city != null ? city.lon : 0.0;
                lat = city != null ? city.lat : 0.0;
            }
        }
        if (lng != null && lat != null) {
            p.addProperty("map_url", c.server.publicBaseUrl() + "/static/map/" + lng + "," + lat + ".png");
        }
        p.addProperty("city_id", owner.cityId);
        return p;
    }

    private static JsonObject giftJson(Command c, Gift gift, boolean own) {
        Store store = c.store;
        JsonObject g = new JsonObject();
        g.addProperty("surl", c.server.publicBaseUrl() + "/static/surprises/" + gift.surpriseId + ".png");
        g.addProperty("only_user", gift.onlyUser);
        User from = store.users.get(gift.fromId);
        // A private gift shows its giver and text to the receiver only
        if (from != null && (own || !gift.onlyUser)) {
            g.addProperty("message", gift.text);
            g.addProperty("login", from.login);
            g.addProperty("name", from.name);
            g.addProperty("sex", from.sex);
            g.addProperty("age", from.age(Store.now()));
            if (from.avatarPhotoId != null && store.photos.containsKey(from.avatarPhotoId)) {
                g.addProperty("avatar_180", c.server.publicBaseUrl() + "/photo/" + from.avatarPhotoId + "/180.jpg");
            }
            Geo.Place city = store.geo.city(from.cityId);
            if (city != null) {
                g.addProperty("place_city_name", city.name(c.ru()));
            }
            JsonArray state = new JsonArray();
            for (String s : from.states) {
                if (s.equals("deleted") || s.equals("banned")) {
                    state.add(s);
                }
            }
            g.add("state", state);
            g.addProperty("moderated", true);
            g.addProperty("strawberry", false);
        }
        g.addProperty("tms", Store.time(gift.created));
        return g;
    }

    /** The viewer's like of the owner: ready, sended, mutual or rejected. */
    private static String sympathyState(Store store, User viewer, User owner) {
        Sympathy sympathy = store.sympathies.get(viewer.id + ":" + owner.id);
        if (sympathy == null || sympathy.canceled) {
            return "ready";
        }
        if (sympathy.rejected != 0) {
            return "rejected";
        }
        Sympathy back = store.sympathies.get(owner.id + ":" + viewer.id);
        if (sympathy.accepted != 0 || (back != null && !back.canceled && back.rejected == 0)) {
            return "mutual";
        }
        return "sended";
    }

    /** user/profile#notify-when-online {login, subscribe}. */
    static JsonElement notifyWhenOnline(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            User other = other(c, me);
            Set<Long> set = profileOf(c.store, me).notifyOnline;
            if (c.bool("subscribe", true)) {
                set.add(other.id);
            } else {
                set.remove(other.id);
            }
            return new JsonObject();
        }
    }

    /** user/profile#surprise-delete / #surprise-delete-text {login, id}: a gift I received, or only its text. */
    static JsonElement deleteGift(Command c, boolean textOnly) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            Long id = c.lng("id");
            Gift gift = id == null ? null : c.store.gifts.get(id);
            if (gift != null && gift.toId == me.id) {
                if (textOnly) {
                    gift.text = null;
                } else {
                    c.store.gifts.remove(id);
                }
            }
            return new JsonObject();
        }
    }

    // endregion

    // region Map

    /** user/profile#map-iam-here {lng, lat}. */
    static JsonElement putOnMap(Command c) throws ApiError {
        User me = c.user();
        Double lng = c.dbl("lng");
        Double lat = c.dbl("lat");
        if (lng == null || lat == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            throw new ApiError(ApiError.MESSAGE, c.text("location_invalid"));
        }
        synchronized (c.store) {
            Profile profile = profileOf(c.store, me);
            profile.lng = lng;
            profile.lat = lat;
            return new JsonObject();
        }
    }

    /** user/profile#map-del-me. */
    static JsonElement deleteFromMap(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            Profile profile = profileOf(c.store, me);
            profile.lng = null;
            profile.lat = null;
            return new JsonObject();
        }
    }

    /**
     * search#map {sw_x, sw_y, ne_x, ne_y, source} (x = longitude, y = latitude) -> {result: [people
     * with a place inside the box]}; without a readable box everyone on the map.
     */
    static JsonElement searchOnMap(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        Double swX = c.dbl("sw_x");
        Double swY = c.dbl("sw_y");
        Double neX = c.dbl("ne_x");
        Double neY = c.dbl("ne_y");
        boolean box = swX != null && swY != null && neX != null && neY != null;
        synchronized (store) {
            JsonArray people = new JsonArray();
            for (User user : store.users.values()) {
                Profile profile = profileOf(store, user);
                if (profile.lng == null || profile.lat == null || user.isDeleted() || user.isBanned()) {
                    continue;
                }
                if (user.id != me.id && (!user.publicPlace || store.isBlocked(user, me))) {
                    continue;
                }
                if (box && (profile.lat < swY || profile.lat > neY || !inLongitudes(profile.lng, swX, neX))) {
                    continue;
                }
                JsonObject person = new JsonObject();
                person.addProperty("login", user.login);
                person.addProperty("name", user.name);
                person.addProperty("sex", user.sex);
                if (user.avatarPhotoId != null && store.photos.containsKey(user.avatarPhotoId)) {
                    person.addProperty("avatar_180", c.server.publicBaseUrl() + "/photo/" + user.avatarPhotoId + "/180.jpg");
                } else {
                    person.add("avatar_180", null);
                }
                JsonArray location = new JsonArray();
                location.add(profile.lng);
                location.add(profile.lat);
                person.add("location", location);
                person.addProperty("strawberry", false);
                person.addProperty("moderated", true);
                people.add(person);
            }
            JsonObject result = new JsonObject();
            result.add("result", people);
            return result;
        }
    }

    /** Whether lng lies between west and east, also for a box across the 180th meridian. */
    private static boolean inLongitudes(double lng, double west, double east) {
        return west <= east ? lng >= west && lng <= east : lng >= west || lng <= east;
    }

    // endregion

    // region Status, about me, interests, contacts

    /** user/profile#status-update {login, status} -> {id}. */
    static JsonElement statusUpdate(Command c) throws ApiError {
        User me = c.user();
        String status = c.text0("status");
        synchronized (c.store) {
            own(c, me);
            Profile profile = profileOf(c.store, me);
            profile.statusId = String.valueOf(c.store.nextItemId());
            profile.status = status;
            JsonObject result = new JsonObject();
            result.addProperty("id", profile.statusId);
            return result;
        }
    }

    /** user/profile#status-delete {login, id}. */
    static JsonElement statusDelete(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            own(c, me);
            Profile profile = profileOf(c.store, me);
            String id = c.str("id");
            if (id == null || id.equals(profile.statusId)) {
                profile.statusId = null;
                profile.status = null;
            }
            return new JsonObject();
        }
    }

    /** user/profile#save-aboutme {login, about}. */
    static JsonElement saveAbout(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            own(c, me);
            me.about = c.text0("about");
            return new JsonObject();
        }
    }

    /** user/profile#get-interests {login} -> {interests: [{interest_id, interest_type, interest}]}. */
    static JsonElement getInterests(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            User owner = target(c, me);
            JsonArray interests = new JsonArray();
            for (String[] interest : profileOf(c.store, owner).interests) {
                JsonObject item = new JsonObject();
                item.addProperty("interest_id", Long.parseLong(interest[0]));
                item.addProperty("interest_type", interest[1]);
                item.addProperty("interest", interest[2]);
                interests.add(item);
            }
            JsonObject result = new JsonObject();
            result.add("interests", interests);
            return result;
        }
    }

    /** user/profile#save-interest {interests: [names], login}: the whole list, in this order. */
    static JsonElement saveInterests(Command c) throws ApiError {
        User me = c.user();
        List<String> names = new ArrayList<>();
        JsonElement given = c.params.get("interests");
        if (given != null && given.isJsonArray()) {
            for (JsonElement e : given.getAsJsonArray()) {
                if (e.isJsonPrimitive() && !e.getAsString().trim().isEmpty()) {
                    names.add(e.getAsString().trim());
                }
            }
        } else if (given != null && given.isJsonPrimitive()) {
            for (String name : given.getAsString().split("___")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        synchronized (c.store) {
            own(c, me);
            Profile profile = profileOf(c.store, me);
            List<String[]> kept = new ArrayList<>();
            for (String name : names) {
                String[] found = null;
                for (String[] interest : profile.interests) {
                    if (interest[2].equalsIgnoreCase(name)) {
                        found = interest;
                    }
                }
                kept.add(found != null ? found : new String[]{String.valueOf(c.store.nextItemId()), "user", name});
            }
            profile.interests.clear();
            profile.interests.addAll(kept);
            return new JsonObject();
        }
    }

    /**
     * user/profile#get-contacts {login} -> {phones: [], contacts: {type: {contact_id, contact_value}}}.
     */
    static JsonElement getContacts(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            User owner = target(c, me);
            JsonObject contacts = new JsonObject();
            for (Map.Entry<String, String[]> entry : profileOf(c.store, owner).contacts.entrySet()) {
                JsonObject contact = new JsonObject();
                contact.addProperty("contact_id", Long.parseLong(entry.getValue()[0]));
                contact.addProperty("contact_value", entry.getValue()[1]);
                contacts.add(entry.getKey(), contact);
            }
            JsonObject result = new JsonObject();
            result.add("phones", new JsonArray());
            result.add("contacts", contacts);
            return result;
        }
    }

    /** user/profile#get-full-contact {login, contact_id} -> {contact}: the whole value of one contact. */
    static JsonElement getFullContact(Command c) throws ApiError {
        User me = c.user();
        Long id = c.lng("contact_id");
        synchronized (c.store) {
            User owner = target(c, me);
            for (String[] contact : profileOf(c.store, owner).contacts.values()) {
                if (id != null && contact[0].equals(String.valueOf(id))) {
                    JsonObject result = new JsonObject();
                    result.addProperty("contact", contact[1]);
                    return result;
                }
            }
            throw new ApiError(ApiError.MESSAGE, text(c, "contact_not_found"));
        }
    }

    /** user/profile#set-contact-value {login, contact_type, contact_value}; an empty value removes it. */
    static JsonElement setContact(Command c) throws ApiError {
        User me = c.user();
        String type = c.text0("contact_type");
        String value = c.text0("contact_value");
        if (type.isEmpty()) {
            throw new ApiError(ApiError.MESSAGE, text(c, "contact_type_unknown"));
        }
        synchronized (c.store) {
            own(c, me);
            Map<String, String[]> contacts = profileOf(c.store, me).contacts;
            if (value.isEmpty()) {
                contacts.remove(type);
            } else {
                String[] old = contacts.get(type);
                String id = old != null ? old[0] : String.valueOf(c.store.nextItemId());
                contacts.put(type, new String[]{id, value});
            }
            return new JsonObject();
        }
    }

    // endregion

    // region Questionnaire

    /**
     * The save commands of the blocks: the named fields of the block are replaced, a code with "on"
     * joins its list and one with "" leaves it.
     */
    static JsonElement save(Command c, String[] fields) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            own(c, me);
            Profile profile = profileOf(c.store, me);
            for (Map.Entry<String, JsonElement> entry : c.params.entrySet()) {
                String key = entry.getKey().trim();
                JsonElement e = entry.getValue();
                String value = e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
                if (key.isEmpty() || key.equals("login")) {
                    continue;
                }
                if (contains(fields, key)) {
                    profile.fields.addProperty(key, value.trim());
                } else if (key.equals("hiv") || key.equals("target_edit_toggle")) {
                    profile.fields.addProperty(key, value.trim());
                } else if (key.startsWith(INTEREST_PREFIX)) {
                    setCode(profile.interestCodes, key, value);
                } else {
                    String list = listOf(key);
                    if (list != null) {
                        Set<String> set = profile.lists.get(list);
                        if (set == null) {
                            set = new LinkedHashSet<>();
                            profile.lists.put(list, set);
                        }
                        setCode(set, key, value);
                    }
                }
            }
            return new JsonObject();
        }
    }

    private static void setCode(Set<String> set, String code, String value) {
        if (value.trim().isEmpty()) {
            set.remove(code);
        } else {
            set.add(code);
        }
    }

    private static String listOf(String code) {
        for (String[] list : LISTS) {
            for (int i = 1; i < list.length; i++) {
                if (code.startsWith(list[i])) {
                    return list[0];
                }
            }
        }
        return null;
    }

    private static String fieldText(Profile profile, String name) {
        JsonElement e = profile.fields.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equals(name)) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region Cars

    private static Object[] car(int firmId) {
        for (Object[] car : CARS) {
            if ((Integer) car[0] == firmId) {
                return car;
            }
        }
        return null;
    }

    /** info/car/firm -> {firms: [{id, name}]}. */
    static JsonElement carFirms(Command c) throws ApiError {
        c.user();
        JsonArray firms = new JsonArray();
        for (Object[] car : CARS) {
            JsonObject firm = new JsonObject();
            firm.addProperty("id", (Integer) car[0]);
            firm.addProperty("name", (String) car[1]);
            firms.add(firm);
        }
        JsonObject result = new JsonObject();
        result.add("firms", firms);
        c.expire = 24 * 3600;
        return result;
    }

    /** info/car/model {firm_id} -> {models: [{id, name}]} (none for an unknown maker). */
    static JsonElement carModels(Command c) throws ApiError {
        c.user();
        Long firmId = c.lng("firm_id");
        Object[] car = firmId == null ? null : car(firmId.intValue());
        JsonArray models = new JsonArray();
        if (car != null) {
            for (int i = 2; i < car.length; i++) {
                JsonObject model = new JsonObject();
                model.addProperty("id", (Integer) car[0] * 100 + i - 1);
                model.addProperty("name", (String) car[i]);
                models.add(model);
            }
        }
        JsonObject result = new JsonObject();
        result.add("models", models);
        c.expire = 24 * 3600;
        return result;
    }

    // endregion

    // region Complaint, search

    /** feedback#abuse-user {login, cause_id, message}: kept for the moderators (see complaints). */
    static JsonElement abuseUser(Command c) throws ApiError {
        User me = c.user();
        Long cause = c.lng("cause_id");
        String message = c.text0("message");
        if (cause == null || cause <= 0) {
            throw new ApiError(ApiError.MESSAGE, text(c, "abuse_cause_missing"));
        }
        synchronized (c.store) {
            User other = other(c, me);
            JsonObject abuse = new JsonObject();
            abuse.addProperty("from", me.login);
            abuse.addProperty("login", other.login);
            abuse.addProperty("cause_id", cause);
            abuse.addProperty("message", message);
            abuse.addProperty("tms", Store.time(Store.now()));
            abuses(c.store).add(abuse);
            return new JsonObject();
        }
    }

    /** settings/privacy#enable-user-in-search: the signed-in user is shown in search again. */
    static JsonElement enableInSearch(Command c) throws ApiError {
        User me = c.user();
        synchronized (c.store) {
            me.inSearch = true;
            return new JsonObject();
        }
    }

    // endregion

    // region Helpers

    /** The user named by "login" (the signed-in one when it is missing). Call under the store lock. */
    private static User target(Command c, User me) throws ApiError {
        String login = c.str("login");
        if (login == null || login.trim().isEmpty() || login.trim().equalsIgnoreCase(me.login)) {
            return me;
        }
        User user = c.store.userByLogin(login);
        if (user == null || user.isDeleted()) {
            throw new ApiError(ApiError.MESSAGE, c.text("user_not_found"));
        }
        return user;
    }

    /** Another user named by "login"; one's own login is refused. */
    private static User other(Command c, User me) throws ApiError {
        User user = target(c, me);
        if (user.id == me.id) {
            throw new ApiError(ApiError.MESSAGE, c.text("not_yourself"));
        }
        return user;
    }

    /** The save commands change the signed-in user's own profile only. */
    private static void own(Command c, User me) throws ApiError {
        if (target(c, me).id != me.id) {
            throw new ApiError(ApiError.MESSAGE, text(c, "not_own_profile"));
        }
    }

    private static final Map<String, String[]> TEXTS = new LinkedHashMap<>();

    static {
        TEXTS.put("contact_not_found", new String[]{"No such contact", "Такого контакта нет"});
        TEXTS.put("contact_type_unknown", new String[]{"Choose the network", "Укажите соцсеть"});
        TEXTS.put("not_own_profile", new String[]{"Only your own profile can be changed", "Изменять можно только свою анкету"});
        TEXTS.put("abuse_cause_missing", new String[]{"Choose the reason of the complaint", "Выберите причину жалобы"});
    }

    private static String text(Command c, String key) {
        return TEXTS.get(key)[c.ru() ? 1 : 0];
    }

    // endregion
}
