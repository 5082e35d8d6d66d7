// Part of a stand-in for the app's back end, written from the app's calls (not the real service).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small geography of the server's own: a few countries, their regions and cities with names in
 * English and Russian and the city centres, enough for the sign-up form, settings and
 * "where am I" lookups. Read-only once built.
 */
final class Geo {

    static final class Place {
        final long id;
        final long parentId;
        final String en;
        final String ru;
        /** Shown at the top of the list. */
        final boolean top;
        final double lat;
        final double lon;

        Place(long id, long parentId, String en, String ru, boolean top, double lat, double lon) {
            this.id = id;
            this.parentId = parentId;
            this.en = en;
            this.ru = ru;
            this.top = top;
            this.lat = lat;
            this.lon = lon;
        }

        String name(boolean inRussian) {
            return inRussian ? ru : en;
        }
    }

    private final Map<Long, Place> countries = new LinkedHashMap<>();
    private final Map<Long, Place> regions = new LinkedHashMap<>();
    private final Map<Long, Place> cities = new LinkedHashMap<>();

    Geo() {
        country(1, "Russia", "Россия", true);
        country(2, "Belarus", "Беларусь", true);
        country(3, "Kazakhstan", "Казахстан", true);
        country(4, "Germany", "Германия", false);

        region(101, 1, "Moscow", "Москва", true);
        city(1001, 101, "Moscow", "Москва", true, 55.7558, 37.6173);
        city(1002, 101, "Zelenograd", "Зеленоград", false, 55.9825, 37.1814);
        region(102, 1, "Moscow Oblast", "Московская область", true);
        city(1003, 102, "Podolsk", "Подольск", true, 55.4242, 37.5547);
        city(1004, 102, "Khimki", "Химки", false, 55.8970, 37.4297);
        city(1005, 102, "Mytishchi", "Мытищи", false, 55.9116, 37.7308);
        region(103, 1, "Saint Petersburg", "Санкт-Петербург", true);
        city(1006, 103, "Saint Petersburg", "Санкт-Петербург", true, 59.9343, 30.3351);
        region(104, 1, "Leningrad Oblast", "Ленинградская область", false);
        city(1007, 104, "Gatchina", "Гатчина", true, 59.5764, 30.1283);
        city(1008, 104, "Vyborg", "Выборг", false, 60.7096, 28.7490);
        region(105, 1, "Sverdlovsk Oblast", "Свердловская область", false);
        city(1009, 105, "Yekaterinburg", "Екатеринбург", true, 56.8389, 60.6057);
        city(1010, 105, "Nizhny Tagil", "Нижний Тагил", false, 57.9194, 59.9650);
        region(106, 1, "Novosibirsk Oblast", "Новосибирская область", false);
        city(1011, 106, "Novosibirsk", "Новосибирск", true, 55.0084, 82.9357);
        city(1012, 106, "Berdsk", "Бердск", false, 54.7580, 83.1070);
        region(107, 1, "Tatarstan", "Татарстан", false);
        city(1013, 107, "Kazan", "Казань", true, 55.7887, 49.1221);
        city(1014, 107, "Naberezhnye Chelny", "Набережные Челны", false, 55.7436, 52.3958);

        region(201, 2, "Minsk", "Минск", true);
        city(2001, 201, "Minsk", "Минск", true, 53.9006, 27.5590);
        region(202, 2, "Brest Region", "Брестская область", false);
        city(2002, 202, "Brest", "Брест", true, 52.0976, 23.7341);
        city(2003, 202, "Pinsk", "Пинск", false, 52.1229, 26.0951);
        region(203, 2, "Gomel Region", "Гомельская область", false);
        city(2004, 203, "Gomel", "Гомель", true, 52.4412, 30.9878);
        city(2005, 203, "Mozyr", "Мозырь", false, 52.0495, 29.2456);

        region(301, 3, "Almaty", "Алматы", true);
        city(3001, 301, "Almaty", "Алматы", true, 43.2220, 76.8512);
        region(302, 3, "Astana", "Астана", true);
        city(3002, 302, "Astana", "Астана", true, 51.1605, 71.4704);

        region(401, 4, "Berlin", "Берлин", true);
        city(4001, 401, "Berlin", "Берлин", true, 52.5200, 13.4050);
        region(402, 4, "Bavaria", "Бавария", false);
        city(4002, 402, "Munich", "Мюнхен", true, 48.1351, 11.5820);
        city(4003, 402, "Nuremberg", "Нюрнберг", false, 49.4521, 11.0767);
        region(403, 4, "Hamburg", "Гамбург", false);
        city(4004, 403, "Hamburg", "Гамбург", true, 53.5511, 9.9937);
    }

    private void country(long id, String en, String ru, boolean top) {
        countries.put(id, new Place(id, 0, en, ru, top, 0, 0));
    }

    private void region(long id, long countryId, String en, String ru, boolean top) {
        regions.put(id, new Place(id, countryId, en, ru, top, 0, 0));
    }

    private void city(long id, long regionId, String en, String ru, boolean top, double lat, double lon) {
        cities.put(id, new Place(id, regionId, en, ru, top, lat, lon));
    }

    List<Place> countries() {
        return new ArrayList<>(countries.values());
    }

    List<Place> regions(long countryId) {
        return children(regions, countryId);
    }

    List<Place> cities(long regionId) {
        return children(cities, regionId);
    }

    private static List<Place> children(Map<Long, Place> places, long parentId) {
        List<Place> result = new ArrayList<>();
        for (Place place : places.values()) {
            if (place.parentId == parentId) {
                result.add(place);
            }
        }
        return result;
    }

    Place country(long id) {
        return countries.get(id);
    }

    Place region(long id) {
        return regions.get(id);
    }

    Place city(long id) {
        return cities.get(id);
    }

    /** The city whose centre is nearest to the point (great-circle distance). */
    Place nearestCity(double lat, double lon) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place city : cities.values()) {
            double d = distanceKm(lat, lon, city.lat, city.lon);
            if (d < bestDistance) {
                bestDistance = d;
                best = city;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = Math.toRadians(lat2 - lat1);
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Sorted by name in the given language. */
    static List<Place> byName(List<Place> places, final boolean inRussian) {
        List<Place> sorted = new ArrayList<>(places);
        Collections.sort(sorted, (a, b) -> a.name(inRussian).compareTo(b.name(inRussian)));
        return sorted;
    }
}
