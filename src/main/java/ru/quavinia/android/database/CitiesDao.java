/*
 * Declares bulk insertion of cities, plus lookup and deletion of the cities that belong to one
 * region.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.City;

public interface CitiesDao {

    void insertAll(List<City> cities);

    LiveData<List<City>> getByRegion(Long regionId);

    void deleteByRegion(Long regionId);
}
