/*
 * Implements the app's Room database. It creates the SQLite schema of 26 tables, checks an
 * existing file against that schema, wipes every row on request, and hands out one lazily built
 * DAO per data area. createOpenHelper wires a RoomOpenHelper delegate, and Room calls the
 * delegate's createAllTables, dropAllTables, onOpen and onValidateSchema while it opens, creates
 * or migrates the file to schema version 14. The table list appears in createAllTables,
 * dropAllTables, clearAllTables and createInvalidationTracker, and again as one validation block
 * per table, so all of these must change together when a table is added or renamed. Every DAO
 * receives this instance, so DAO queries share its open helper, its transactions and its
 * invalidation tracker.
 */
package ru.quavinia.android.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database handed to callers. It answers the inherited abstract DAO getters and drives
 * the inherited open, transaction and invalidation machinery through the overrides below. Getters
 * are ordered neither by table nor by name, so find a DAO by searching for its type.
 */
public final class MyLoveDatabase_Impl extends MyLoveDatabase {

    /**
     * Each DAO field starts null and is written at most once, by its own getter, while the getter
     * holds this object's monitor. volatile is what makes the unlocked first read in every getter
     * see a fully built DAO written by another thread. Without it, that fast path could observe
     * the reference before the object's construction is visible.
     */
    private volatile PurchaseDao purchaseDao;
    private volatile SkuDetailsDao skuDetailsDao;
    private volatile InvoiceDao invoiceDao;
    private volatile MessagesDao messagesDao;
    private volatile StickersDao stickersDao;
    private volatile StoriesDao storiesDao;
    private volatile PagesDao pagesDao;
    private volatile GlobalGalleryDao globalGalleryDao;
    private volatile CounterDao counterDao;
    private volatile UserInfoDao userInfoDao;
    private volatile SympathyDao sympathyDao;
    private volatile CountriesDao countriesDao;
    private volatile RegionsDao regionsDao;
    private volatile CitiesDao citiesDao;
    private volatile BonusDao bonusDao;
    private volatile PayCashVariantsDao payCashVariantsDao;
    private volatile ContactsDao contactsDao;
    private volatile ContactFoldersDao contactFoldersDao;
    private volatile GuestsDao guestsDao;
    private volatile PaymentMethodsDao paymentMethodsDao;

    /**
     * Returns the single PayCashVariantsDao for this database, creating it on first use. The two
     * null checks around the lock are the pattern that every getter below repeats.
     */
    @Override
    public PayCashVariantsDao getPayCashVariantsDao() {
        // Fast path: once the DAO exists, every later call returns it through the volatile read
        // without taking any lock.
        if (payCashVariantsDao != null) {
            return payCashVariantsDao;
        } else {
            // All getters lock on this database, so they share one monitor. The first construction
            // of one DAO briefly blocks first calls to the others, but never calls made after the
            // fields are set.
            synchronized(this) {
                // Second check inside the lock. Suppose threads T1 and T2 both see null at the
                // fast path. T1 enters first and builds the DAO. T2 then enters, finds the field
                // set here, and skips construction, so both threads return the same object.
                if(payCashVariantsDao == null) {
                    // The DAO keeps a reference to this database, so its queries run through this
                    // instance's open helper and invalidation tracker.
                    payCashVariantsDao = new PayCashVariantsDao_Impl(this);
                }
                // Returning inside the block gives the value this thread wrote, or the one an
                // earlier thread wrote. The lock orders both writes before this read.
                return payCashVariantsDao;
            }
        }
    }

    /**
     * Same lazy, double-checked creation for PaymentMethodsDao. The field is assigned nowhere
     * else, so the instance lasts as long as this database object.
     */
    @Override
    public PaymentMethodsDao getPaymentMethodsDao() {
        if (paymentMethodsDao != null) {
            return paymentMethodsDao;
        } else {
            synchronized(this) {
                if(paymentMethodsDao == null) {
                    paymentMethodsDao = new PaymentMethodsDao_Impl(this);
                }
                // The lock has already ordered the write, so the value returned here is the same
                // object every later fast-path read will see.
                return paymentMethodsDao;
            }
        }
    }

    /**
     * Lazily builds the PurchaseDao on whichever thread calls first, while that thread holds this
     * database's monitor.
     */
    @Override
    public PurchaseDao getPurchaseDao() {
        if (purchaseDao != null) {
            return purchaseDao;
        } else {
            synchronized(this) {
                // If the constructor throws, the assignment never happens and the field stays
                // null, so the next call simply tries again.
                if(purchaseDao == null) {
                    purchaseDao = new PurchaseDao_Impl(this);
                }
                return purchaseDao;
            }
        }
    }

    /**
     * Hands out the RegionsDao. Callers may keep the returned reference, because every later call
     * on this database instance returns the same object.
     */
    @Override
    public RegionsDao getRegionsDao() {
        if (regionsDao != null) {
            return regionsDao;
        } else {
            synchronized(this) {
                if(regionsDao == null) {
                    regionsDao = new RegionsDao_Impl(this);
                }
                return regionsDao;
            }
        }
    }

    /**
     * Lazily creates the SkuDetailsDao. A database that never asks for it never constructs it.
     */
    @Override
    public SkuDetailsDao getSkuDetailsDao() {
        if (skuDetailsDao != null) {
            return skuDetailsDao;
        } else {
            synchronized(this) {
                // Removing this inner null test would let two racing threads each build a
                // SkuDetailsDao, and they would then return different objects.
                if(skuDetailsDao == null) {
                    skuDetailsDao = new SkuDetailsDao_Impl(this);
                }
                return skuDetailsDao;
            }
        }
    }

    /**
     * Same check, lock, recheck sequence for StickersDao. Only the first successful caller pays
     * for construction.
     */
    @Override
    public StickersDao getStickersDao() {
        if (stickersDao != null) {
            return stickersDao;
        } else {
            synchronized(this) {
                if(stickersDao == null) {
                    stickersDao = new StickersDao_Impl(this);
                }
                return stickersDao;
            }
        }
    }

    /**
     * Returns the StoriesDao, built once and shared by every caller of this database instance.
     */
    @Override
    public StoriesDao getStoriesDao() {
        if (storiesDao != null) {
            return storiesDao;
        } else {
            synchronized(this) {
                if(storiesDao == null) {
                    storiesDao = new StoriesDao_Impl(this);
                }
                return storiesDao;
            }
        }
    }

    /**
     * Lazily creates the SympathyDao. Changing the lock object here but not in the other getters
     * would not break this DAO, but it would stop the getters from sharing one monitor.
     */
    @Override
    public SympathyDao getSympathyDao() {
        if (sympathyDao != null) {
            return sympathyDao;
        } else {
            synchronized(this) {
                if(sympathyDao == null) {
                    sympathyDao = new SympathyDao_Impl(this);
                }
                return sympathyDao;
            }
        }
    }

    /**
     * Returns the UserInfoDao, creating it under the shared monitor the first time it is needed.
     */
    @Override
    public UserInfoDao getUserInfoDao() {
        if (userInfoDao != null) {
            return userInfoDao;
        } else {
            synchronized(this) {
                if(userInfoDao == null) {
                    userInfoDao = new UserInfoDao_Impl(this);
                }
                return userInfoDao;
            }
        }
    }

