/*
 * Exposes the app's SQLite tables through a content provider under the authority
 * viva.lifetime.provider, where the first path segment of each uri names the table. query, insert,
 * update and delete each resolve the table with getTable, run their statement on the database of
 * the shared VivaSQLiteOpenHelper that onCreate stores, log the call, and notify observers of the
 * same uri when rows changed. Every switch sends all matcher codes, including no match, to one
 * branch, so routing depends on the path alone. Callers may put SHOULD_NOTIFY_UI into the values
 * of insert or update to suppress that notification; the key is removed before the row is written.
 */
package viva.reader.store;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import viva.reader.util.VivaLog;

public class VivaProvider extends ContentProvider {

	/**
	 * Maps each registered path, bare or followed by one numeric segment, to a code below;
	 * anything else yields NO_MATCH, which the switches handle exactly like a match.
	 */
	private static UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Codes come in pairs, a bare table path and its '#' form; '#' matches only a segment of
	 * digits, so viva_user/5 matches VIVA_USER_ID but viva_user/abc matches nothing.
	 */
	private static final int VIVA_USER=1;
	private static final int VIVA_USER_ID=2;
	private static final int VIVA_COLLECTION=3;
	private static final int VIVA_COLLECTION_ID=4;
	private static final int VIVA_UNCOLLECTION=5;
	private static final int VIVA_UNCOLLECTION_ID=6;
	private static final int VIVA_TOPIC=7;
	private static final int VIVA_TOPIC_ID=8;
	private static final int VIVA_HOT_ARTICLE=9;
	private static final int VIVA_HOT_ARTICLE_ID=10;
	private static final int VIVA_CONTRIBUTE=11;
	private static final int VIVA_CONTRIBUTE_ID=12;
	private static final int VIVA_MESSAGE_CENTER=13;
	private static final int VIVA_MESSAGE_CENTER_ID=14;
	private static final int VIVA_USER_SUBSCRIBE=15;
	private static final int VIVA_USER_SUBSCRIBE_ID=16;
	private static final int VIVA_USER_MAGAZINE=17;
	private static final int VIVA_USER_MAGAZINE_ID=18;
	private static final int VIVA_USER_MITER=19;
	private static final int VIVA_USER_MITER_ID=20;
	private static final int VIVA_USER_CACHE_SUBSCRIBE=17;
	private static final int VIVA_USER_CACHE_SUBSCRIBE_ID=18;
	
	private static final String TAG = "VivaProvider";
	private static final String TOKEN_NUMBER = "#";
	/**
	 * if SHOULD_NOTIFY_UI=false, database changes will not notify UI.
	 */
	public static final String SHOULD_NOTIFY_UI = "SHOULD_NOTIFY_UI";
	
