/*
 * Process-wide SQLite helper for the database holding the road_history table. init must run once
 * before getInstance, and the DAOs reach the database through getInstance.
 */
package com.velvarel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String TABLE_ROAD_HISTORY = "road_history";

    private static final String DB_NAME = "zousa.db";
    private static final int DB_VERSION = 1;

    private static DBHelper instance;

    /**
     * Only the first call creates the helper. Later calls keep the existing instance and ignore
     * their context.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
    }

    public static DBHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("DBHelper not init!");
        }
        return instance;
    }

    /**
     * Does not open the file yet. The database is opened or created on the first readable or
     * writable request.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    /**
     * Runs only when the database file does not exist yet. An existing install never sees schema
     * edits here unless DB_VERSION is raised.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE road_history("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT, from_addr TEXT, to_addr TEXT, car_type TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