    /**
     * Builds the SQLite open helper for this database. A RoomOpenHelper callback carries the
     * schema delegate and two hash strings. A configuration adds the context and file name taken
     * from Room's configuration. The configured factory then turns that configuration into the
     * helper returned to the caller.
     */
    @Override
    protected SupportSQLiteOpenHelper
    createOpenHelper(DatabaseConfiguration configuration) {
        // The 14 passed to the delegate is the schema version. When the file's stored version
        // differs, RoomOpenHelper runs the matching migrations, or, where destructive fallback is
        // allowed, calls dropAllTables and then createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(14) {
                    // Runs for a new file, and again after dropAllTables during destructive
                    // migration. Every statement uses IF NOT EXISTS, so running it over tables
                    // that already exist leaves them and their rows untouched.
                    @Override
                    public void createAllTables(SupportSQLiteDatabase _db) {
                        // counters is keyed by type, not by _id. Rows (_id 1, type "a") and (_id
                        // 1, type "b") can coexist, but a second row with type "a" conflicts with
                        // the first whatever its _id.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `counters` (`_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`type`))");
                        // Same layout as counters with a nullable text value: type is the key, and
                        // _id is NOT NULL but not unique.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`type`))");
                        // Keyed by login. status and age are NOT NULL, so inserting a row without
                        // them fails. The four avatar columns and the name, city and sex columns
                        // accept NULL.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `sympathy_users` (`avatar100` TEXT, `avatar180` TEXT, `avatar360` TEXT, `avatar540` TEXT, `status` INTEGER NOT NULL, `login` TEXT NOT NULL, `age` INTEGER NOT NULL, `name` TEXT, `city` TEXT, `sex` TEXT, PRIMARY KEY(`login`))");
                        // Non-unique index on login. The validation block for this table expects
                        // this exact name, so renaming it here alone makes validation fail.
                        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_sympathy_users_login` ON `sympathy_users` (`login`)");
                        // Photos point at sympathy_users through login with ON DELETE CASCADE.
                        // Once foreign keys are switched on at open, deleting user "x" also
                        // deletes every photo whose login is "x". A photo with a NULL login is not
                        // checked against the parent at all.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `sympathy_photos` (`id` INTEGER NOT NULL, `login` TEXT, `avatar100` TEXT, `avatar180` TEXT, `avatar360` TEXT, `avatar540` TEXT, `url` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`login`) REFERENCES `sympathy_users`(`login`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                        // An index on the child key lets SQLite find a parent's photos without
                        // scanning the whole table when it cascades a delete or checks the key.
                        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_sympathy_photos_login` ON `sympathy_photos` (`login`)");
                        // sympathy_sent, sympathy_mutual and sympathy_receive have identical
                        // column lists. In each, only login (the key) and age are NOT NULL, and
                        // all other columns accept NULL.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `sympathy_sent` (`isOnline` INTEGER, `lastSeen` INTEGER, `tmsCreate` INTEGER, `tmsAccept` INTEGER, `tmsReject` INTEGER, `tmsExpired` INTEGER, `isCanceled` INTEGER, `isSuper` INTEGER, `tmsCreateLeft` INTEGER, `avatar100` TEXT, `avatar180` TEXT, `avatar360` TEXT, `avatar540` TEXT, `login` TEXT NOT NULL, `age` INTEGER NOT NULL, `name` TEXT, `city` TEXT, `sex` TEXT, PRIMARY KEY(`login`))");
                        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_sympathy_sent_login` ON `sympathy_sent` (`login`)");
                        // Same columns and login key as sympathy_sent, but a separate table, so a
                        // login may have a row here and in the other two tables at once.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `sympathy_mutual` (`isOnline` INTEGER, `lastSeen` INTEGER, `tmsCreate` INTEGER, `tmsAccept` INTEGER, `tmsReject` INTEGER, `tmsExpired` INTEGER, `isCanceled` INTEGER, `isSuper` INTEGER, `tmsCreateLeft` INTEGER, `avatar100` TEXT, `avatar180` TEXT, `avatar360` TEXT, `avatar540` TEXT, `login` TEXT NOT NULL, `age` INTEGER NOT NULL, `name` TEXT, `city` TEXT, `sex` TEXT, PRIMARY KEY(`login`))");
                        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_sympathy_mutual_login` ON `sympathy_mutual` (`login`)");
                        // Third table with the shared column list, again keyed and indexed by
                        // login.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `sympathy_receive` (`isOnline` INTEGER, `lastSeen` INTEGER, `tmsCreate` INTEGER, `tmsAccept` INTEGER, `tmsReject` INTEGER, `tmsExpired` INTEGER, `isCanceled` INTEGER, `isSuper` INTEGER, `tmsCreateLeft` INTEGER, `avatar100` TEXT, `avatar180` TEXT, `avatar360` TEXT, `avatar540` TEXT, `login` TEXT NOT NULL, `age` INTEGER NOT NULL, `name` TEXT, `city` TEXT, `sex` TEXT, PRIMARY KEY(`login`))");
                        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_sympathy_receive_login` ON `sympathy_receive` (`login`)");
                        // Keyed by name. before, after and extra are free text that may be NULL.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `pages` (`name` TEXT NOT NULL, `before` TEXT, `after` TEXT, `extra` TEXT, PRIMARY KEY(`name`))");
                        // Keyed by id. is_top is NOT NULL and sort is nullable, and regions and
                        // cities repeat this pair.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `countries` (`id` INTEGER NOT NULL, `name` TEXT, `is_top` INTEGER NOT NULL, `sort` INTEGER, PRIMARY KEY(`id`))");
                        // country_id is a plain nullable integer with no foreign key. Deleting a
                        // country therefore leaves its regions in place, and nothing stops a
                        // region from naming an absent country.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `regions` (`id` INTEGER NOT NULL, `name` TEXT, `country_id` INTEGER, `is_top` INTEGER NOT NULL, `sort` INTEGER, PRIMARY KEY(`id`))");
                        // region_id links to regions only by value. There is no foreign key and no
                        // index, so filtering cities by region scans the table.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `cities` (`id` INTEGER NOT NULL, `name` TEXT, `region_id` INTEGER, `is_top` INTEGER NOT NULL, `sort` INTEGER, PRIMARY KEY(`id`))");
                        // Every column, including the key id, is declared without NOT NULL. The
                        // validation block therefore expects id to be nullable even though it is
                        // the primary key.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `current_bonus` (`id` INTEGER, `bonus_id` TEXT, `coef` INTEGER, `expire` INTEGER, `title` TEXT, `image_url` TEXT, `is_personal` INTEGER, PRIMARY KEY(`id`))");
                        // Keyed by thing_name. price_rub is TEXT while price and price_bonus are
                        // INTEGER, so these two kinds of price are stored differently.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `pay_cash_variants` (`thing_name` TEXT NOT NULL, `price` INTEGER, `thing_description` TEXT, `price_rub` TEXT, `price_bonus` INTEGER, `bonus` INTEGER, `expire` INTEGER, PRIMARY KEY(`thing_name`))");
                        // One row per page_url. A second method with the same page_url conflicts
                        // with the first.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `payment_methods` (`page_url` TEXT NOT NULL, `title` TEXT, `icon_url` TEXT, PRIMARY KEY(`page_url`))");
                        // Keyed by item_id, declared without NOT NULL. login here has no foreign
                        // key to any user table.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `photo_gallery` (`item_id` INTEGER, `login` TEXT, `avatar_100` TEXT, `avatar_180` TEXT, PRIMARY KEY(`item_id`))");
                        // Keyed by login. Of the other columns, only deleted_allow_mail is NOT
                        // NULL, so every insert must supply it. sys_name is stored here without
                        // any link to contact_folders.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (`login` TEXT NOT NULL, `name` TEXT, `age` INTEGER, `sex` TEXT, `state` TEXT, `is_online` INTEGER, `city` TEXT, `count_unread` INTEGER, `avatar_100` TEXT, `avatar_180` TEXT, `deleted_allow_mail` INTEGER NOT NULL, `rank` INTEGER, `sys_name` TEXT, PRIMARY KEY(`login`))");
                        // Keyed by contact, so this table holds at most one row per contact.
                        // Writing a second row for the same contact conflicts with the first.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_messages` (`contact` TEXT NOT NULL, `muid` INTEGER, `text` TEXT, `bits` TEXT, `is_read` INTEGER, `send_tms` INTEGER, `is_my` INTEGER, PRIMARY KEY(`contact`))");
                        // Folders are keyed by sys_name, and their count columns are nullable
                        // integers.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact_folders` (`sys_name` TEXT NOT NULL, `folder_name` TEXT, `count_total` INTEGER, `count_unread` INTEGER, PRIMARY KEY(`sys_name`))");
                        // Keyed by the NOT NULL muid. The contact column is neither indexed nor a
                        // foreign key, and tms_send_unix is TEXT while tms_send and tms_read are
                        // INTEGER.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`text` TEXT, `bits` TEXT, `tms_send` INTEGER, `tms_read` INTEGER, `tms_send_unix` TEXT, `sender` TEXT, `receiver` TEXT, `muid` INTEGER NOT NULL, `contact` TEXT, PRIMARY KEY(`muid`))");
                        // Keyed by login. last_tms is the only other NOT NULL column, so a guest
                        // row cannot be stored without it.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `guests` (`login` TEXT NOT NULL, `name` TEXT, `sex` TEXT, `is_online` INTEGER, `is_blocked` INTEGER, `is_favorite` INTEGER, `avatar_180` TEXT, `state` TEXT, `last_tms` INTEGER NOT NULL, `strawberry` INTEGER, `moderated` INTEGER, `age` INTEGER, `city` TEXT, PRIMARY KEY(`login`))");
                        // Keyed by sku. can_purchase is NOT NULL, and original_json is stored as
                        // plain text.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `sku_details` (`can_purchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `sku_type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `original_json` TEXT, `type` TEXT, PRIMARY KEY(`sku`))");
                        // One row per sku, with its data kept as nullable text.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`sku` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`sku`))");
                        // Maps each sku to at most one nullable invoice_id.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `sku_invoice` (`sku` TEXT NOT NULL, `invoice_id` INTEGER, PRIMARY KEY(`sku`))");
                        // Keyed by pack_name. The stickers column is a single TEXT value per pack,
                        // not a separate row per sticker.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `stickers` (`pack_name` TEXT NOT NULL, `category_ico` TEXT, `stickers` TEXT, `expire` INTEGER, PRIMARY KEY(`pack_name`))");
                        // The composite key allows one contact in many folders but only once per
                        // folder. Rows ("a","x") and ("b","x") coexist, while a second ("a","x")
                        // conflicts. Neither column references contact_folders or contacts.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `folders_contacts` (`folder_sys_name` TEXT NOT NULL, `contact_login` TEXT NOT NULL, PRIMARY KEY(`folder_sys_name`, `contact_login`))");
                        // Every column except expire is NOT NULL, so an insert that leaves title,
                        // content, img or any counter or time field empty fails with a constraint
                        // error.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `stories` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `is_dark` INTEGER NOT NULL, `hits_count` INTEGER NOT NULL, `likes_count` INTEGER NOT NULL, `content` TEXT NOT NULL, `img` TEXT NOT NULL, `is_liked_by_my` INTEGER NOT NULL, `readed` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `expire` INTEGER, PRIMARY KEY(`id`))");
                        // Room's bookkeeping table. It is missing from the drop, clear and
                        // invalidation-tracker lists, so it survives dropAllTables and
                        // clearAllTables.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // The fixed id means INSERT OR REPLACE always leaves a single row. The
                        // hash written here must equal the identity hash passed to RoomOpenHelper
                        // below, because Room compares the stored value with that one when the
                        // file is opened and refuses a mismatch.
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '688e336095696ed7aa2e03bb9e37a0a1')");
                    }