	/**
	 * Static, so every provider instance shares one helper; it stays null until onCreate runs, and
	 * query, insert, update and delete all dereference it.
	 */
	private static VivaSQLiteOpenHelper mDbHelper;
	

	
	static {
		// Paths repeat the table names that VivaSQLiteOpenHelper creates; the four community
		// tables have no entry here but are still reached, because matching does not decide which
		// table is used.
		sMatcher.addURI("viva.lifetime.provider", "viva_user", VIVA_USER);
		sMatcher.addURI("viva.lifetime.provider", "viva_user/" + TOKEN_NUMBER, VIVA_USER_ID);
		sMatcher.addURI("viva.lifetime.provider", "viva_collect", VIVA_COLLECTION);
		sMatcher.addURI("viva.lifetime.provider", "viva_collect/" + TOKEN_NUMBER, VIVA_COLLECTION_ID);
		sMatcher.addURI("viva.lifetime.provider", "viva_uncollect", VIVA_UNCOLLECTION);
		sMatcher.addURI("viva.lifetime.provider", "viva_uncollect/" + TOKEN_NUMBER, VIVA_UNCOLLECTION_ID);
		sMatcher.addURI("viva.lifetime.provider", "viva_topicblock", VIVA_TOPIC);
		sMatcher.addURI("viva.lifetime.provider", "viva_topicblock/" + TOKEN_NUMBER, VIVA_TOPIC_ID);
		sMatcher.addURI("viva.lifetime.provider", "viva_hotarticle", VIVA_HOT_ARTICLE);
		sMatcher.addURI("viva.lifetime.provider", "viva_hotarticle/" + TOKEN_NUMBER, VIVA_HOT_ARTICLE_ID);
		sMatcher.addURI("viva.lifetime.provider", "viva_contribute", VIVA_CONTRIBUTE);
		sMatcher.addURI("viva.lifetime.provider", "viva_contribute/" + TOKEN_NUMBER, VIVA_CONTRIBUTE_ID);
		sMatcher.addURI("viva.lifetime.provider", "viva_message_center", VIVA_MESSAGE_CENTER);
		sMatcher.addURI("viva.lifetime.provider", "viva_message_center/" + TOKEN_NUMBER, VIVA_MESSAGE_CENTER_ID);
		sMatcher.addURI("viva.lifetime.provider", "viva_user_sub", VIVA_USER_SUBSCRIBE);
		sMatcher.addURI("viva.lifetime.provider", "viva_user_sub/" + TOKEN_NUMBER, VIVA_USER_SUBSCRIBE_ID);
		sMatcher.addURI("viva.lifetime.provider", "viva_cache_sub", VIVA_USER_CACHE_SUBSCRIBE);
		sMatcher.addURI("viva.lifetime.provider", "viva_cache_sub/" + TOKEN_NUMBER, VIVA_USER_CACHE_SUBSCRIBE_ID);
		sMatcher.addURI("viva.lifetime.provider", "viva_magazine", VIVA_USER_MAGAZINE);
		sMatcher.addURI("viva.lifetime.provider", "viva_magazine/" + TOKEN_NUMBER, VIVA_USER_MAGAZINE_ID);
		sMatcher.addURI("viva.lifetime.provider", "viva_miter", VIVA_USER_MITER);
		sMatcher.addURI("viva.lifetime.provider", "viva_miter/" + TOKEN_NUMBER, VIVA_USER_MITER_ID);
	}
	
	@Override
	public boolean onCreate() {
		VivaLog.d(TAG, String.format("onCreate()"));
		// Only the helper is built here; the database file is opened, and created or upgraded if
		// needed, by the first getReadableDatabase or getWritableDatabase call in a data method.
		mDbHelper=VivaSQLiteOpenHelper.getInstance(this);
		return true;
	}
	
