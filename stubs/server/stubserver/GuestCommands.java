// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups "guests" (who viewed my profile, with the visit statistics), "hits-history" (whose profiles
 * I viewed), "favorites" and "blocked". The visits themselves are recorded by Store.visit when a
 * profile is opened; favourites and blocks are kept apart, as the app does: adding to one list
 * takes the user off the other.
 */
final class GuestCommands {

    /** Entries per page of every list here. */
    private static final int PAGE = 20;
    private static final long DAY = 24 * 3600_000L;

    private GuestCommands() {
    }

    static void register(Dispatcher d) {
        d.on("guests", "", GuestCommands::guests);
        d.on("guests", "guests-clean", GuestCommands::guestsClean);
        d.on("hits-history", "", GuestCommands::history);
        d.on("hits-history", "my-history-clean", GuestCommands::historyClean);
        d.on("favorites", "", c -> list(c, c.store.favourites));
        d.on("favorites", "add", c -> change(c, true, true));
        d.on("favorites", "del", c -> change(c, true, false));
        d.on("blocked", "", c -> list(c, c.store.blocks));
        d.on("blocked", "add", c -> change(c, false, true));
        d.on("blocked", "del", c -> change(c, false, false));
    }

    /**
     * guests {last_tms_unix?} -> {last_tms_unix, guests: [...], hits_day, hits_week, hits_month,
     * totals: [{source_name, cnt, cnt_day, cnt_week, cnt_month}]}: one page of my visitors, newest
     * first, older than the cursor (seconds) when one is given; last_tms_unix is the cursor of the
     * next page. The first page marks the visitors seen (the guests counter drops to 0).
     */
    static JsonElement guests(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        long now = Store.now();
        synchronized (store) {
            Long cursor = c.lng("last_tms_unix");
            List<Visit> visits = new ArrayList<>();
            for (Visit visit : store.visits.values()) {
                if (visit.ownerId == me.id && !visit.clearedByOwner && store.users.containsKey(visit.viewerId)) {
                    visits.add(visit);
                }
            }
            List<Visit> page = page(visits, cursor);
            JsonArray guests = new JsonArray();
            for (Visit visit : page) {
                JsonObject guest = card(c, store.users.get(visit.viewerId), me);
                guest.addProperty("source_name", visit.source);
                guest.addProperty("last_tms", Store.time(visit.last));
                guests.add(guest);
            }
            if (cursor == null) {
                for (Visit visit : visits) {
                    visit.seen = true;
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("last_tms_unix", page.isEmpty()
                    ? (cursor != null ? cursor : 0L)
                    : page.get(page.size() - 1).last / 1000);
            result.add("guests", guests);

            // Statistics: every view of my profile in the last day, week and month, and per source.
            int day = 0;
            int week = 0;
            int month = 0;
            Map<String, int[]> sources = new LinkedHashMap<>();
            for (Visit visit : store.visits.values()) {
                if (visit.ownerId != me.id) {
                    continue;
                }
                for (Object[] hit : visit.hits) {
                    long age = now - (Long) hit[0];
                    int[] counts = sources.get((String) hit[1]);
                    if (counts == null) {
                        counts = new int[4];
                        sources.put((String) hit[1], counts);
                    }
                    counts[0]++;
                    if (age < DAY) {
                        day++;
                        counts[1]++;
                    }
                    if (age < 7 * DAY) {
                        week++;
                        counts[2]++;
                    }
                    if (age < 30 * DAY) {
                        month++;
                        counts[3]++;
                    }
                }
            }
            result.addProperty("hits_day", day);
            result.addProperty("hits_week", week);
            result.addProperty("hits_month", month);
            JsonArray totals = new JsonArray();
            for (Map.Entry<String, int[]> source : sources.entrySet()) {
                JsonObject total = new JsonObject();
                total.addProperty("source_name", source.getKey());
                total.addProperty("cnt", source.getValue()[0]);
                total.addProperty("cnt_day", source.getValue()[1]);
                total.addProperty("cnt_week", source.getValue()[2]);
                total.addProperty("cnt_month", source.getValue()[3]);
                totals.add(total);
            }
            result.add("totals", totals);
            return result;
        }
    }

    /** guests#guests-clean: my visitors list is emptied (new visits show up again). */
    static JsonElement guestsClean(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            for (Visit visit : store.visits.values()) {
                if (visit.ownerId == me.id) {
                    visit.clearedByOwner = true;
                    visit.seen = true;
                }
            }
            return new JsonObject();
        }
    }

    /**
     * hits-history {last_tms_unix?} -> {last_tms_unix?, users: [... last_visit]}: one page of the
     * profiles I viewed, newest first, older than the cursor (seconds) when one is given; no
     * last_tms_unix when the page is empty.
     */
    static JsonElement history(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            List<Visit> visits = new ArrayList<>();
            for (Visit visit : store.visits.values()) {
                if (visit.viewerId == me.id && !visit.clearedByViewer && store.users.containsKey(visit.ownerId)) {
                    visits.add(visit);
                }
            }
            List<Visit> page = page(visits, c.lng("last_tms_unix"));
            JsonArray users = new JsonArray();
            for (Visit visit : page) {
                JsonObject user = card(c, store.users.get(visit.ownerId), me);
                user.addProperty("last_visit", Store.time(visit.last));
                users.add(user);
            }
            JsonObject result = new JsonObject();
            if (!page.isEmpty()) {
                result.addProperty("last_tms_unix", page.get(page.size() - 1).last / 1000);
            }
            result.add("users", users);
            return result;
        }
    }

