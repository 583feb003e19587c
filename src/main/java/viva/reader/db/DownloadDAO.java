/*
 * Maps Download objects, each with its MagazineItem, to and from rows of the magazine table in
 * SqlLiteUtil's magazine database, matched by the magazine id column. values() and query() mirror
 * each other column for column, so every stored field survives a write and read-back. Table name
 * and database are fetched anew on each call. Two imports fill the table from elsewhere: rows of a
 * visitor's own table, and finished downloads from a 4.x database, and neither overwrites a
 * download the user already has.
 */
package viva.reader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import viva.reader.download.Download;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.store.VivaDBContract.VivaMagazine;

/**
 * 杂志下载记录: the current user's downloads, one row per magazine id in the user's table
 * (SqlLiteUtil.MAG_TABLE_NAME).
 */
public class DownloadDAO {
    /**
     * Selection used with the magazine id as its one bound argument.
     */
    private static final String WHERE_ID = VivaMagazine.ID + " =?";

    /**
     * Asks SqlLiteUtil on every call instead of caching, so each operation uses whatever database
     * it hands out at that moment.
     */
    private SQLiteDatabase db() {
        return SqlLiteUtil.instance().getMagDB();
    }

    /**
     * Stores the download, replacing an earlier one of the same magazine.
     */
    public void addDownload(Download download) {
        // On a conflicting row SQLite deletes the old one and inserts this one, so every column
        // comes from this download and none is kept from the earlier row.
        db().insertWithOnConflict(SqlLiteUtil.MAG_TABLE_NAME, null, values(download), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void postUpdateDownload(Download download) {
        // Writes all columns, not only changed ones; if no row has this id, nothing is written and
        // no row is added.
        db().update(SqlLiteUtil.MAG_TABLE_NAME, values(download), WHERE_ID, new String[]{download.getMagItem().getId()});
    }

    public void deleteDownload(Download download) {
        db().delete(SqlLiteUtil.MAG_TABLE_NAME, WHERE_ID, new String[]{download.getMagItem().getId()});
    }

    /**
     * The download of magazine id, or null when it was never started.
     */
    public Download getDownload(String id) {
        // If several rows shared an id, the first one the cursor returns is used.
        List<Download> list = query(WHERE_ID, new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Download> getAllDownload() {
        // Null selection and null order: every row, in whatever order SQLite returns them.
        return query(null, null);
    }

    /**
     * Copies the downloads made as visitor visitorId into the current user's table. True when
     * done, also when the visitor had none.
     */
    public boolean copyDownloadListFromAnonymity(String visitorId) {
        // The id ends up in the SQL text as part of a table name, which cannot be a bound
        // argument, so only a non-empty, digits-only id is accepted; otherwise false and nothing
        // is copied.
        if (TextUtils.isEmpty(visitorId) || !TextUtils.isDigitsOnly(visitorId)) {
            return false;
        }
        // For example, visitor id 123 gives the table viva_mag_123.
        String from = "viva_mag_" + visitorId;
        // When the current table already is the visitor's table, there is nothing to copy, and
        // this still counts as done.
        if (from.equals(SqlLiteUtil.MAG_TABLE_NAME)) {
            return true;
        }
        try {
            SQLiteDatabase db = db();
            // Checks sqlite_master for the table first, since selecting from a missing table would
            // fail.
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{from});
            boolean exists;
            try {
                // moveToFirst is true only if a row came back; the cursor is closed before the
                // next SQL statement runs.
                exists = cursor.moveToFirst();
            } finally {
                cursor.close();
            }
            if (exists) {
                // INSERT OR IGNORE leaves rows that clash with ones the user already has
                // untouched. SELECT * relies on both tables having the same columns in the same
                // order.
                db.execSQL("INSERT OR IGNORE INTO " + SqlLiteUtil.MAG_TABLE_NAME + " SELECT * FROM " + from);
            }
            // True also when the visitor table does not exist.
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Takes over the finished downloads of the 4.x database at dbPath (table tb_download: vmagid,
     * caption, brandname, img and the folder path).
     */
    public void copyDownloadListFrom4X(String dbPath) {
        SqlLiteUtil util = SqlLiteUtil.instance();
        SQLiteDatabase old = util.getDBFrom4X(dbPath);
        // A database that cannot be opened ends the import silently.
        if (old == null) {
            return;
        }
        try {
            Cursor cursor = old.rawQuery("SELECT * FROM tb_download", null);
            try {
                while (cursor.moveToNext()) {
                    MagazineItem item = new MagazineItem();
                    item.setId(cursor.getString(cursor.getColumnIndex("vmagid")));
                    item.setCatpion(cursor.getString(cursor.getColumnIndex("caption")));
                    item.setBrandname(cursor.getString(cursor.getColumnIndex("brandname")));
                    item.setImg(cursor.getString(cursor.getColumnIndex("img")));
                    Download download = new Download(item);
                    // The file location comes from the old path column, and the magazine fields
                    // from vmagid, caption, brandname and img.
                    download.setDestMagUri(cursor.getString(cursor.getColumnIndex("path")));
                    // Every imported row is marked done; other Download fields keep what the
                    // constructor gives them.
                    download.setStatus(Download.STATUS_DONE);
                    // One lookup per row: a download the user already has for this id wins over
                    // the 4.x row.
                    if (getDownload(item.getId()) == null) {
                        addDownload(download);
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The old database is closed on every path, including after an error.
            util.closeDB(old);
        }
    }

    /**
     * Builds one Download per row in cursor order; the null column list selects all columns, so
     * the reads below find every name.
     */
    private List<Download> query(String selection, String[] args) {
        List<Download> list = new ArrayList<Download>();
        Cursor cursor = db().query(SqlLiteUtil.MAG_TABLE_NAME, null, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                MagazineItem item = new MagazineItem();
                item.setId(string(cursor, VivaMagazine.ID));
                item.setCatpion(string(cursor, VivaMagazine.CAPTION));
                // Integer columns are read as long and cast to int; MAG_TIME and the sizes and
                // times stay long.
                item.setBrandid((int) number(cursor, VivaMagazine.BRAND_ID));
                item.setBrandname(string(cursor, VivaMagazine.BRAND_NAME));
                item.setNodename(string(cursor, VivaMagazine.NODE_NAME));
                item.setImg(string(cursor, VivaMagazine.IMG_URL));
                item.setUrl(string(cursor, VivaMagazine.FILE_URL));
                item.setType((int) number(cursor, VivaMagazine.TYPE));
                item.setVmagtype((int) number(cursor, VivaMagazine.VMAG_TYPE));
                item.setTime(number(cursor, VivaMagazine.MAG_TIME));
                Download download = new Download(item);
                download.setStatus((int) number(cursor, VivaMagazine.DOWNLOAD_STATUS));
                download.setFilesize(number(cursor, VivaMagazine.FILE_SIZE));
                download.setDownloadSize(number(cursor, VivaMagazine.DOWNLOAD_SIZE));
                download.setLastReadTime(number(cursor, VivaMagazine.LASDREAD_TIME));
                download.setFinishTime(number(cursor, VivaMagazine.FINISH_TIME));
                download.setGroupName(string(cursor, VivaMagazine.GROUP_NAME));
                download.setDestMagUri(string(cursor, VivaMagazine.FILE_URI));
                download.setDownType((int) number(cursor, VivaMagazine.DOWNLOAD_TYPE));
                list.add(download);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The column index is looked up again for every row and column.
     */
    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    private static long number(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    /**
     * Writes the same 18 columns query reads, so a new column has to be added in both places to
     * survive a round trip.
     */
    private static ContentValues values(Download download) {
        MagazineItem item = download.getMagItem();
        ContentValues values = new ContentValues();
        values.put(VivaMagazine.ID, item.getId());
        values.put(VivaMagazine.CAPTION, item.getCatpion());
        values.put(VivaMagazine.BRAND_ID, item.getBrandid());
        values.put(VivaMagazine.BRAND_NAME, item.getBrandname());
        values.put(VivaMagazine.NODE_NAME, item.getNodename());
        values.put(VivaMagazine.IMG_URL, item.getImg());
        values.put(VivaMagazine.FILE_URL, item.getUrl());
        values.put(VivaMagazine.TYPE, item.getType());
        values.put(VivaMagazine.VMAG_TYPE, item.getVmagtype());
        values.put(VivaMagazine.MAG_TIME, item.getTime());
        values.put(VivaMagazine.DOWNLOAD_STATUS, download.getStatus());
        values.put(VivaMagazine.FILE_SIZE, download.getFilesize());
        values.put(VivaMagazine.DOWNLOAD_SIZE, download.getDownloadSize());
        values.put(VivaMagazine.LASDREAD_TIME, download.getLastReadTime());
        values.put(VivaMagazine.FINISH_TIME, download.getFinishTime());
        values.put(VivaMagazine.GROUP_NAME, download.getGroupName());
        values.put(VivaMagazine.FILE_URI, download.getDestMagUri());
        values.put(VivaMagazine.DOWNLOAD_TYPE, download.getDownType());
        return values;
    }
}
