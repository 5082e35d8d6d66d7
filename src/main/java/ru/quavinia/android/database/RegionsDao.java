package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.Region;

/**
 * Rows are grouped by country_id, and a country is replaced by deleting it and then inserting its
 * regions.
 */
public interface RegionsDao {

    void insertAll(List<Region> regions);

    LiveData<List<Region>> loadByCountry(Long countryId);

    void deleteByCountry(Long countryId);
}
