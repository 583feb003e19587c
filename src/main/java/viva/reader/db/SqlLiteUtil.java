/*
 * Keeps one SQLiteOpenHelper over viva_mag.db behind a lazily made singleton and hands out that
 * file's writable database. The current user's magazine table is named by the static
 * MAG_TABLE_NAME. createTableMag rewrites that name, and each getMagDB call issues CREATE TABLE IF
 * NOT EXISTS for it from MAG_COLUMNS, so callers need no separate create step. upgradeData walks
 * every viva_mag_ table and adds the MAG_COLUMNS entries it lacks. The 4.x helpers open and close
 * a separate database file by path.
 */
package viva.reader.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import viva.reader.app.VivaApplication;
import viva.reader.store.VivaDBContract.VivaMagazine;

/**
 * The magazine download database: one table per user, named MAG_TABLE_NAME ("viva_mag_" and the
 * login id), switched whenever the login changes. Also opens the 4.x database for the one-time
 * copies.
 */
public class SqlLiteUtil {
    private static final String DB_NAME = "viva_mag.db";
    /**
     * Left at 1, so the helper's onUpgrade is never reached by a version change; column changes go
     * through upgradeData instead.
     */
    private static final int VERSION = 1;
    /**
     * Column and type of every column of a magazine table, in table order.
     */
    private static final String[][] MAG_COLUMNS = {
            {VivaMagazine.ID, "VARCHAR(20) PRIMARY KEY"}, {VivaMagazine.CAPTION, "text"},
            {VivaMagazine.BRAND_ID, "INTEGER"}, {VivaMagazine.BRAND_NAME, "text"}, {VivaMagazine.NODE_NAME, "text"},
            {VivaMagazine.IMG_URL, "text"}, {VivaMagazine.FILE_URL, "text"}, {VivaMagazine.TYPE, "INTEGER"},
            {VivaMagazine.VMAG_TYPE, "INTEGER"}, {VivaMagazine.MAG_TIME, "LONG"},
            {VivaMagazine.DOWNLOAD_STATUS, "INTEGER"}, {VivaMagazine.FILE_SIZE, "LONG"},
            {VivaMagazine.DOWNLOAD_SIZE, "LONG"}, {VivaMagazine.LASDREAD_TIME, "LONG"},
            {VivaMagazine.FINISH_TIME, "LONG"}, {VivaMagazine.GROUP_NAME, "text"},
            {VivaMagazine.FILE_URI, "text"}, {VivaMagazine.DOWNLOAD_TYPE, "INTEGER"}};

    /**
     * Shared by every caller and changed only by createTableMag; until then it names the table of
     * user id 0.
     */
    public static String MAG_TABLE_NAME = "viva_mag_0";

    private static SqlLiteUtil sInstance;
    private final SQLiteOpenHelper mHelper;

    private SqlLiteUtil(Context context) {
        // Both callbacks are empty: the helper only opens the file, and tables come from getMagDB
        // and upgradeData.
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized so two first callers cannot build two helpers over the same file; the
     * application context is used, so no activity is held.
     */
    public static synchronized SqlLiteUtil instance() {
        if (sInstance == null) {
            sInstance = new SqlLiteUtil(VivaApplication.getAppContext());
        }
        return sInstance;
    }

    /**
     * The magazine database, with the current user's table created if it is missing.
     */
    synchronized SQLiteDatabase getMagDB() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // For uid 7 this builds CREATE TABLE IF NOT EXISTS viva_mag_7 (VivaMagazine.ID VARCHAR(20)
        // PRIMARY KEY, VivaMagazine.CAPTION text, ...), one name and type pair per MAG_COLUMNS
        // row, with a comma before every pair but the first.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(MAG_TABLE_NAME).append(" (");
        for (int i = 0; i < MAG_COLUMNS.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(MAG_COLUMNS[i][0]).append(' ').append(MAG_COLUMNS[i][1]);
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    /**
     * Makes uid's table the current one (建立和用户关联的杂志表).
     */
    public void createTableMag(Context context, int uid) {
        // The table name is swapped before getMagDB runs, so the table that call creates, and the
        // table every later caller uses, belongs to uid.
        MAG_TABLE_NAME = "viva_mag_" + uid;
        getMagDB();
    }

    /**
     * Brings every user's table to the current columns, adding the ones an older version lacked.
     */
    public synchronized void upgradeData() {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        List<String> tables = new ArrayList<String>();
        // Table names are read into a list and the cursor is closed before any ALTER TABLE runs on
        // the same database.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE ?",
                new String[]{"viva_mag_%"});
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String table : tables) {
            Set<String> existing = new HashSet<String>();
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                cursor.close();
            }
            // Starts at 1 to skip the ID column: SQLite's ADD COLUMN cannot add a PRIMARY KEY
            // column, and every table made by getMagDB already has it.
            for (int i = 1; i < MAG_COLUMNS.length; i++) {
                if (!existing.contains(MAG_COLUMNS[i][0])) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + MAG_COLUMNS[i][0] + " " + MAG_COLUMNS[i][1]);
                }
            }
        }
    }

    /**
     * Opens the 4.x database at path read-only; null when there is none.
     */
    public SQLiteDatabase getDBFrom4X(String path) {
        // A null or absent path gives null without opening anything, and a file SQLite cannot open
        // also gives null.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            return null;
        }
    }

    public void closeDB(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
