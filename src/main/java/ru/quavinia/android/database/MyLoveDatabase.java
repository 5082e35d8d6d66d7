/*
 * Holds the process-wide Room database, which exposes one accessor per DAO and a single reset
 * routine. getInstance builds the database lazily on first use and returns the same instance
 * afterwards. deleteAllData clears many tables through their DAOs in one transaction.
 */
package ru.quavinia.android.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class MyLoveDatabase extends RoomDatabase {
    /**
     * The field is volatile so that a thread seeing a non-null INSTANCE also sees the fully built
     * database, which the double-checked lock in getInstance relies on.
     */
    private static volatile MyLoveDatabase INSTANCE;

    public abstract BonusDao getBonusDao();

    public abstract CitiesDao getCitiesDao();

    public abstract ContactFoldersDao getContactFoldersDao();

    public abstract ContactsDao getContactsDao();

    public abstract CounterDao getCounterDao();

    public abstract CountriesDao getCountriesDao();

    public abstract GlobalGalleryDao getGlobalGalleryDao();

    public abstract GuestsDao getGuestsDao();

    public abstract InvoiceDao getInvoiceDao();

    public abstract MessagesDao getMessagesDao();

    public abstract PagesDao getPagesDao();

    public abstract PayCashVariantsDao getPayCashVariantsDao();

    public abstract PaymentMethodsDao getPaymentMethodsDao();

    public abstract PurchaseDao getPurchaseDao();

    public abstract RegionsDao getRegionsDao();

    public abstract SkuDetailsDao getSkuDetailsDao();

    public abstract StickersDao getStickersDao();

    public abstract StoriesDao getStoriesDao();

    public abstract SympathyDao getSympathyDao();

    public abstract UserInfoDao getUserInfoDao();

    public static MyLoveDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MyLoveDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding on to an activity.
                    // fallbackToDestructiveMigration makes Room drop and recreate the tables when
                    // the schema version changes without a migration, so stored rows are lost.
                    INSTANCE = (MyLoveDatabase) Room.databaseBuilder(context.getApplicationContext(), MyLoveDatabase.class, "twentyfouropen.db").fallbackToDestructiveMigration().build();
                }
            }
        }
        return INSTANCE;
    }

    public void deleteAllData() {
        // All deletes run in one transaction, and the DAO methods' own transactions nest inside
        // it, so an exception in any step rolls back every step. DAOs that are not called here,
        // such as getInvoiceDao and getCitiesDao, keep their rows.
        runInTransaction(() -> {
            getPagesDao().deleteAll();
            getCounterDao().deleteAll();
            getUserInfoDao().deleteAll();
            getBonusDao().deleteAll();
            getPayCashVariantsDao().deleteAll();
            getSympathyDao().deleteUsers();
            getSympathyDao().deleteAllPhotos();
            getSympathyDao().clearCache();
            getSympathyDao().deleteAllUsers();
            getSympathyDao().deletePhotos();
            getContactFoldersDao().deleteAll();
            getContactsDao().clearAll();
            getMessagesDao().deleteAll();
            getGuestsDao().deleteAll();
            getPaymentMethodsDao().clear();
            getStoriesDao().deleteAll();
        });
    }
}
