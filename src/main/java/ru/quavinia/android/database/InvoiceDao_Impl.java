/*
 * Stores and looks up pairs of a sku string and an optional numeric invoice id in the sku_invoice
 * table through Room. The constructor builds one insertion adapter, and insert reuses it. getBySku
 * builds a fresh pooled query on each call and maps at most one row back into a SkuInvoice. Both
 * methods block on the calling thread against the shared RoomDatabase.
 */
package ru.quavinia.android.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ru.quavinia.android.vo.SkuInvoice;

public final class InvoiceDao_Impl implements InvoiceDao {
    private final RoomDatabase database;
    /**
     * Built once per DAO and reused by every insert. bind must fill the placeholders in the same
     * order as the column list in createQuery.
     */
    private final EntityInsertionAdapter<SkuInvoice> skuInvoiceInsertionAdapter;

    public InvoiceDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.skuInvoiceInsertionAdapter = new EntityInsertionAdapter<SkuInvoice>(roomDatabase) {

            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes with an existing unique or primary key is
                // deleted and the new one written, so a conflicting insert replaces instead of
                // failing.
                return "INSERT OR REPLACE INTO `sku_invoice` (`sku`,`invoice_id`) VALUES (?,?)";
            }

            // Placeholder 1 takes sku and placeholder 2 takes invoice_id. A null field binds SQL
            // NULL explicitly, because bindString and bindLong need a value.
            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement supportSQLiteStatement, SkuInvoice skuInvoice) {
                if (skuInvoice.getSku() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, skuInvoice.getSku());
                }
                if (skuInvoice.getInvoiceId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, skuInvoice.getInvoiceId().longValue());
                }
            }
        };
    }

    @Override // ru.quavinia.android.database.InvoiceDao
    public void insert(SkuInvoice skuInvoice) {
        // The insert runs in its own transaction. endTransaction in finally commits only if
        // setTransactionSuccessful was reached, so an exception rolls the insert back.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.skuInvoiceInsertionAdapter.insert(skuInvoice);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // ru.quavinia.android.database.InvoiceDao
    public SkuInvoice getBySku(String str) {
        // The query comes from a pool with one argument slot, and it must be released in finally
        // so the pool gets it back.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM sku_invoice WHERE sku = ?", 1);
        // A null sku binds NULL, and sku = NULL is never true in SQL, so the lookup then returns
        // null.
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        SkuInvoice skuInvoice = null;
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int skuIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sku");
            int invoiceIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "invoice_id");
            // Only the first matching row is used, and with no rows the method returns null.
            // invoice_id is checked with isNull first because getLong reads NULL as 0.
            if (cursor.moveToFirst()) {
                skuInvoice = new SkuInvoice(cursor.getString(skuIndex), cursor.isNull(invoiceIdIndex) ? null : Long.valueOf(cursor.getLong(invoiceIdIndex)));
            }
            return skuInvoice;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
