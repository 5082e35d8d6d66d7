/*
 * Provides country, region and city lists, cached in the local database and refreshed from the
 * server. Each getter builds a NetworkBoundResource whose shouldFetch always returns true, so
 * every call requests fresh data. The saved data is built the same way for all three levels. "Top"
 * items come first and are flagged true, the rest follow flagged false, duplicate ids are dropped,
 * and a running index records the order. Regions are stored per country and cities per region, so
 * a save replaces only the rows of the requested parent.
 */
package ru.quavinia.android.repository;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.AppExecutors;
import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.CitiesDao;
import ru.quavinia.android.database.CountriesDao;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.database.RegionsDao;
import ru.quavinia.android.vo.City;
import ru.quavinia.android.vo.Country;
import ru.quavinia.android.vo.InfoGeoCity;
import ru.quavinia.android.vo.InfoGeoCountry;
import ru.quavinia.android.vo.InfoGeoRegion;
import ru.quavinia.android.vo.Region;
import ru.quavinia.android.vo.Resource;

public class InfoGeoRepository {

    // region Members

    private AppExecutors executors;

    private MyLoveDatabase database;

    private MyLoveService service;

    // endregion

    // region Singleton

    public static InfoGeoRepository getInstance(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        if (instance == null) {
            instance = new InfoGeoRepository(service, database, executors);
        }
        return instance;
    }

    /**
     * The constructor is public, so instances can exist apart from the shared one that getInstance
     * returns.
     */
    public InfoGeoRepository(MyLoveService service, MyLoveDatabase database, AppExecutors executors) {
        this.service = service;
        this.database = database;
        this.executors = executors;
    }

    private static InfoGeoRepository instance = null;

    // endregion

    // region Public API

    // Countries
    public LiveData<Resource<List<Country>>> getCountries() {
        return new NetworkBoundResource<List<Country>, InfoGeoCountry>(executors) {
            @Override
            protected LiveData<CommandResponse<InfoGeoCountry>> createCall() {
                // The single argument is null, so the full country list is requested.
                return service.getGeoCountries(null);
            }

            @Override
            protected boolean shouldFetch(List<Country> data) {
                // Cached countries never suppress the request; the network is always asked.
                return true;
            }

            @Override
            protected void saveCallResult(InfoGeoCountry item) {
                // The list is built and then swapped in inside one transaction, so readers never
                // see the table empty between the delete and the insert.
                database.runInTransaction(() -> {
                    List<Country> countries = new ArrayList<>();
                    List<Long> ids = new ArrayList<>();

                    // i counts across both loops, so top items take the first positions and the
                    // rest continue the numbering with no gaps.
                    int i = 0;
                    for (ru.quavinia.android.object.Country country : item.getTopItems()) {
                        // ids guards against duplicates. For example, top [5, 7] and items [7, 9,
                        // 5] produce rows 5 (top, 0), 7 (top, 1) and 9 (not top, 2).
                        if (!ids.contains(country.getId())) {
                            countries.add(new Country(country.getId(), country.getName(), true, i));
                            ids.add(country.getId());
                            i++;
                        }
                    }
                    for (ru.quavinia.android.object.Country country : item.getItems()) {
                        if (!ids.contains(country.getId())) {
                            countries.add(new Country(country.getId(), country.getName(), false, i));
                            ids.add(country.getId());
                            i++;
                        }
                    }

                    CountriesDao dao = database.getCountriesDao();

                    // Every stored country is deleted first, so countries missing from the reply
                    // do not survive.
                    dao.deleteAll();
                    dao.insertAll(countries);
                });
            }

            @Override
            protected LiveData<List<Country>> loadFromDb() {
                // The database query is the data source that observers see.
                return database.getCountriesDao().getAll();
            }
        }.getAsLiveData();
    }

