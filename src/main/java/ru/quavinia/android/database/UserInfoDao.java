package ru.quavinia.android.database;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.UserInfo;

/**
 * Key/value facts about the own user (user_info table), one row per key.
 */
public interface UserInfoDao {

    void insertInfo(UserInfo info);

    Flowable<List<UserInfo>> getInfo();

    void deleteAll();
}
