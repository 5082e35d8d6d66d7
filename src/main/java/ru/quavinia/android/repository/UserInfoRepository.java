/*
 * Stores profile fields as key-value UserInfo rows in the local database and exposes them as an
 * RxJava Flowable. Each setter builds a row with a fixed id and key, with the value turned into a
 * string, and hands it to saveInfo, which inserts it on the io scheduler without waiting for the
 * result.
 */
package ru.quavinia.android.repository;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.database.MyLoveDatabase;
import ru.quavinia.android.vo.UserInfo;

/**
 * Сохранить/загрузить информацию для пользователя (имя, пол, аватар, место, статус поиска)
 */
public class UserInfoRepository {

    //region Singleton
    private static UserInfoRepository instance;

    private final MyLoveService service;
    private final MyLoveDatabase database;

    private UserInfoRepository(MyLoveService service, MyLoveDatabase database) {
        this.service = service;
        this.database = database;
    }

    /**
     * The service and database from the first call are kept; later arguments are ignored.
     */
    public static UserInfoRepository getInstance(MyLoveService service, MyLoveDatabase database) {
        if (instance == null) {
            instance = new UserInfoRepository(service, database);
        }
        return instance;
    }
    //endregion

    private void saveInfo(UserInfo info) {
        // The insert runs on Schedulers.io and the caller returns at once, so a read made right
        // after a save may not see the new value yet.
        Single.just(info)
                .subscribeOn(Schedulers.io())
                .subscribe(i -> database.getUserInfoDao().insertInfo(i));
    }

    public Flowable<List<UserInfo>> getAllInfo() {
        return database.getUserInfoDao().getInfo();
    }

    /**
     * сохранить место
     * @param count место
     */
    public void savePlace(int count) {
        // Each key has a fixed id: name 1, avatar 2, place 3, sex 4, in_search 5, status 6, online
        // 7 and profile_up 8.
        saveInfo(new UserInfo(3L, "place", String.valueOf(count)));
    }

    public void saveAvatar(String uri) {
        saveInfo(new UserInfo(2L, "avatar", uri));
    }

    public void saveInSearch(boolean inSearch) {
        saveInfo(new UserInfo(5L, "in_search", String.valueOf(inSearch)));
    }

    public void setSex(String sex) {
        saveInfo(new UserInfo(4L, "sex", sex));
    }

    public void setAvatar(String uri) {
        saveAvatar(uri);
    }

    public void setName(String name) {
        saveName(name);
    }

    public void setStatus(String status) {
        saveInfo(new UserInfo(6L, "status", status));
    }

    public void setOnline(Boolean online) {
        // A null Boolean is stored as the string "null", because String.valueOf takes it as an
        // Object.
        saveInfo(new UserInfo(7L, "online", String.valueOf(online)));
    }

    public void setProfileUp(int profileUp) {
        saveInfo(new UserInfo(8L, "profile_up", String.valueOf(profileUp)));
    }

    public void saveName(String name) {
        saveInfo(new UserInfo(1L, "name", name));
    }
}