    // Cities
    public LiveData<Resource<List<City>>> getCities(Long regionId) {
        // Cities are fetched and stored under the given regionId, which is also written into each
        // City row.
        return new NetworkBoundResource<List<City>, InfoGeoCity>(executors) {
            @Override
            protected LiveData<CommandResponse<InfoGeoCity>> createCall() {
                // The second argument is null, so only the region id limits the request.
                return service.getGeoCities(regionId, null);
            }

            @Override
            protected void saveCallResult(InfoGeoCity item) {
                // The build and the replacement happen in one transaction, like the country save.
                database.runInTransaction(() -> {
                    List<City> cities = new ArrayList<>();
                    List<Long> ids = new ArrayList<>();

                    // A shared counter gives top cities positions 0 to n-1 and the remaining
                    // cities the positions after them.
                    int i = 0;
                    for (ru.quavinia.android.object.City city : item.getTopItems()) {
                        // A city that appears in both lists is stored once, as a top item, because
                        // the top list is read first.
                        if (!ids.contains(city.getId())) {
                            cities.add(new City(city.getId(), city.getName(), regionId, true, i));
                            ids.add(city.getId());
                            i++;
                        }
                    }
                    for (ru.quavinia.android.object.City city : item.getItems()) {
                        if (!ids.contains(city.getId())) {
                            cities.add(new City(city.getId(), city.getName(), regionId, false, i));
                            ids.add(city.getId());
                            i++;
                        }
                    }

                    CitiesDao dao = database.getCitiesDao();

                    // Only this region's cities are deleted, so cached cities of other regions
                    // remain.
                    dao.deleteByRegion(regionId);
                    dao.insertAll(cities);
                });
            }

            @Override
            protected boolean shouldFetch(List<City> data) {
                // The request is made even when cities for this region are already cached.
                return true;
            }

            @Override
            protected LiveData<List<City>> loadFromDb() {
                // Reading by region keeps each caller's list limited to the region it asked for.
                return database.getCitiesDao().getByRegion(regionId);
            }
        }.getAsLiveData();
    }

    // Regions
    public LiveData<Resource<List<Region>>> getRegions(Long countryId) {
        // Regions follow the same pattern under countryId; each Region row records the country it
        // belongs to.
        return new NetworkBoundResource<List<Region>, InfoGeoRegion>(executors) {
            @Override
            protected LiveData<CommandResponse<InfoGeoRegion>> createCall() {
                // The second argument is null, so the request is limited only by country.
                return service.getGeoRegions(countryId, null);
            }

            @Override
            protected void saveCallResult(InfoGeoRegion item) {
                database.runInTransaction(() -> {
                    List<Region> regions = new ArrayList<>();
                    List<Long> ids = new ArrayList<>();

                    // Positions are numbered across the top and regular lists together, starting
                    // at 0.
                    int i = 0;
                    for (ru.quavinia.android.object.Region region : item.getTopItems()) {
                        // Duplicate ids are skipped, so a region listed in both arrays keeps its
                        // top flag and first position.
                        if (!ids.contains(region.getId())) {
                            regions.add(new Region(region.getId(), region.getName(), countryId, true, i));
                            ids.add(region.getId());
                            i++;
                        }
                    }
                    for (ru.quavinia.android.object.Region region : item.getItems()) {
                        if (!ids.contains(region.getId())) {
                            regions.add(new Region(region.getId(), region.getName(), countryId, false, i));
                            ids.add(region.getId());
                            i++;
                        }
                    }

                    RegionsDao dao = database.getRegionsDao();

                    // Only this country's regions are replaced; regions saved for other countries
                    // stay in the table.
                    dao.deleteByCountry(countryId);
                    dao.insertAll(regions);
                });
            }

            @Override
            protected boolean shouldFetch(List<Region> data) {
                return true;
            }

            @Override
            protected LiveData<List<Region>> loadFromDb() {
                // The cached rows for the country feed the resource, so the list reflects the
                // latest save.
                return database.getRegionsDao().loadByCountry(countryId);
            }
        }.getAsLiveData();
    }

    // endregion
}