    /** hits-history#my-history-clean: the profiles I viewed are forgotten (new views show up again). */
    static JsonElement historyClean(Command c) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            for (Visit visit : store.visits.values()) {
                if (visit.viewerId == me.id) {
                    visit.clearedByViewer = true;
                }
            }
            return new JsonObject();
        }
    }

    /**
     * favorites / blocked {page?, ps_page?} -> {users: {id: {...}}}: one page of the list, last added
     * first; page 1 when no page is given.
     */
    static JsonElement list(Command c, Map<Long, Set<Long>> lists) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            Long pageParam = c.lng("page");
            int page = pageParam == null || pageParam < 1 ? 1 : pageParam.intValue();
            List<Long> ids = new ArrayList<>(store.set(lists, me));
            Collections.reverse(ids);
            JsonObject users = new JsonObject();
            int skip = (page - 1) * PAGE;
            for (Long id : ids) {
                User user = store.users.get(id);
                if (user == null) {
                    continue;
                }
                if (skip > 0) {
                    skip--;
                    continue;
                }
                if (users.size() == PAGE) {
                    break;
                }
                users.add(String.valueOf(user.id), card(c, user, me));
            }
            JsonObject result = new JsonObject();
            result.add("users", users);
            return result;
        }
    }

    /**
     * favorites#add / #del, blocked#add / #del {login}: adding to one list takes the user off the
     * other; removing someone who is not on the list is no error.
     */
    static JsonElement change(Command c, boolean favourites, boolean add) throws ApiError {
        User me = c.user();
        Store store = c.store;
        synchronized (store) {
            User user = store.userByLogin(c.str("login"));
            if (user == null) {
                throw new ApiError(ApiError.MESSAGE, c.text("user_not_found"));
            }
            if (user.id == me.id) {
                throw new ApiError(ApiError.MESSAGE, c.text("not_yourself"));
            }
            Set<Long> list = store.set(favourites ? store.favourites : store.blocks, me);
            if (add) {
                list.add(user.id);
                store.set(favourites ? store.blocks : store.favourites, me).remove(user.id);
            } else {
                list.remove(user.id);
            }
            JsonObject result = new JsonObject();
            result.addProperty("login", user.login);
            result.addProperty("is_favorite", store.isFavourite(me, user));
            result.addProperty("is_blocked", store.isBlocked(me, user));
            return result;
        }
    }

    /**
     * The visits newest first, those older than the cursor (seconds) when one is given, cut after
     * PAGE entries but never inside one second, so that the next page (older than the last second
     * here) loses nobody. Call under the store lock.
     */
    private static List<Visit> page(List<Visit> visits, Long cursor) {
        List<Visit> sorted = new ArrayList<>(visits);
        sorted.sort((a, b) -> Long.compare(b.last, a.last));
        List<Visit> page = new ArrayList<>();
        for (Visit visit : sorted) {
            long second = visit.last / 1000;
            if (cursor != null && second >= cursor) {
                continue;
            }
            if (page.size() >= PAGE && page.get(page.size() - 1).last / 1000 != second) {
                break;
            }
            page.add(visit);
        }
        return page;
    }

    /**
     * A user as the lists show them to {@code viewer}; city, name and sex are always there (the app
     * requires them). Call under the store lock.
     */
    private static JsonObject card(Command c, User user, User viewer) {
        JsonObject card = UserCommands.uinfo(c, user, viewer);
        if (!card.has("city")) {
            card.addProperty("city", "");
        }
        if (user.name == null) {
            card.addProperty("name", "");
        }
        if (user.sex == null) {
            card.addProperty("sex", "");
        }
        return card;
    }
}
