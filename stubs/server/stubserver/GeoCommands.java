// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Groups "info/geo/country", "info/geo/region" {country}, "info/geo/city" {region}: the server's
 * places as {<kind>_top: [...], <kind>: [...]} with items {<kind>_id, <kind>} (also as id, name),
 * the main list sorted by name in the asked language ("lang", else the client's).
 */
final class GeoCommands {

    private GeoCommands() {
    }

    static void register(Dispatcher d) {
        d.on("info/geo/country", "", c -> answer(c, "country", c.store.geo.countries()));
        d.on("info/geo/region", "", c -> answer(c, "region", c.store.geo.regions(parent(c, "country"))));
        d.on("info/geo/city", "", c -> answer(c, "city", c.store.geo.cities(parent(c, "region"))));
    }

    private static long parent(Command c, String name) {
        Long id = c.lng(name);
        if (id == null) {
            id = c.lng(name + "_id");
        }
        return id == null ? -1 : id;
    }

    private static JsonElement answer(Command c, String kind, List<Geo.Place> places) {
        boolean ru = c.ru();
        JsonArray top = new JsonArray();
        JsonArray all = new JsonArray();
        for (Geo.Place place : places) {
            if (place.top) {
                top.add(item(kind, place, ru));
            }
        }
        for (Geo.Place place : Geo.byName(places, ru)) {
            all.add(item(kind, place, ru));
        }
        JsonObject result = new JsonObject();
        result.add(kind + "_top", top);
        result.add(kind, all);
        c.expire = 86400;
        return result;
    }

    private static JsonObject item(String kind, Geo.Place place, boolean ru) {
        JsonObject item = new JsonObject();
        item.addProperty(kind + "_id", place.id);
        item.addProperty(kind, place.name(ru));
        item.addProperty("id", place.id);
        item.addProperty("name", place.name(ru));
        return item;
    }
}