	/**
	 * The table is the first path segment of the uri.
	 * sortOrder may start with "{groupBy}"; a remaining "null" means no sort order.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String builtSelection,
			String[] selectionArgs, String sortOrder) {
		
		Cursor cursor = null;
		// A null or empty selection leaves the buffer as "", which the query builder treats as no
		// WHERE clause, so every row is returned.
		StringBuffer buffer = new StringBuffer();
		if (!TextUtils.isEmpty(builtSelection)) {
			buffer.append(builtSelection);
		}
		String groupBy = null;
		// A sort order of the form "{group}order" carries a GROUP BY: "{user_id}time DESC" gives
		// groupBy "user_id" and sortOrder "time DESC", and "{user_id}null" gives groupBy "user_id"
		// with no ordering. Once the string opens with "{" it must also contain "}", since indexOf
		// returns -1 otherwise and substring throws.
		if(sortOrder!=null && sortOrder.startsWith("{"))
		{
			int i = sortOrder.indexOf("}");
			groupBy = sortOrder.substring(1, i);
			sortOrder = sortOrder.substring(i+1);
			if(sortOrder.equals("null"))
				sortOrder=null;
		}
		
		// Null when the uri has no path segment; then no query runs and null is returned.
		String dbUri = this.getTable(uri);
		switch (sMatcher.match(uri)) {
		case VIVA_USER:
		case VIVA_USER_ID:
		case VIVA_COLLECTION:
		case VIVA_COLLECTION_ID:
		case VIVA_UNCOLLECTION:
		case VIVA_UNCOLLECTION_ID:
		case VIVA_TOPIC:
		case VIVA_TOPIC_ID:
		case VIVA_HOT_ARTICLE:
		case VIVA_HOT_ARTICLE_ID:
		case VIVA_CONTRIBUTE:
		case VIVA_CONTRIBUTE_ID:
		case VIVA_MESSAGE_CENTER:
		case VIVA_MESSAGE_CENTER_ID:
		case VIVA_USER_SUBSCRIBE:
		case VIVA_USER_SUBSCRIBE_ID:
		case VIVA_USER_MAGAZINE:
		case VIVA_USER_MAGAZINE_ID:case VIVA_USER_MITER:
		case VIVA_USER_MITER_ID:
		default:
			String LOG = "query.uri = " + uri + ", table = " + dbUri
				+ ", projection = " + Arrays.toString(projection) + ", selection = \"" + buffer.toString() + "\", "
				+ "selectionArgs = " + Arrays.toString(selectionArgs) + ", groupBy = " + groupBy;
			if (dbUri != null) {
				SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
				qb.setTables(dbUri);
				// buildQuery only produces the SQL text for the log line; it does not touch the
				// database.
				LOG = LOG.concat(", sortOrder = " + sortOrder + ", sql = " + qb.buildQuery(projection, buffer.toString(), selectionArgs, groupBy, null, sortOrder, null));
				VivaLog.d(TAG, LOG);
				// HAVING is always null here, and the seven-argument query form applies no LIMIT.
				cursor = qb.query(mDbHelper.getReadableDatabase(), projection,
						buffer.toString(), selectionArgs, groupBy, null, sortOrder);
			}
			if (cursor!=null) {
				// Ties the cursor to the requested uri, so a later notifyChange for that uri from
				// insert, update or delete reaches the cursor's observers.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
			
			break;
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The flag is read and stripped before inserting so it is not written as a column; when it
		// is absent the change is notified.
		Boolean shouldNotifyUI = values.getAsBoolean(SHOULD_NOTIFY_UI);
		values.remove(SHOULD_NOTIFY_UI);
		long rowId = insertItem(uri, values);
		// Only a stored row triggers a notification; rowId -1 means there was no table or the
		// insert failed.
		if(rowId!=-1&&(shouldNotifyUI==null||shouldNotifyUI)){
			notifyChange(uri, null);
		}
		Uri result = ContentUris.withAppendedId(uri, rowId);
		return result;
	}

	@Override
	public int delete(Uri uri, String builtSelection, String[] selectionArgs) {
		// A null or empty selection becomes "", and SQLiteDatabase.delete then removes every row
		// of the table.
		StringBuffer buffer = new StringBuffer();
		if (!TextUtils.isEmpty(builtSelection)) {
			buffer.append(builtSelection);
		}
		String dbUri = this.getTable(uri);
		int match = sMatcher.match(uri);
		int affectedRowCount = 0;
		switch (match) {
		case VIVA_USER:
		case VIVA_USER_ID:
		case VIVA_COLLECTION:
		case VIVA_COLLECTION_ID:
		case VIVA_UNCOLLECTION:
		case VIVA_UNCOLLECTION_ID:
		case VIVA_TOPIC:
		case VIVA_TOPIC_ID:
		case VIVA_HOT_ARTICLE:
		case VIVA_HOT_ARTICLE_ID:
		case VIVA_CONTRIBUTE:
		case VIVA_CONTRIBUTE_ID:
		case VIVA_MESSAGE_CENTER:
		case VIVA_MESSAGE_CENTER_ID:
		case VIVA_USER_SUBSCRIBE:
		case VIVA_USER_SUBSCRIBE_ID:
		case VIVA_USER_MAGAZINE:
		case VIVA_USER_MAGAZINE_ID:
		case VIVA_USER_MITER:
		case VIVA_USER_MITER_ID:
		default:
			// Without a table nothing is deleted and 0 is returned.
			if (dbUri != null) {
				SQLiteDatabase db=mDbHelper.getWritableDatabase();
				affectedRowCount = db.delete(dbUri, buffer.toString(),
						selectionArgs);
				
			}
			break;
		}
		// delete takes no ContentValues, so it cannot carry SHOULD_NOTIFY_UI and notifies whenever
		// at least one row was removed.
		if(affectedRowCount > 0){
			notifyChange(uri, null);
		}
		String LOG = ("delete.uri = " + uri + ", table= " + dbUri
				+ ", selection = \"" + buffer.toString() + "\", selectionArgs = "
				+ Arrays.toString(selectionArgs)).concat(", affectedRowCount = " + affectedRowCount);
		VivaLog.d(TAG, LOG);
		return affectedRowCount;
	}

	@Override
	public int update(Uri uri, ContentValues values, String builtSelection,
			String[] selectionArgs) {
		// Checked before the flag is removed, so values holding only the flag pass this test.
		if(values==null || values.size()==0){
			return 0;
		}
		// Same flag handling as insert: read, strip, and treat absent as notify.
		Boolean shouldNotifyUI = values.getAsBoolean(SHOULD_NOTIFY_UI);
		values.remove(SHOULD_NOTIFY_UI);
		int affectedRowCount = 0;
		StringBuffer buffer = new StringBuffer();
		if (!TextUtils.isEmpty(builtSelection)) {
			buffer.append(builtSelection);
		}
		String dbUri = this.getTable(uri);
		switch (sMatcher.match(uri)) {
		case VIVA_USER:
		case VIVA_USER_ID:
		case VIVA_COLLECTION:
		case VIVA_COLLECTION_ID: 
		case VIVA_UNCOLLECTION:
		case VIVA_UNCOLLECTION_ID:			
		case VIVA_TOPIC:
		case VIVA_TOPIC_ID:		
		case VIVA_HOT_ARTICLE:
		case VIVA_HOT_ARTICLE_ID:
		case VIVA_CONTRIBUTE:
		case VIVA_CONTRIBUTE_ID:
		case VIVA_MESSAGE_CENTER:
		case VIVA_MESSAGE_CENTER_ID:
		case VIVA_USER_SUBSCRIBE:
		case VIVA_USER_SUBSCRIBE_ID:
		case VIVA_USER_MAGAZINE:
		case VIVA_USER_MAGAZINE_ID:
		case VIVA_USER_MITER:
		case VIVA_USER_MITER_ID:
		default:
			if (dbUri != null) {
				// Writes the given columns to every row that matches the selection; an empty
				// selection updates the whole table.
				affectedRowCount = mDbHelper.getWritableDatabase().update(dbUri, values, buffer.toString(),
						selectionArgs);
				
			}
			break;
		}
		if(affectedRowCount > 0 && (shouldNotifyUI==null || shouldNotifyUI)){
			notifyChange(uri, null);
		}
		// only the column names are logged, the values may hold passwords or tokens
		String LOG = ("update.uri = " + uri + ", table= " + dbUri
				+ ", selection = \"" + buffer.toString() + "\", selectionArgs = "
				+ Arrays.toString(selectionArgs) + ", values = " + values.keySet())
				.concat(", affectedRowCount = " + affectedRowCount);
		VivaLog.d(TAG, LOG);
		return affectedRowCount;
	}
	
	/**
	 * Returns the new row id, or -1 when the uri names no table or SQLiteDatabase.insert fails,
	 * for example on a repeated user_id in viva_user or a repeated article_id in viva_collect.
	 */
	private long insertItem(Uri uri, ContentValues values) {
		long rowId=-1;
		String dbUri = this.getTable(uri);
		if (dbUri != null) {
			sMatcher.match(uri);
			// With a null nullColumnHack, empty values give an invalid INSERT, which
			// SQLiteDatabase.insert reports as -1.
			rowId = mDbHelper.getWritableDatabase().insert(dbUri, null, values);
		}
		// only the column names are logged, the values may hold passwords or tokens
		String LOG = ("insert.uri = " + uri + ", table= " + dbUri
				+ ", values = " + (values == null ? null : values.keySet())).concat(", rowId = " + rowId);
		VivaLog.d(TAG, LOG);
		return rowId;
	}

	private String getTable(Uri uri) {
		String dbUri = null;
		/**
		 * The table name is the first path segment.
		 */
		List<String> pathSegments = uri.getPathSegments();
		if (pathSegments != null && !pathSegments.isEmpty()) {
			dbUri = pathSegments.get(0);
		}
		return dbUri;
	}
	
	/**
	 * The observer argument is not used; null is passed on, so no observer of the uri is left out,
	 * the caller's own included.
	 */
	private void notifyChange(Uri tableUri, ContentObserver observer){
		getContext().getContentResolver().notifyChange(tableUri, null);
	}
}
