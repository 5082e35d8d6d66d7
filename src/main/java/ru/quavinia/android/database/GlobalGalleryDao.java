/*
 * Contract for storing GlobalGallery.PhotoGallery entries: single and bulk insert, an observable
 * list, deletion by item id, and clearing everything.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.GlobalGallery;

public interface GlobalGalleryDao {

    void insertAll(List<GlobalGallery.PhotoGallery> guests);

    void insert(GlobalGallery.PhotoGallery guest);

    LiveData<List<GlobalGallery.PhotoGallery>> getAll();

    void deleteById(Long itemId);

    void deleteAll();

}
