/*
 * Declares storage for sympathy users and their photos: bulk inserts and deletes per table, a
 * status update by login, and LiveData reads that join each user with its photos.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;

import java.util.List;

import ru.quavinia.android.vo.SympathyPhoto;
import ru.quavinia.android.vo.SympathyUser;
import ru.quavinia.android.vo.SympathyUserAndPhotos;

/**
 * Sympathy candidates (sympathy_users) with their photos, and the cached sent, mutual and received
 * lists.
 */
public interface SympathyDao {

    void insertUsers(List<SympathyUser> users);

    void insertPhotos(List<SympathyPhoto> photos);

    void deleteUsers();

    void deletePhotos();

    void updateUser(String login, int status);

    void deleteAllUsers();

    void deleteAllPhotos();

    void clearCache();

    LiveData<SympathyUserAndPhotos> getUserWithPhotos(String login);

    LiveData<List<SympathyUserAndPhotos>> getAllUsersWithPhotos();

    /**
     * Forwards to getUserWithPhotos; loadUsers likewise forwards to getAllUsersWithPhotos.
     */
    default LiveData<SympathyUserAndPhotos> loadUser(String login) {
        return getUserWithPhotos(login);
    }

    default LiveData<List<SympathyUserAndPhotos>> loadUsers() {
        return getAllUsersWithPhotos();
    }
}
