/*
 * Contract for Country storage: bulk insert, an observable read of all rows, and clearing.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.Country;

public interface CountriesDao {

    void insertAll(List<Country> guests);

    LiveData<List<Country>> getAll();

    void deleteAll();

}
