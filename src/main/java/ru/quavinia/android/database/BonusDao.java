/*
 * Declares storage for bonus rows and adds two check-then-act helpers that delete every row, or
 * insert one, only while getPersonal finds no personal bonus.
 */
package ru.quavinia.android.database;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.Bonus;

abstract public class BonusDao {

    abstract public long insert(final Bonus bonus);

    abstract public void deleteAll();

    abstract protected Bonus getPersonal();

    abstract public Flowable<List<Bonus>> getAll();

    public void deleteAllIfNoPersonal() {
        Bonus personal = getPersonal();
        if (personal == null) {
            deleteAll();
        }
    }

    public void insertIfNoPersonal(Bonus bonus) {
        Bonus personal = getPersonal();
        if (personal == null) {
            insert(bonus);
        }
    }

}
