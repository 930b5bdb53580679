/*
 * SQLite helper over "purchases.db", version 1, whose table is created on first open.
 */
package core.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps a row per purchased SKU in the purchases table.
 */
public class PurchaseRecorder extends SQLiteOpenHelper {

    public PurchaseRecorder(Context context) {
        super(context, "purchases.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // time holds System.currentTimeMillis, in milliseconds since the epoch.
        db.execSQL("CREATE TABLE purchases (_id INTEGER PRIMARY KEY AUTOINCREMENT, sku TEXT NOT NULL, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void recordPurchase(String sku) {
        ContentValues values = new ContentValues();
        values.put("sku", sku);
        values.put("time", System.currentTimeMillis());
        // Each call opens the database, inserts one row and closes the helper, so nothing stays
        // open between records; a duplicate SKU adds another row.
        getWritableDatabase().insert("purchases", null, values);
        close();
    }
}
