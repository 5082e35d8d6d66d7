/*
 * Guest storage contract with a paged read and a flag update; replaceAll clears the table and then
 * inserts the given list, in that order.
 */
package ru.quavinia.android.database;

import androidx.paging.DataSource;

import java.util.List;

import ru.quavinia.android.vo.Guest;

public abstract class GuestsDao {

    public abstract void insertAll(List<Guest> guests);

    public abstract DataSource.Factory<Integer, Guest> getAllFactory();

    public void replaceAll(List<Guest> guests) {
        deleteAll();
        insertAll(guests);
    }

    public abstract void updateFlags(String login, boolean favorite, boolean blocked);

    abstract void deleteAll();

}