                    // Used by destructive migration. It drops every table that createAllTables
                    // makes, then notifies callbacks. room_master_table stays, and the following
                    // createAllTables overwrites its single row.
                    @Override
                    public void dropAllTables(SupportSQLiteDatabase _db) {
                        // Each drop uses IF EXISTS, so a file that lacks some of these tables,
                        // such as one from an older schema, does not stop the sequence part way
                        // through.
                        _db.execSQL("DROP TABLE IF EXISTS `counters`");
                        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
                        // sympathy_users is dropped before its child sympathy_photos. Dropping a
                        // parent deletes its rows first, and with enforcement on that cascades
                        // into the photos, which are then removed anyway by the next statement.
                        _db.execSQL("DROP TABLE IF EXISTS `sympathy_users`");
                        _db.execSQL("DROP TABLE IF EXISTS `sympathy_photos`");
                        _db.execSQL("DROP TABLE IF EXISTS `sympathy_sent`");
                        _db.execSQL("DROP TABLE IF EXISTS `sympathy_mutual`");
                        _db.execSQL("DROP TABLE IF EXISTS `sympathy_receive`");
                        _db.execSQL("DROP TABLE IF EXISTS `pages`");
                        _db.execSQL("DROP TABLE IF EXISTS `countries`");
                        _db.execSQL("DROP TABLE IF EXISTS `regions`");
                        _db.execSQL("DROP TABLE IF EXISTS `cities`");
                        _db.execSQL("DROP TABLE IF EXISTS `current_bonus`");
                        _db.execSQL("DROP TABLE IF EXISTS `pay_cash_variants`");
                        _db.execSQL("DROP TABLE IF EXISTS `payment_methods`");
                        _db.execSQL("DROP TABLE IF EXISTS `photo_gallery`");
                        _db.execSQL("DROP TABLE IF EXISTS `contacts`");
                        _db.execSQL("DROP TABLE IF EXISTS `last_messages`");
                        _db.execSQL("DROP TABLE IF EXISTS `contact_folders`");
                        _db.execSQL("DROP TABLE IF EXISTS `messages`");
                        _db.execSQL("DROP TABLE IF EXISTS `guests`");
                        _db.execSQL("DROP TABLE IF EXISTS `sku_details`");
                        _db.execSQL("DROP TABLE IF EXISTS `purchases`");
                        _db.execSQL("DROP TABLE IF EXISTS `sku_invoice`");
                        _db.execSQL("DROP TABLE IF EXISTS `stickers`");
                        _db.execSQL("DROP TABLE IF EXISTS `folders_contacts`");
                        _db.execSQL("DROP TABLE IF EXISTS `stories`");
                        // mCallbacks comes from the inherited database state and may be null when
                        // no callbacks were registered, hence the guard before each loop.
                        if (mCallbacks != null) {
                            // The size is read once and the list is indexed in order, so callbacks
                            // run in list order. A callback added to the list during the loop
                            // would not be visited.
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onDestructiveMigration(_db);
                            }
                        }
                    }

                    // Called after the tables of a brand-new file exist. It only forwards to
                    // callbacks, so any seed rows must come from a registered callback.
                    @Override
                    protected void onCreate(SupportSQLiteDatabase _db) {
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onCreate(_db);
                            }
                        }
                    }

                    // Order matters here. The handle is stored, foreign keys are switched on and
                    // change tracking is prepared before any user callback runs, so callbacks
                    // already work with an enforcing, tracked connection.
                    @Override
                    public void onOpen(SupportSQLiteDatabase _db) {
                        // Keeps the open handle in the inherited field, which later inherited
                        // calls use to reach the database.
                        mDatabase = _db;
                        _db.execSQL("PRAGMA foreign_keys = ON");
                        // Prepares table-change tracking on this connection so that writes,
                        // including those made by the callbacks below, can notify observers of the
                        // tables listed in createInvalidationTracker.
                        internalInitInvalidationTracker(_db);
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onOpen(_db);
                            }
                        }
                    }

                    // Nothing is needed before migrations run.
                    @Override
                    public void onPreMigrate(SupportSQLiteDatabase _db) {
                    }

                    // After migrations, removes any leftover full-text-search sync triggers. This
                    // schema defines no FTS tables, so the call only clears triggers that a
                    // migration may have left behind.
                    @Override
                    public void onPostMigrate(SupportSQLiteDatabase _db) {
                        DBUtil.dropFtsSyncTriggers(_db);
                    }

                    // Builds the expected description of each table and compares it with what
                    // TableInfo.read finds in the file. The first mismatch returns an invalid
                    // result naming the table, its entity class and both descriptions, and the
                    // tables after it are not checked. An invalid result makes Room refuse to
                    // continue opening the file.
                    @Override
                    protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                        // Column arguments are name, declared type, not-null flag, position in the
                        // primary key (0 when not in it), default value (none here) and origin.
                        // The map capacity matches the column count.
                        final HashMap<String, TableInfo.Column> _columnsCounters = new HashMap<String, TableInfo.Column>(3);
                        // _id is not-null with key position 0, and type has position 1. This
                        // mirrors the DDL, where only type forms the primary key.
                        _columnsCounters.put("_id", new TableInfo.Column("_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCounters.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCounters.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        // Empty foreign key and index sets mean the file must also have none of
                        // these on counters. An extra index found in the file makes the comparison
                        // fail.
                        final HashSet<TableInfo.ForeignKey> _foreignKeysCounters = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesCounters = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoCounters = new TableInfo("counters", _columnsCounters, _foreignKeysCounters, _indicesCounters);
                        // Reads the live table's columns, foreign keys and indices from the file.
                        // A missing table or an altered column will not equal the expected
                        // description.
                        final TableInfo _existingCounters = TableInfo.read(_db, "counters");
                        // Example: a file whose counters table lacks the count column yields a
                        // Found description without it. The two sides differ, and the message
                        // prints Expected and Found so the difference can be read off directly.
                        if (!_infoCounters.equals(_existingCounters)) {
                            return new RoomOpenHelper.ValidationResult(false, "counters(ru.quavinia.android.vo.Counter).\n"
                                    + " Expected:\n" + _infoCounters + "\n"
                                    + " Found:\n" + _existingCounters);
                        }
                        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(3);
                        _columnsUserInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsUserInfo.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        // value is expected nullable. A file where value was created NOT NULL
                        // fails validation here even though its rows would still read correctly.
                        _columnsUserInfo.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoUserInfo = new TableInfo("user_info", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
                        final TableInfo _existingUserInfo = TableInfo.read(_db, "user_info");
                        if (!_infoUserInfo.equals(_existingUserInfo)) {
                            return new RoomOpenHelper.ValidationResult(false, "user_info(ru.quavinia.android.vo.UserInfo).\n"
                                    + " Expected:\n" + _infoUserInfo + "\n"
                                    + " Found:\n" + _existingUserInfo);
                        }
                        // Ten columns, matching the sympathy_users DDL. login is the only key
                        // column, and only status, login and age are not-null.
                        final HashMap<String, TableInfo.Column> _columnsSympathyUsers = new HashMap<String, TableInfo.Column>(10);
                        _columnsSympathyUsers.put("avatar100", new TableInfo.Column("avatar100", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyUsers.put("avatar180", new TableInfo.Column("avatar180", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyUsers.put("avatar360", new TableInfo.Column("avatar360", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyUsers.put("avatar540", new TableInfo.Column("avatar540", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyUsers.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyUsers.put("login", new TableInfo.Column("login", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyUsers.put("age", new TableInfo.Column("age", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyUsers.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyUsers.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyUsers.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSympathyUsers = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSympathyUsers = new HashSet<TableInfo.Index>(1);
                        // The second argument is false, so the index must be non-unique in the
                        // file as well. A unique index with the same name would not match.
                        _indicesSympathyUsers.add(new TableInfo.Index("index_sympathy_users_login", false, Arrays.asList("login")));
                        final TableInfo _infoSympathyUsers = new TableInfo("sympathy_users", _columnsSympathyUsers, _foreignKeysSympathyUsers, _indicesSympathyUsers);
                        final TableInfo _existingSympathyUsers = TableInfo.read(_db, "sympathy_users");
                        if (!_infoSympathyUsers.equals(_existingSympathyUsers)) {
                            return new RoomOpenHelper.ValidationResult(false, "sympathy_users(ru.quavinia.android.vo.SympathyUser).\n"
                                    + " Expected:\n" + _infoSympathyUsers + "\n"
                                    + " Found:\n" + _existingSympathyUsers);
                        }
                        // Photos use id as the not-null key, while login stays nullable, matching
                        // the DDL.
                        final HashMap<String, TableInfo.Column> _columnsSympathyPhotos = new HashMap<String, TableInfo.Column>(7);
                        _columnsSympathyPhotos.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyPhotos.put("login", new TableInfo.Column("login", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyPhotos.put("avatar100", new TableInfo.Column("avatar100", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyPhotos.put("avatar180", new TableInfo.Column("avatar180", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyPhotos.put("avatar360", new TableInfo.Column("avatar360", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyPhotos.put("avatar540", new TableInfo.Column("avatar540", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyPhotos.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSympathyPhotos = new HashSet<TableInfo.ForeignKey>(1);
                        // Arguments are referenced table, on-delete action, on-update action,
                        // child columns and parent columns. "CASCADE" comes before "NO ACTION"
                        // because it is the delete rule in the DDL.
                        _foreignKeysSympathyPhotos.add(new TableInfo.ForeignKey("sympathy_users", "CASCADE", "NO ACTION", Arrays.asList("login"), Arrays.asList("login")));
                        final HashSet<TableInfo.Index> _indicesSympathyPhotos = new HashSet<TableInfo.Index>(1);
                        _indicesSympathyPhotos.add(new TableInfo.Index("index_sympathy_photos_login", false, Arrays.asList("login")));
                        final TableInfo _infoSympathyPhotos = new TableInfo("sympathy_photos", _columnsSympathyPhotos, _foreignKeysSympathyPhotos, _indicesSympathyPhotos);
                        final TableInfo _existingSympathyPhotos = TableInfo.read(_db, "sympathy_photos");
                        if (!_infoSympathyPhotos.equals(_existingSympathyPhotos)) {
                            return new RoomOpenHelper.ValidationResult(false, "sympathy_photos(ru.quavinia.android.vo.SympathyPhoto).\n"
                                    + " Expected:\n" + _infoSympathyPhotos + "\n"
                                    + " Found:\n" + _existingSympathyPhotos);
                        }
                        // Eighteen columns, shared in name and type with sympathy_mutual and
                        // sympathy_receive. A column change to one of these entities must be
                        // mirrored here and in its CREATE statement.
                        final HashMap<String, TableInfo.Column> _columnsSympathySent = new HashMap<String, TableInfo.Column>(18);
                        _columnsSympathySent.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("tmsCreate", new TableInfo.Column("tmsCreate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("tmsAccept", new TableInfo.Column("tmsAccept", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("tmsReject", new TableInfo.Column("tmsReject", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("tmsExpired", new TableInfo.Column("tmsExpired", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("isCanceled", new TableInfo.Column("isCanceled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("isSuper", new TableInfo.Column("isSuper", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("tmsCreateLeft", new TableInfo.Column("tmsCreateLeft", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("avatar100", new TableInfo.Column("avatar100", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("avatar180", new TableInfo.Column("avatar180", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("avatar360", new TableInfo.Column("avatar360", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("avatar540", new TableInfo.Column("avatar540", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        // login carries key position 1 and not-null true. Of the remaining
                        // seventeen columns, only age is not-null.
                        _columnsSympathySent.put("login", new TableInfo.Column("login", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("age", new TableInfo.Column("age", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathySent.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSympathySent = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSympathySent = new HashSet<TableInfo.Index>(1);
                        _indicesSympathySent.add(new TableInfo.Index("index_sympathy_sent_login", false, Arrays.asList("login")));
                        final TableInfo _infoSympathySent = new TableInfo("sympathy_sent", _columnsSympathySent, _foreignKeysSympathySent, _indicesSympathySent);
                        final TableInfo _existingSympathySent = TableInfo.read(_db, "sympathy_sent");
                        if (!_infoSympathySent.equals(_existingSympathySent)) {
                            return new RoomOpenHelper.ValidationResult(false, "sympathy_sent(ru.quavinia.android.vo.SympathySent).\n"
                                    + " Expected:\n" + _infoSympathySent + "\n"
                                    + " Found:\n" + _existingSympathySent);
                        }
                        // Same expected columns as sympathy_sent, checked separately against
                        // sympathy_mutual.
                        final HashMap<String, TableInfo.Column> _columnsSympathyMutual = new HashMap<String, TableInfo.Column>(18);
                        _columnsSympathyMutual.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("tmsCreate", new TableInfo.Column("tmsCreate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("tmsAccept", new TableInfo.Column("tmsAccept", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("tmsReject", new TableInfo.Column("tmsReject", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("tmsExpired", new TableInfo.Column("tmsExpired", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("isCanceled", new TableInfo.Column("isCanceled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("isSuper", new TableInfo.Column("isSuper", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("tmsCreateLeft", new TableInfo.Column("tmsCreateLeft", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("avatar100", new TableInfo.Column("avatar100", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("avatar180", new TableInfo.Column("avatar180", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("avatar360", new TableInfo.Column("avatar360", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("avatar540", new TableInfo.Column("avatar540", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("login", new TableInfo.Column("login", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("age", new TableInfo.Column("age", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyMutual.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSympathyMutual = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSympathyMutual = new HashSet<TableInfo.Index>(1);
                        // Only the index name differs from the other two tables with the shared
                        // column list, so a copied block must have its name adjusted.
                        _indicesSympathyMutual.add(new TableInfo.Index("index_sympathy_mutual_login", false, Arrays.asList("login")));
                        final TableInfo _infoSympathyMutual = new TableInfo("sympathy_mutual", _columnsSympathyMutual, _foreignKeysSympathyMutual, _indicesSympathyMutual);
                        final TableInfo _existingSympathyMutual = TableInfo.read(_db, "sympathy_mutual");
                        if (!_infoSympathyMutual.equals(_existingSympathyMutual)) {
                            return new RoomOpenHelper.ValidationResult(false, "sympathy_mutual(ru.quavinia.android.vo.SympathyMutual).\n"
                                    + " Expected:\n" + _infoSympathyMutual + "\n"
                                    + " Found:\n" + _existingSympathyMutual);
                        }
                        // Expected layout of sympathy_receive, identical in columns to the two
                        // tables before it.
                        final HashMap<String, TableInfo.Column> _columnsSympathyReceive = new HashMap<String, TableInfo.Column>(18);
                        _columnsSympathyReceive.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("tmsCreate", new TableInfo.Column("tmsCreate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("tmsAccept", new TableInfo.Column("tmsAccept", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("tmsReject", new TableInfo.Column("tmsReject", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("tmsExpired", new TableInfo.Column("tmsExpired", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("isCanceled", new TableInfo.Column("isCanceled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("isSuper", new TableInfo.Column("isSuper", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("tmsCreateLeft", new TableInfo.Column("tmsCreateLeft", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("avatar100", new TableInfo.Column("avatar100", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("avatar180", new TableInfo.Column("avatar180", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("avatar360", new TableInfo.Column("avatar360", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("avatar540", new TableInfo.Column("avatar540", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("login", new TableInfo.Column("login", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("age", new TableInfo.Column("age", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSympathyReceive.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSympathyReceive = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSympathyReceive = new HashSet<TableInfo.Index>(1);
                        _indicesSympathyReceive.add(new TableInfo.Index("index_sympathy_receive_login", false, Arrays.asList("login")));
                        final TableInfo _infoSympathyReceive = new TableInfo("sympathy_receive", _columnsSympathyReceive, _foreignKeysSympathyReceive, _indicesSympathyReceive);
                        final TableInfo _existingSympathyReceive = TableInfo.read(_db, "sympathy_receive");
                        if (!_infoSympathyReceive.equals(_existingSympathyReceive)) {
                            return new RoomOpenHelper.ValidationResult(false, "sympathy_receive(ru.quavinia.android.vo.SympathyReceive).\n"
                                    + " Expected:\n" + _infoSympathyReceive + "\n"
                                    + " Found:\n" + _existingSympathyReceive);
                        }
                        // pages expects name as its only key and three nullable text columns.
                        final HashMap<String, TableInfo.Column> _columnsPages = new HashMap<String, TableInfo.Column>(4);
                        _columnsPages.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPages.put("before", new TableInfo.Column("before", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPages.put("after", new TableInfo.Column("after", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPages.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysPages = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesPages = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoPages = new TableInfo("pages", _columnsPages, _foreignKeysPages, _indicesPages);
                        final TableInfo _existingPages = TableInfo.read(_db, "pages");
                        if (!_infoPages.equals(_existingPages)) {
                            return new RoomOpenHelper.ValidationResult(false, "pages(ru.quavinia.android.vo.Page).\n"
                                    + " Expected:\n" + _infoPages + "\n"
                                    + " Found:\n" + _existingPages);
                        }
                        // countries: id is the not-null key and is_top is not-null, while name and
                        // sort may be NULL.
                        final HashMap<String, TableInfo.Column> _columnsCountries = new HashMap<String, TableInfo.Column>(4);
                        _columnsCountries.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCountries.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCountries.put("is_top", new TableInfo.Column("is_top", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCountries.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysCountries = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesCountries = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoCountries = new TableInfo("countries", _columnsCountries, _foreignKeysCountries, _indicesCountries);
                        final TableInfo _existingCountries = TableInfo.read(_db, "countries");
                        if (!_infoCountries.equals(_existingCountries)) {
                            return new RoomOpenHelper.ValidationResult(false, "countries(ru.quavinia.android.vo.Country).\n"
                                    + " Expected:\n" + _infoCountries + "\n"
                                    + " Found:\n" + _existingCountries);
                        }
                        // Five columns. country_id is nullable and no foreign key is expected, so
                        // adding one to the DDL would also need a matching entry here.
                        final HashMap<String, TableInfo.Column> _columnsRegions = new HashMap<String, TableInfo.Column>(5);
                        _columnsRegions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsRegions.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsRegions.put("country_id", new TableInfo.Column("country_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsRegions.put("is_top", new TableInfo.Column("is_top", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsRegions.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysRegions = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesRegions = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoRegions = new TableInfo("regions", _columnsRegions, _foreignKeysRegions, _indicesRegions);
                        final TableInfo _existingRegions = TableInfo.read(_db, "regions");
                        if (!_infoRegions.equals(_existingRegions)) {
                            return new RoomOpenHelper.ValidationResult(false, "regions(ru.quavinia.android.vo.Region).\n"
                                    + " Expected:\n" + _infoRegions + "\n"
                                    + " Found:\n" + _existingRegions);
                        }
                        // cities mirrors regions, with region_id in place of country_id.
                        final HashMap<String, TableInfo.Column> _columnsCities = new HashMap<String, TableInfo.Column>(5);
                        _columnsCities.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCities.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCities.put("region_id", new TableInfo.Column("region_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCities.put("is_top", new TableInfo.Column("is_top", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCities.put("sort", new TableInfo.Column("sort", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysCities = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesCities = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoCities = new TableInfo("cities", _columnsCities, _foreignKeysCities, _indicesCities);
                        final TableInfo _existingCities = TableInfo.read(_db, "cities");
                        if (!_infoCities.equals(_existingCities)) {
                            return new RoomOpenHelper.ValidationResult(false, "cities(ru.quavinia.android.vo.City).\n"
                                    + " Expected:\n" + _infoCities + "\n"
                                    + " Found:\n" + _existingCities);
                        }
                        final HashMap<String, TableInfo.Column> _columnsCurrentBonus = new HashMap<String, TableInfo.Column>(7);
                        // The key column is expected with not-null false, matching the DDL that
                        // declares id without NOT NULL. Setting true here alone would fail on
                        // every existing file.
                        _columnsCurrentBonus.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCurrentBonus.put("bonus_id", new TableInfo.Column("bonus_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCurrentBonus.put("coef", new TableInfo.Column("coef", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCurrentBonus.put("expire", new TableInfo.Column("expire", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCurrentBonus.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCurrentBonus.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsCurrentBonus.put("is_personal", new TableInfo.Column("is_personal", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentBonus = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesCurrentBonus = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoCurrentBonus = new TableInfo("current_bonus", _columnsCurrentBonus, _foreignKeysCurrentBonus, _indicesCurrentBonus);
                        final TableInfo _existingCurrentBonus = TableInfo.read(_db, "current_bonus");
                        if (!_infoCurrentBonus.equals(_existingCurrentBonus)) {
                            return new RoomOpenHelper.ValidationResult(false, "current_bonus(ru.quavinia.android.vo.Bonus).\n"
                                    + " Expected:\n" + _infoCurrentBonus + "\n"
                                    + " Found:\n" + _existingCurrentBonus);
                        }
                        // pay_cash_variants expects thing_name as the not-null key. price_rub is
                        // expected as TEXT, unlike the other price columns.
                        final HashMap<String, TableInfo.Column> _columnsPayCashVariants = new HashMap<String, TableInfo.Column>(7);
                        _columnsPayCashVariants.put("thing_name", new TableInfo.Column("thing_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPayCashVariants.put("price", new TableInfo.Column("price", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPayCashVariants.put("thing_description", new TableInfo.Column("thing_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPayCashVariants.put("price_rub", new TableInfo.Column("price_rub", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPayCashVariants.put("price_bonus", new TableInfo.Column("price_bonus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPayCashVariants.put("bonus", new TableInfo.Column("bonus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPayCashVariants.put("expire", new TableInfo.Column("expire", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysPayCashVariants = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesPayCashVariants = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoPayCashVariants = new TableInfo("pay_cash_variants", _columnsPayCashVariants, _foreignKeysPayCashVariants, _indicesPayCashVariants);
                        final TableInfo _existingPayCashVariants = TableInfo.read(_db, "pay_cash_variants");
                        if (!_infoPayCashVariants.equals(_existingPayCashVariants)) {
                            return new RoomOpenHelper.ValidationResult(false, "pay_cash_variants(ru.quavinia.android.vo.PayCash.Variant).\n"
                                    + " Expected:\n" + _infoPayCashVariants + "\n"
                                    + " Found:\n" + _existingPayCashVariants);
                        }
                        // Three columns keyed by page_url, and both other columns are nullable.
                        final HashMap<String, TableInfo.Column> _columnsPaymentMethods = new HashMap<String, TableInfo.Column>(3);
                        _columnsPaymentMethods.put("page_url", new TableInfo.Column("page_url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPaymentMethods.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPaymentMethods.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysPaymentMethods = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesPaymentMethods = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoPaymentMethods = new TableInfo("payment_methods", _columnsPaymentMethods, _foreignKeysPaymentMethods, _indicesPaymentMethods);
                        final TableInfo _existingPaymentMethods = TableInfo.read(_db, "payment_methods");
                        if (!_infoPaymentMethods.equals(_existingPaymentMethods)) {
                            return new RoomOpenHelper.ValidationResult(false, "payment_methods(ru.quavinia.android.vo.PaymentMethod).\n"
                                    + " Expected:\n" + _infoPaymentMethods + "\n"
                                    + " Found:\n" + _existingPaymentMethods);
                        }
                        final HashMap<String, TableInfo.Column> _columnsPhotoGallery = new HashMap<String, TableInfo.Column>(4);
                        // item_id has key position 1 but not-null false, again following a DDL
                        // without NOT NULL on the key.
                        _columnsPhotoGallery.put("item_id", new TableInfo.Column("item_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPhotoGallery.put("login", new TableInfo.Column("login", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPhotoGallery.put("avatar_100", new TableInfo.Column("avatar_100", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPhotoGallery.put("avatar_180", new TableInfo.Column("avatar_180", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysPhotoGallery = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesPhotoGallery = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoPhotoGallery = new TableInfo("photo_gallery", _columnsPhotoGallery, _foreignKeysPhotoGallery, _indicesPhotoGallery);
                        final TableInfo _existingPhotoGallery = TableInfo.read(_db, "photo_gallery");
                        if (!_infoPhotoGallery.equals(_existingPhotoGallery)) {
                            return new RoomOpenHelper.ValidationResult(false, "photo_gallery(ru.quavinia.android.vo.GlobalGallery.PhotoGallery).\n"
                                    + " Expected:\n" + _infoPhotoGallery + "\n"
                                    + " Found:\n" + _existingPhotoGallery);
                        }
                        // Thirteen expected columns. Only login and deleted_allow_mail are
                        // not-null.
                        final HashMap<String, TableInfo.Column> _columnsContacts = new HashMap<String, TableInfo.Column>(13);
                        _columnsContacts.put("login", new TableInfo.Column("login", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContacts.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContacts.put("age", new TableInfo.Column("age", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContacts.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContacts.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContacts.put("is_online", new TableInfo.Column("is_online", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContacts.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContacts.put("count_unread", new TableInfo.Column("count_unread", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContacts.put("avatar_100", new TableInfo.Column("avatar_100", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContacts.put("avatar_180", new TableInfo.Column("avatar_180", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        // deleted_allow_mail is the one not-null column besides the key. A file
                        // where it was nullable fails here.
                        _columnsContacts.put("deleted_allow_mail", new TableInfo.Column("deleted_allow_mail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContacts.put("rank", new TableInfo.Column("rank", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContacts.put("sys_name", new TableInfo.Column("sys_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysContacts = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesContacts = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoContacts = new TableInfo("contacts", _columnsContacts, _foreignKeysContacts, _indicesContacts);
                        final TableInfo _existingContacts = TableInfo.read(_db, "contacts");
                        if (!_infoContacts.equals(_existingContacts)) {
                            return new RoomOpenHelper.ValidationResult(false, "contacts(ru.quavinia.android.vo.Contact).\n"
                                    + " Expected:\n" + _infoContacts + "\n"
                                    + " Found:\n" + _existingContacts);
                        }
                        // last_messages expects contact as the not-null key and six nullable
                        // columns.
                        final HashMap<String, TableInfo.Column> _columnsLastMessages = new HashMap<String, TableInfo.Column>(7);
                        _columnsLastMessages.put("contact", new TableInfo.Column("contact", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsLastMessages.put("muid", new TableInfo.Column("muid", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsLastMessages.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsLastMessages.put("bits", new TableInfo.Column("bits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsLastMessages.put("is_read", new TableInfo.Column("is_read", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsLastMessages.put("send_tms", new TableInfo.Column("send_tms", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsLastMessages.put("is_my", new TableInfo.Column("is_my", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysLastMessages = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesLastMessages = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoLastMessages = new TableInfo("last_messages", _columnsLastMessages, _foreignKeysLastMessages, _indicesLastMessages);
                        final TableInfo _existingLastMessages = TableInfo.read(_db, "last_messages");
                        if (!_infoLastMessages.equals(_existingLastMessages)) {
                            return new RoomOpenHelper.ValidationResult(false, "last_messages(ru.quavinia.android.vo.LastMessage).\n"
                                    + " Expected:\n" + _infoLastMessages + "\n"
                                    + " Found:\n" + _existingLastMessages);
                        }
                        // contact_folders expects sys_name as its key, with a nullable name and
                        // two nullable counts.
                        final HashMap<String, TableInfo.Column> _columnsContactFolders = new HashMap<String, TableInfo.Column>(4);
                        _columnsContactFolders.put("sys_name", new TableInfo.Column("sys_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContactFolders.put("folder_name", new TableInfo.Column("folder_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContactFolders.put("count_total", new TableInfo.Column("count_total", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsContactFolders.put("count_unread", new TableInfo.Column("count_unread", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysContactFolders = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesContactFolders = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoContactFolders = new TableInfo("contact_folders", _columnsContactFolders, _foreignKeysContactFolders, _indicesContactFolders);
                        final TableInfo _existingContactFolders = TableInfo.read(_db, "contact_folders");
                        if (!_infoContactFolders.equals(_existingContactFolders)) {
                            return new RoomOpenHelper.ValidationResult(false, "contact_folders(ru.quavinia.android.vo.Folder).\n"
                                    + " Expected:\n" + _infoContactFolders + "\n"
                                    + " Found:\n" + _existingContactFolders);
                        }
                        // Nine columns, with muid as the key. The capacity equals the column
                        // count.
                        final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(9);
                        _columnsMessages.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsMessages.put("bits", new TableInfo.Column("bits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsMessages.put("tms_send", new TableInfo.Column("tms_send", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsMessages.put("tms_read", new TableInfo.Column("tms_read", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsMessages.put("tms_send_unix", new TableInfo.Column("tms_send_unix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsMessages.put("sender", new TableInfo.Column("sender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsMessages.put("receiver", new TableInfo.Column("receiver", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        // muid is the not-null key at position 1, while sender, receiver and
                        // contact stay nullable.
                        _columnsMessages.put("muid", new TableInfo.Column("muid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsMessages.put("contact", new TableInfo.Column("contact", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
                        final TableInfo _existingMessages = TableInfo.read(_db, "messages");
                        if (!_infoMessages.equals(_existingMessages)) {
                            return new RoomOpenHelper.ValidationResult(false, "messages(ru.quavinia.android.vo.Message).\n"
                                    + " Expected:\n" + _infoMessages + "\n"
                                    + " Found:\n" + _existingMessages);
                        }
                        // Thirteen guest columns keyed by login.
                        final HashMap<String, TableInfo.Column> _columnsGuests = new HashMap<String, TableInfo.Column>(13);
                        _columnsGuests.put("login", new TableInfo.Column("login", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsGuests.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsGuests.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsGuests.put("is_online", new TableInfo.Column("is_online", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsGuests.put("is_blocked", new TableInfo.Column("is_blocked", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsGuests.put("is_favorite", new TableInfo.Column("is_favorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsGuests.put("avatar_180", new TableInfo.Column("avatar_180", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsGuests.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        // last_tms is expected not-null, matching the DDL. The other non-key
                        // columns are nullable.
                        _columnsGuests.put("last_tms", new TableInfo.Column("last_tms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsGuests.put("strawberry", new TableInfo.Column("strawberry", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsGuests.put("moderated", new TableInfo.Column("moderated", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsGuests.put("age", new TableInfo.Column("age", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsGuests.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysGuests = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesGuests = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoGuests = new TableInfo("guests", _columnsGuests, _foreignKeysGuests, _indicesGuests);
                        final TableInfo _existingGuests = TableInfo.read(_db, "guests");
                        if (!_infoGuests.equals(_existingGuests)) {
                            return new RoomOpenHelper.ValidationResult(false, "guests(ru.quavinia.android.vo.Guest).\n"
                                    + " Expected:\n" + _infoGuests + "\n"
                                    + " Found:\n" + _existingGuests);
                        }
                        // sku_details expects can_purchase and sku as not-null, with sku as the
                        // key.
                        final HashMap<String, TableInfo.Column> _columnsSkuDetails = new HashMap<String, TableInfo.Column>(8);
                        _columnsSkuDetails.put("can_purchase", new TableInfo.Column("can_purchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSkuDetails.put("sku_type", new TableInfo.Column("sku_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSkuDetails.put("original_json", new TableInfo.Column("original_json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSkuDetails = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoSkuDetails = new TableInfo("sku_details", _columnsSkuDetails, _foreignKeysSkuDetails, _indicesSkuDetails);
                        final TableInfo _existingSkuDetails = TableInfo.read(_db, "sku_details");
                        if (!_infoSkuDetails.equals(_existingSkuDetails)) {
                            return new RoomOpenHelper.ValidationResult(false, "sku_details(ru.quavinia.android.vo.AugmentedSkuDetails).\n"
                                    + " Expected:\n" + _infoSkuDetails + "\n"
                                    + " Found:\n" + _existingSkuDetails);
                        }
                        // Two columns, sku as key and data nullable.
                        final HashMap<String, TableInfo.Column> _columnsPurchases = new HashMap<String, TableInfo.Column>(2);
                        _columnsPurchases.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsPurchases.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchases = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesPurchases = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoPurchases = new TableInfo("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
                        final TableInfo _existingPurchases = TableInfo.read(_db, "purchases");
                        if (!_infoPurchases.equals(_existingPurchases)) {
                            return new RoomOpenHelper.ValidationResult(false, "purchases(ru.quavinia.android.vo.CachedPurchase).\n"
                                    + " Expected:\n" + _infoPurchases + "\n"
                                    + " Found:\n" + _existingPurchases);
                        }
                        // sku_invoice expects invoice_id as a nullable integer beside the sku key.
                        final HashMap<String, TableInfo.Column> _columnsSkuInvoice = new HashMap<String, TableInfo.Column>(2);
                        _columnsSkuInvoice.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsSkuInvoice.put("invoice_id", new TableInfo.Column("invoice_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysSkuInvoice = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesSkuInvoice = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoSkuInvoice = new TableInfo("sku_invoice", _columnsSkuInvoice, _foreignKeysSkuInvoice, _indicesSkuInvoice);
                        final TableInfo _existingSkuInvoice = TableInfo.read(_db, "sku_invoice");
                        if (!_infoSkuInvoice.equals(_existingSkuInvoice)) {
                            return new RoomOpenHelper.ValidationResult(false, "sku_invoice(ru.quavinia.android.vo.SkuInvoice).\n"
                                    + " Expected:\n" + _infoSkuInvoice + "\n"
                                    + " Found:\n" + _existingSkuInvoice);
                        }
                        // stickers expects pack_name as the key and expire as a nullable integer.
                        final HashMap<String, TableInfo.Column> _columnsStickers = new HashMap<String, TableInfo.Column>(4);
                        _columnsStickers.put("pack_name", new TableInfo.Column("pack_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStickers.put("category_ico", new TableInfo.Column("category_ico", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStickers.put("stickers", new TableInfo.Column("stickers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStickers.put("expire", new TableInfo.Column("expire", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysStickers = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesStickers = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoStickers = new TableInfo("stickers", _columnsStickers, _foreignKeysStickers, _indicesStickers);
                        final TableInfo _existingStickers = TableInfo.read(_db, "stickers");
                        if (!_infoStickers.equals(_existingStickers)) {
                            return new RoomOpenHelper.ValidationResult(false, "stickers(ru.quavinia.android.vo.StickerSet).\n"
                                    + " Expected:\n" + _infoStickers + "\n"
                                    + " Found:\n" + _existingStickers);
                        }
                        // Both columns form the key, so both are not-null.
                        final HashMap<String, TableInfo.Column> _columnsFoldersContacts = new HashMap<String, TableInfo.Column>(2);
                        _columnsFoldersContacts.put("folder_sys_name", new TableInfo.Column("folder_sys_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        // Key position 2 records the column order of the composite key. Swapping
                        // the positions would not match a file created with PRIMARY
                        // KEY(folder_sys_name, contact_login).
                        _columnsFoldersContacts.put("contact_login", new TableInfo.Column("contact_login", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysFoldersContacts = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesFoldersContacts = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoFoldersContacts = new TableInfo("folders_contacts", _columnsFoldersContacts, _foreignKeysFoldersContacts, _indicesFoldersContacts);
                        final TableInfo _existingFoldersContacts = TableInfo.read(_db, "folders_contacts");
                        if (!_infoFoldersContacts.equals(_existingFoldersContacts)) {
                            return new RoomOpenHelper.ValidationResult(false, "folders_contacts(ru.quavinia.android.vo.FoldersContacts).\n"
                                    + " Expected:\n" + _infoFoldersContacts + "\n"
                                    + " Found:\n" + _existingFoldersContacts);
                        }
                        // Twelve columns. Every one except expire is expected not-null, matching
                        // the stories DDL.
                        final HashMap<String, TableInfo.Column> _columnsStories = new HashMap<String, TableInfo.Column>(12);
                        _columnsStories.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStories.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStories.put("is_dark", new TableInfo.Column("is_dark", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStories.put("hits_count", new TableInfo.Column("hits_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStories.put("likes_count", new TableInfo.Column("likes_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStories.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStories.put("img", new TableInfo.Column("img", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStories.put("is_liked_by_my", new TableInfo.Column("is_liked_by_my", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStories.put("readed", new TableInfo.Column("readed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStories.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStories.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        _columnsStories.put("expire", new TableInfo.Column("expire", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        final HashSet<TableInfo.ForeignKey> _foreignKeysStories = new HashSet<TableInfo.ForeignKey>(0);
                        final HashSet<TableInfo.Index> _indicesStories = new HashSet<TableInfo.Index>(0);
                        final TableInfo _infoStories = new TableInfo("stories", _columnsStories, _foreignKeysStories, _indicesStories);
                        final TableInfo _existingStories = TableInfo.read(_db, "stories");
                        if (!_infoStories.equals(_existingStories)) {
                            return new RoomOpenHelper.ValidationResult(false, "stories(ru.quavinia.android.vo.Story).\n"
                                    + " Expected:\n" + _infoStories + "\n"
                                    + " Found:\n" + _existingStories);
                        }
                        // Reached only when every table matched, so the file is accepted and
                        // opening continues.
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, "688e336095696ed7aa2e03bb9e37a0a1", "3e2c57c8ab1457f20574721841574f79");
        // Builds the configuration from Room's context and file name. The callback is what makes
        // SQLite open events reach the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The actual helper comes from the factory in Room's configuration, so a custom factory
        // set on the builder is honoured here.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Deletes every row of every schema table in one transaction, then reclaims file space, while
     * leaving the schema and room_master_table in place. It must not be called on the main thread,
     * and the deletes are rolled back if any statement fails.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the database was built to allow
        // main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Devices on API 21 and later take the deferred-foreign-key path. Older devices switch
        // enforcement off entirely for the duration of the wipe.
        boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
        try {
            // Example on API 19: _supportsDeferForeignKeys is false, so enforcement is switched
            // off here, before the transaction. SQLite ignores foreign_keys changes made inside a
            // transaction, so this has to come first.
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            // All deletes share this transaction, so readers never see a half-wiped database.
            super.beginTransaction();
            // Example on API 21: enforcement stays on, and key checks are deferred until commit.
            // The order of the deletes below then cannot cause a constraint failure part way
            // through.
            if (_supportsDeferForeignKeys) {
                // SQLite switches defer_foreign_keys back off at the end of each transaction, so
                // this path needs no matching reset.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // The delete order follows the table list in createAllTables. With deferral or
            // enforcement off, parent-before-child order is not required.
            _db.execSQL("DELETE FROM `counters`");
            _db.execSQL("DELETE FROM `user_info`");
            // With enforcement on, deleting sympathy_users already cascades into sympathy_photos.
            // The next statement then clears whatever remains, including photos with a NULL login.
            _db.execSQL("DELETE FROM `sympathy_users`");
            // On the old-API path enforcement is off, so this explicit delete is what removes the
            // photos.
            _db.execSQL("DELETE FROM `sympathy_photos`");
            _db.execSQL("DELETE FROM `sympathy_sent`");
            _db.execSQL("DELETE FROM `sympathy_mutual`");
            _db.execSQL("DELETE FROM `sympathy_receive`");
            _db.execSQL("DELETE FROM `pages`");
            _db.execSQL("DELETE FROM `countries`");
            _db.execSQL("DELETE FROM `regions`");
            _db.execSQL("DELETE FROM `cities`");
            _db.execSQL("DELETE FROM `current_bonus`");
            _db.execSQL("DELETE FROM `pay_cash_variants`");
            _db.execSQL("DELETE FROM `payment_methods`");
            _db.execSQL("DELETE FROM `photo_gallery`");
            _db.execSQL("DELETE FROM `contacts`");
            _db.execSQL("DELETE FROM `last_messages`");
            _db.execSQL("DELETE FROM `contact_folders`");
            _db.execSQL("DELETE FROM `messages`");
            _db.execSQL("DELETE FROM `guests`");
            _db.execSQL("DELETE FROM `sku_details`");
            _db.execSQL("DELETE FROM `purchases`");
            _db.execSQL("DELETE FROM `sku_invoice`");
            _db.execSQL("DELETE FROM `stickers`");
            _db.execSQL("DELETE FROM `folders_contacts`");
            // stories is the last table in the list, so adding a table to the schema means adding
            // its delete here too.
            _db.execSQL("DELETE FROM `stories`");
            // Without this mark, endTransaction rolls back, and every delete above would be
            // undone.
            super.setTransactionSuccessful();
        } finally {
            // Runs even after an exception, so the transaction is always closed. If
            // setTransactionSuccessful was not reached, the deletes are rolled back.
            super.endTransaction();
            // Restores enforcement on the old-API path, so cascades work again for later writes on
            // this connection.
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. If the caller had an outer transaction open,
            // the endTransaction above only ended the nested level, so the vacuum is skipped.
            if (!_db.inTransaction()) {
                // Rebuilds the file to release the space freed by the deletes. This can take a
                // while on a large file, which is one more reason this method runs off the main
                // thread.
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Creates the tracker that notifies observers when the listed tables change. A table missing
     * from this list would never trigger refreshes for queries that read it.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No table here is a full-text-search table, so no shadow tables need mapping.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        // The schema has no views, so no view-to-table mapping is needed.
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The names must match the created table names exactly. When a table is added to
        // createAllTables, it must also be added here or its changes go unnoticed.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "counters","user_info","sympathy_users","sympathy_photos","sympathy_sent","sympathy_mutual","sympathy_receive","pages","countries","regions","cities","current_bonus","pay_cash_variants","payment_methods","photo_gallery","contacts","last_messages","contact_folders","messages","guests","sku_details","purchases","sku_invoice","stickers","folders_contacts","stories");
    }

    /**
     * Returns the BonusDao, created once under the shared monitor and then read without locking.
     */
    @Override
    public BonusDao getBonusDao() {
        if (bonusDao != null) {
            return bonusDao;
        } else {
            synchronized(this) {
                if(bonusDao == null) {
                    // Passing this database lets the DAO take part in transactions begun through
                    // the inherited beginTransaction.
                    bonusDao = new BonusDao_Impl(this);
                }
                return bonusDao;
            }
        }
    }

    /**
     * Lazily creates the CitiesDao. The first caller builds it and everyone else reuses it.
     */
    @Override
    public CitiesDao getCitiesDao() {
        if (citiesDao != null) {
            return citiesDao;
        } else {
            synchronized(this) {
                if(citiesDao == null) {
                    citiesDao = new CitiesDao_Impl(this);
                }
                return citiesDao;
            }
        }
    }

    /**
     * Returns the ContactFoldersDao using the same double-checked locking as every other getter
     * here.
     */
    @Override
    public ContactFoldersDao getContactFoldersDao() {
        if (contactFoldersDao != null) {
            return contactFoldersDao;
        } else {
            synchronized(this) {
                if(contactFoldersDao == null) {
                    contactFoldersDao = new ContactFoldersDao_Impl(this);
                }
                return contactFoldersDao;
            }
        }
    }

    /**
     * Returns the ContactsDao. A caller racing the first creation either waits on the monitor or
     * sees the finished object, never a half-built one.
     */
    @Override
    public ContactsDao getContactsDao() {
        if (contactsDao != null) {
            return contactsDao;
        } else {
            synchronized(this) {
                if(contactsDao == null) {
                    contactsDao = new ContactsDao_Impl(this);
                }
                return contactsDao;
            }
        }
    }

    /**
     * Lazily creates the CounterDao on first request.
     */
    @Override
    public CounterDao getCounterDao() {
        if (counterDao != null) {
            return counterDao;
        } else {
            synchronized(this) {
                if(counterDao == null) {
                    // Assignment happens only after the constructor returns, so a failed
                    // construction leaves the field null for a later retry.
                    counterDao = new CounterDao_Impl(this);
                }
                return counterDao;
            }
        }
    }

    /**
     * Returns the single CountriesDao for this database instance.
     */
    @Override
    public CountriesDao getCountriesDao() {
        if (countriesDao != null) {
            return countriesDao;
        } else {
            synchronized(this) {
                if(countriesDao == null) {
                    countriesDao = new CountriesDao_Impl(this);
                }
                return countriesDao;
            }
        }
    }

    /**
     * Lazily builds the GlobalGalleryDao, used once created by every later caller.
     */
    @Override
    public GlobalGalleryDao getGlobalGalleryDao() {
        if (globalGalleryDao != null) {
            return globalGalleryDao;
        } else {
            synchronized(this) {
                if(globalGalleryDao == null) {
                    globalGalleryDao = new GlobalGalleryDao_Impl(this);
                }
                return globalGalleryDao;
            }
        }
    }

    /**
     * Returns the GuestsDao, built the first time it is asked for.
     */
    @Override
    public GuestsDao getGuestsDao() {
        if (guestsDao != null) {
            return guestsDao;
        } else {
            synchronized(this) {
                if(guestsDao == null) {
                    guestsDao = new GuestsDao_Impl(this);
                }
                return guestsDao;
            }
        }
    }

    /**
     * Returns the InvoiceDao, created at most once for this database instance.
     */
    @Override
    public InvoiceDao getInvoiceDao() {
        if (invoiceDao != null) {
            return invoiceDao;
        } else {
            synchronized(this) {
                if(invoiceDao == null) {
                    invoiceDao = new InvoiceDao_Impl(this);
                }
                return invoiceDao;
            }
        }
    }

    /**
     * Lazily creates the MessagesDao under this database's monitor.
     */
    @Override
    public MessagesDao getMessagesDao() {
        if (messagesDao != null) {
            return messagesDao;
        } else {
            synchronized(this) {
                if(messagesDao == null) {
                    // Both getters for messages-related DAOs, like all the others, share this one
                    // monitor, so their first constructions never run at the same time.
                    messagesDao = new MessagesDao_Impl(this);
                }
                return messagesDao;
            }
        }
    }

    /**
     * Returns the PagesDao, created on first use and then returned without locking.
     */
    @Override
    public PagesDao getPagesDao() {
        if (pagesDao != null) {
            return pagesDao;
        } else {
            synchronized(this) {
                if(pagesDao == null) {
                    pagesDao = new PagesDao_Impl(this);
                }
                return pagesDao;
            }
        }
    }
    
}
