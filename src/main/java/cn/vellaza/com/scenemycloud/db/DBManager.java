/*
 * Process-wide SQLite helper for the scenemycloud.db file at schema version 1, with two tables
 * keyed by a text id. DaoSession hands out one Dao per table, and each Dao deletes rows through
 * the enclosing helper's writable database.
 */
package cn.vellaza.com.scenemycloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {
    private static DBManager instance;
    private final DaoSession daoSession = new DaoSession();

    private DBManager(Context context) {
        // Stores the application context so the singleton does not hold on to an Activity.
        super(context.getApplicationContext(), "scenemycloud.db", null, 1);
    }

    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE friends (id TEXT PRIMARY KEY, name TEXT, portrait TEXT)");
        // The table name is double-quoted so SQLite reads groups as an identifier; the groups Dao
        // passes the same quoted name into delete.
        db.execSQL("CREATE TABLE \"groups\" (id TEXT PRIMARY KEY, name TEXT, portrait TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public class DaoSession {
        private final Dao friendDao = new Dao("friends");
        private final Dao groupsDao = new Dao("\"groups\"");

        public Dao getFriendDao() {
            return friendDao;
        }

        public Dao getGroupsDao() {
            return groupsDao;
        }
    }

    public class Dao {
        private final String table;

        Dao(String table) {
            this.table = table;
        }

        public void deleteAll() {
            getWritableDatabase().delete(table, null, null);
        }
    }
}
