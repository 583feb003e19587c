/*
 * Creates and upgrades the app's SQLite database lifetime.db at version 2 for VivaProvider, which
 * gets the one shared instance through getInstance. When the file does not exist, onCreate builds
 * fifteen tables from CREATE TABLE strings assembled in StringBuffers; when an older file is
 * opened for version 2, onUpgrade instead adds five columns with ALTER TABLE. The create
 * statements already hold those five columns, so both paths end in the same schema, and a new
 * column has to be added to the matching create method and to the upgrade. onUpgrade also records
 * the previous version, which getOldVersion hands out.
 */
package viva.reader.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import viva.reader.util.Log;
import viva.reader.util.VivaLog;

public class VivaSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "VivaSQLiteOpenHelper";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the first open of an older file;
	 * onUpgrade only changes the schema when the new version is 2.
	 */
	private static final int VERSION = 2;
	private static final String DB_NAME = "lifetime.db";
	
	/**
	 * Lazily built singleton, so the provider and any other caller share one helper and one open
	 * database.
	 */
	private static VivaSQLiteOpenHelper mDbInstance;
	/**
	 * Stays 0 until onUpgrade runs in this process; a fresh install, a database already at version
	 * 2, or a database not yet opened all leave it 0.
	 */
	private static int mOldVersion;
	
	/**
	 * The class lock stops two threads from building two helpers; only the first call's provider
	 * context is used, and later calls ignore their argument.
	 */
	public static final VivaSQLiteOpenHelper getInstance(VivaProvider provider){
		synchronized (VivaSQLiteOpenHelper.class) {
			if(mDbInstance == null){
				mDbInstance = new VivaSQLiteOpenHelper(provider.getContext());
			}
		}
		return mDbInstance;
	}

	private VivaSQLiteOpenHelper(Context p_context) {
		// A null factory selects the default cursor factory; the name and version decide whether
		// onCreate or onUpgrade runs on first open.
		super(p_context, DB_NAME, null, VERSION);
		VivaLog.d(TAG, "VivaSQLiteOpenHelper()");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG, "SQLiteDatabase-onCreate()");
		// SQLiteOpenHelper calls this inside a transaction on the first open of a missing file, so
		// if any CREATE TABLE throws, none of the tables are kept and the version is not set.
		this.createVivaTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.e(TAG, "onUpgrade()-oldVersion is: "  + oldVersion +  " newVersion: " +newVersion);
		// Stored before the equality check so getOldVersion reports the old version even when no
		// columns are added.
		mOldVersion = oldVersion;
		if (oldVersion == newVersion){
			
			return;
		}

		// Example: a version 1 file opened by this build gives oldVersion 1 and newVersion 2 and
		// runs updateSubTable; any other target version adds nothing.
		if (newVersion ==2)
		{
			updateSubTable(database);
		}
	}
	
	/**
	 * Adds to a version 1 schema the five columns that the version 2 create methods already
	 * contain. Each ALTER throws SQLException if its column exists, and inside onUpgrade that
	 * rolls back the whole upgrade, so this must not run on a schema that already has them.
	 */
	public void updateSubTable(SQLiteDatabase db)
	{

		Log.e(TAG,"db-update-start");
		addColumn(db, "viva_user_sub", "specialIndex", "INTEGER", null);
		addColumn(db, "viva_user_sub", "specialType", "INTEGER", null);
		addColumn(db, "viva_cache_sub", "specialIndex", "INTEGER", null);
		addColumn(db, "viva_cache_sub", "specialType", "INTEGER", null);
		addColumn(db, "viva_collect", "article_tagid", "VARCHAR(20)", null);
		Log.e(TAG,"db-update-end");
	}
	
	/**
	 * Example: ("viva_user_sub", "specialIndex", "INTEGER", null) yields "ALTER TABLE
	 * viva_user_sub ADD COLUMN specialIndex INTEGER;", and a modifier "DEFAULT 0" would yield "...
	 * specialIndex INTEGER DEFAULT 0;".
	 */
	private void addColumn(SQLiteDatabase db, String table,
			String newColumn, String columnType, String extraModifier) {
		Log.e(TAG,"addColumn");
		StringBuffer sb = new StringBuffer("ALTER TABLE ");
		sb.append(table);
		sb.append(" ADD COLUMN ");
		sb.append(newColumn);
		sb.append(" ");
		sb.append(columnType);
		// Every call here passes null, so existing rows hold NULL in the new column until they are
		// written.
		if (extraModifier != null){
			sb.append(" ");
			sb.append(extraModifier);
		}
		sb.append(";");
		
		Log.e(TAG, sb.toString());
		db.execSQL(sb.toString());
	}
	
	/**
	 * No statement refers to another table, so the order carries no dependency; each method fails
	 * if its table already exists, since none uses IF NOT EXISTS.
	 */
	private void createVivaTables(SQLiteDatabase db) {
		b_viva_user(db);
		b_viva_collect(db);
		b_viva_uncollect(db);
		b_viva_topicblock(db);
		b_viva_hotarticle(db);
		b_viva_contribute(db);
		b_viva_message_center(db);
		b_viva_user_subscribe(db);
		b_viva_cache_subscribe(db);
		b_viva_magazine(db);
		b_viva_miter(db);
		b_viva_community_square_all(db);
		b_viva_community_square_huo(db);
		b_viva_community_square_pinlun(db);
		b_viva_community_master_all(db);
	}
	
	private void b_viva_user(SQLiteDatabase db)
	{
		// user_id INTEGER primary key makes user_id an alias of the rowid, so the id that insert
		// returns equals user_id and a second row with the same user_id is rejected.
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_user");
		buffer.append("(");
		buffer.append("user_id INTEGER primary key");
		buffer.append(",");
		buffer.append("user_name VARCHAR(20)");
		buffer.append(",");
		buffer.append("user_image VARCHAR(150)");
		buffer.append(",");
		buffer.append("user_type INTEGER");
		buffer.append(",");
		buffer.append("user_assesstoken VARCHAR(60)");
		buffer.append(",");
		buffer.append("user_expires_in INTEGER");
		buffer.append(",");
		buffer.append("user_sid VARCHAR(60)");
		buffer.append(",");
		buffer.append("user_haCount INTEGER");
		buffer.append(",");
		buffer.append("user_smCount INTEGER");
		buffer.append(",");
		buffer.append("popularize text");
		buffer.append(",");
		buffer.append("lvl INTEGER");
		buffer.append(",");
		buffer.append("currency INTEGER");
		buffer.append(",");
		buffer.append("todayHotCount INTEGER");//今天获得辣味数
		buffer.append(",");
		buffer.append("totalHotCount INTEGER");
		buffer.append(",");
		buffer.append("readConDays INTEGER");    //连续多少天
		buffer.append(",");
		buffer.append("readTotalDays INTEGER");
		buffer.append(",");
		buffer.append(" todayReadCount INTEGER");
		buffer.append(",");
		buffer.append("totalReadCount INTEGER");
		buffer.append(",");
		buffer.append("isSync INTEGER");         
		buffer.append(",");
		buffer.append("share_id text");   //分享Id
		buffer.append(",");
		buffer.append("user_sub_count INTEGER");   //关注红人总数
		buffer.append(",");
		buffer.append("user_collect_count INTEGER");       //收藏总数
		buffer.append(",");
		buffer.append("defHotCount INTEGER");   //默认得到的辣味数
		buffer.append(",");
		buffer.append("nickname  text");
		buffer.append(",");
		buffer.append("miter_up_id text");
		buffer.append(",");
		buffer.append("miter_up_name text");
		buffer.append(",");
		buffer.append("miter_up_url text");
		buffer.append(",");
		buffer.append("miter_up_type INTEGER");
		buffer.append(",");
		buffer.append("miter_middle_id text");
		buffer.append(",");
		buffer.append("miter_middle_name text");
		buffer.append(",");
		buffer.append("miter_middle_url text");
		buffer.append(",");
		buffer.append("miter_middle_type INTEGER");
		buffer.append(",");
		buffer.append("exp_scores text");
		buffer.append(",");
		buffer.append("user_grade text");
		buffer.append(",");
		buffer.append("user_title text");
		buffer.append(",");
		buffer.append("sig_days text");
		buffer.append(",");
		buffer.append("password text");
		buffer.append(",");
		buffer.append("cur_user text");
		buffer.append(",");
		buffer.append("phone_number text");
		buffer.append(",");
		// SQLite gives "int" INTEGER affinity, the same as the INTEGER columns around it.
		buffer.append("signed int");
		buffer.append(",");
		buffer.append("is_update text");
		buffer.append(",");
		buffer.append("is_receive_gift text");
		buffer.append(",");
		buffer.append("refresh_token text");
		buffer.append(",");
		buffer.append("login_token  text");
		
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	private void b_viva_collect(SQLiteDatabase db)
	{
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_collect");
		buffer.append("(");
		// A text primary key: each article_id appears at most once, and SQLite keeps a separate
		// rowid, which is what insert returns.
		buffer.append("article_id VARCHAR(20) primary key");
		buffer.append(",");
		buffer.append("stype_id VARCHAR(20)");
		buffer.append(",");
		// updateSubTable adds this column to version 1 files, so both paths end with it.
		buffer.append("article_tagid VARCHAR(20)");
		buffer.append(",");
		buffer.append("user_id VARCHAR(60)");
		buffer.append(",");
		buffer.append("action INTEGER");
		buffer.append(",");
		buffer.append("send_status INTEGER");
		buffer.append(" )");
		db.execSQL(buffer.toString());
	}
	private void b_viva_uncollect(SQLiteDatabase db)
	{
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_uncollect");
		buffer.append("(");
		// No key or constraint, so identical rows can be stored more than once.
		buffer.append("article_id VARCHAR(20)");
		buffer.append(",");
		buffer.append("article_idd VARCHAR(20)");
		buffer.append(",");
		buffer.append("delect_id VARCHAR(20)");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	private void b_viva_topicblock(SQLiteDatabase db)
	{
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_topicblock");
		buffer.append("(");
		buffer.append("id INTEGER");
		buffer.append(",");
		buffer.append("user_id VARCHAR(60)");
		buffer.append(",");
		buffer.append("template INTEGER");
		buffer.append(",");
		// LONG is not an SQLite type name; by SQLite's affinity rules it gets NUMERIC affinity,
		// which still stores whole numbers as integers.
		buffer.append("time LONG");
		buffer.append(",");
		buffer.append("count INTEGER");
		buffer.append(",");
		buffer.append("name VARCHAR(20)");
		buffer.append(",");
		buffer.append("more VARCHAR(20)");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	private void b_viva_hotarticle(SQLiteDatabase db)
	{
		// SQLite does not enforce the VARCHAR lengths; these columns get TEXT affinity and accept
		// longer strings.
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_hotarticle");
		buffer.append("(");
		buffer.append("id INTEGER");
		buffer.append(",");
		buffer.append("user_id VARCHAR(60)");
		buffer.append(",");
		buffer.append("block_id INTEGER");
		buffer.append(",");
		buffer.append("stypeid INTEGER");
		buffer.append(",");
		buffer.append("action INTEGER");
		buffer.append(",");
		buffer.append("hot INTEGER");
		buffer.append(",");
		buffer.append("piccount INTEGER");
		buffer.append(",");
		buffer.append("status INTEGER");
		buffer.append(",");
		buffer.append("stat INTEGER");
		buffer.append(",");
		buffer.append("stypename VARCHAR(20)");
		buffer.append(",");
		buffer.append("title VARCHAR(60)");
		buffer.append(",");
		buffer.append("subtitle VARCHAR(60)");
		buffer.append(",");
		buffer.append("img VARCHAR(100)");
		buffer.append(",");
		buffer.append("mimg VARCHAR(100)");
		buffer.append(",");
		buffer.append("bigimg VARCHAR(100)");
		buffer.append(",");
		buffer.append("url VARCHAR(100)");
		buffer.append(",");
		buffer.append("ext VARCHAR(100)");
		buffer.append(",");
		buffer.append("desc VARCHAR(100)");
		buffer.append(",");
		buffer.append("source VARCHAR(20)");
		buffer.append(",");
		buffer.append("time LONG");
		buffer.append(",");
		buffer.append("template INTEGER");
		buffer.append(",");
		buffer.append("imgwidth INTEGER");
		buffer.append(",");
		buffer.append("imgheight INTEGER");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	private void b_viva_contribute(SQLiteDatabase db)
	{
		// No key column, so nothing here limits the table to one row per user_id.
		final StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_contribute");
		buffer.append("(");
		buffer.append("contribute_today_count INTEGER");
		buffer.append(",");
		buffer.append("contribute_read_count INTEGER");
		buffer.append(",");
		buffer.append("contribute_read_cuntr INTEGER");
		buffer.append(",");
		buffer.append("contribute_collect_count INTEGER");
		buffer.append(",");
		buffer.append("contribute_collect_cuntr INTEGER");
		buffer.append(",");
		buffer.append("contribute_share_count INTEGER");
		buffer.append(",");
		buffer.append("contribute_share_cuntr INTEGER");
		buffer.append(",");
		buffer.append("contribute_comment_count INTEGER");
		buffer.append(",");
		buffer.append("contribute_comment_cuntr INTEGER");
		buffer.append(",");
		buffer.append("contribute_heat_count INTEGER");
		buffer.append(",");
		buffer.append("contribute_heat_cuntr INTEGER");
		buffer.append(",");
		buffer.append("contribute_tote_count INTEGER");
		buffer.append(",");
		buffer.append("user_id VARCHAR(60)");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	private void b_viva_message_center(SQLiteDatabase db)
	{
		// Two columns are declared LONG and so get NUMERIC affinity; the rest follow the INTEGER
		// and TEXT rules.
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_message_center");
		buffer.append("(");
		buffer.append("message_action INTEGER");
		buffer.append(",");
		buffer.append("message LONG");
		buffer.append(",");
		buffer.append("user_id VARCHAR(60)");
		buffer.append(",");
		buffer.append("message_title VARCHAR(20)");
		buffer.append(",");
		buffer.append("message_subtitle VARCHAR(20)");
		buffer.append(",");
		buffer.append("message_img VARCHAR(100)");
		buffer.append(",");
		buffer.append("message_url VARCHAR(100)");
		buffer.append(",");
		buffer.append("message_desc VARCHAR(100)");
		buffer.append(",");
		buffer.append("message_time LONG");
		buffer.append(",");
		buffer.append("message_status INTEGER");
		buffer.append(",");
		buffer.append("type INTEGER");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	private void b_viva_user_subscribe(SQLiteDatabase db)
	{
		// viva_user_sub and viva_cache_sub have identical column lists, and updateSubTable adds
		// the same two columns to both, so a change to one should be mirrored in the other.
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_user_sub");
		buffer.append("(");
		buffer.append("id INTEGER");
		buffer.append(",");
		buffer.append("type INTEGER");
		buffer.append(",");
		buffer.append("uid INTEGER");
		buffer.append(",");
		buffer.append("isSubscribed text");
		buffer.append(",");
		buffer.append("isUpdated text");
		buffer.append(",");
		buffer.append("isMark text");
		buffer.append(",");
		buffer.append("name text");  
		buffer.append(",");
		buffer.append("subCount INTEGER");
		buffer.append(",");
		buffer.append("createdAt text");
		buffer.append(",");
		buffer.append("lastUpdate text");
		buffer.append(",");
		buffer.append("cover text");
		buffer.append(",");
		buffer.append("coverUrl text");
		buffer.append(",");
		buffer.append("logo text");
		buffer.append(",");
		buffer.append("logoDay text");
		buffer.append(",");
		buffer.append("logoNight text");
		buffer.append(",");
		buffer.append("logoBlank text");
		buffer.append(",");
		buffer.append("desc text");
		buffer.append(",");
		buffer.append("sub_index INTEGER");
		buffer.append(",");
		buffer.append("bannerSequence INTEGER");
		buffer.append(",");
		buffer.append("topSequence INTEGER");
		buffer.append(",");
		buffer.append("user_id text");
		buffer.append(",");
		// specialIndex and specialType are also added by updateSubTable for version 1 files.
		buffer.append("specialIndex INTEGER");
		buffer.append(",");
		buffer.append("specialType INTEGER");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	private void b_viva_cache_subscribe(SQLiteDatabase db){
		// Same columns as viva_user_sub, kept as a separate table.
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_cache_sub");
		buffer.append("(");
		buffer.append("id INTEGER");
		buffer.append(",");
		buffer.append("type INTEGER");
		buffer.append(",");
		buffer.append("uid INTEGER");
		buffer.append(",");
		buffer.append("isSubscribed text");
		buffer.append(",");
		buffer.append("isUpdated text");
		buffer.append(",");
		buffer.append("isMark text");
		buffer.append(",");
		buffer.append("name text");  
		buffer.append(",");
		buffer.append("subCount INTEGER");
		buffer.append(",");
		buffer.append("createdAt text");
		buffer.append(",");
		buffer.append("lastUpdate text");
		buffer.append(",");
		buffer.append("cover text");
		buffer.append(",");
		buffer.append("coverUrl text");
		buffer.append(",");
		buffer.append("logo text");
		buffer.append(",");
		buffer.append("logoDay text");
		buffer.append(",");
		buffer.append("logoNight text");
		buffer.append(",");
		buffer.append("logoBlank text");
		buffer.append(",");
		buffer.append("desc text");
		buffer.append(",");
		buffer.append("sub_index INTEGER");
		buffer.append(",");
		buffer.append("bannerSequence INTEGER");
		buffer.append(",");
		buffer.append("topSequence INTEGER");
		buffer.append(",");
		buffer.append("user_id text");
		buffer.append(",");
		// Also added by updateSubTable for version 1 files.
		buffer.append("specialIndex INTEGER");
		buffer.append(",");
		buffer.append("specialType INTEGER");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	/**
	 * 免费杂志
	 * @param db
	 */
	private void b_viva_magazine(SQLiteDatabase db)
	{
		// id is text without a key, so the same id may appear on several rows.
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_magazine");
		buffer.append("(");
		buffer.append("id VARCHAR(20) ");
		buffer.append(",");
		buffer.append("caption VARCHAR(20)");
		buffer.append(",");
		buffer.append("brand_id INTEGER");
		buffer.append(",");
		buffer.append("brand_name VARCHAR(20)");
		buffer.append(",");
		buffer.append("brand_period VARCHAR(20)");
		buffer.append(",");
		buffer.append("node_id INTEGER");
		buffer.append(",");
		buffer.append("node_name VARCHAR(20)");
		buffer.append(",");
		buffer.append("img_url VARCHAR(100)");
		buffer.append(",");
		buffer.append("file_url VARCHAR(100)");
		buffer.append(",");
		buffer.append("pv INTEGER");
		buffer.append(",");
		buffer.append("mag_time LONG");
		buffer.append(",");
		buffer.append("desc VARCHAR(100)");
		buffer.append(",");
		buffer.append("real_size INTEGER");
		buffer.append(",");
		buffer.append("size VARCHAR(20)");
		buffer.append(",");
		buffer.append("down_type VARCHAR(100)");
		buffer.append(",");
		buffer.append("vmag_type INTEGER");
		buffer.append(",");	
		buffer.append("type INTEGER");
		buffer.append(",");	
		// The LONG columns here get NUMERIC affinity, like the other LONG columns in this schema.
		buffer.append("file_size LONG");
		buffer.append(",");
		buffer.append("download_size LONG");
		buffer.append(",");
		buffer.append("download_time LONG");
		buffer.append(",");
		buffer.append("lastread_time LONG");
		buffer.append(",");
		buffer.append("finish_time LONG");
		buffer.append(",");
		buffer.append("download_status INTEGER");
		buffer.append(",");
		buffer.append("group_name VARCHAR(100)");
		buffer.append(",");
		buffer.append("img_uri VARCHAR(100)");
		buffer.append(",");
		buffer.append("file_uri VARCHAR(100)");		
		buffer.append(",");
		buffer.append("page_count INTEGER");
		buffer.append(",");
		buffer.append("page_last_num INTEGER");
		buffer.append(",");
		buffer.append("user_id text");
		buffer.append(" )");
		db.execSQL(buffer.toString());
	}
	private void b_viva_miter(SQLiteDatabase db)
	{
		// No key; rows carry user_id as text, while viva_user keeps its user_id as an INTEGER.
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_miter");
		buffer.append("(");
		buffer.append("user_id text");
		buffer.append(",");		
		buffer.append("miter_id text");
		buffer.append(",");
		buffer.append("miter_url text");
		buffer.append(",");
		buffer.append("miter_name text");
		buffer.append(",");
		buffer.append("miter_type INTEGER");
		buffer.append(",");
		buffer.append("miter_is_buy INTEGER");
		buffer.append(",");
		buffer.append("miter_gold INTEGER");
		buffer.append(",");
		buffer.append("miter_wear INTEGER");
		buffer.append(" )");
		db.execSQL(buffer.toString());
	}
	/**
	 * This table and the three community tables below have no path in VivaProvider's matcher; they
	 * are still reachable through it because the table comes from the first path segment.
	 */
	private void b_viva_community_square_all(SQLiteDatabase db){
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_community_square_all");
		buffer.append("(");
		buffer.append("id INTEGER");
		buffer.append(",");
		buffer.append("icon text");
		buffer.append(",");
		buffer.append("name text");  
		buffer.append(",");
		buffer.append("time text");
		buffer.append(",");
		buffer.append("contact text");
		buffer.append(",");
		buffer.append("contact_icon text");
		buffer.append(",");
		buffer.append("contact_contact text");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	/**
	 * No key; name_id is text while id is an integer.
	 */
	private void b_viva_community_square_huo(SQLiteDatabase db){
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_community_square_huo");
		buffer.append("(");
		buffer.append("id INTEGER");
		buffer.append(",");
		buffer.append("name_id text");
		buffer.append(",");
		buffer.append("name text");
		buffer.append(",");
		buffer.append("icon text");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	private void b_viva_community_square_pinlun(SQLiteDatabase db){
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_community_square_pinlun");
		buffer.append("(");
		buffer.append("id INTEGER");
		buffer.append(",");
		buffer.append("name_id text");
		buffer.append(",");
		buffer.append("name text");
		buffer.append(",");
		buffer.append("contact text");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}
	/**
	 * Only id, jingyang and renqi are integers; the other columns are text.
	 */
	private void b_viva_community_master_all(SQLiteDatabase db){
		StringBuffer buffer = new StringBuffer("create table ");
		buffer.append("viva_community_master_all");
		buffer.append("(");
		buffer.append("id INTEGER");
		buffer.append(",");
		buffer.append("daren text");
		buffer.append(",");
		buffer.append("icon text");
		buffer.append(",");
		buffer.append("jingyang INTEGER");
		buffer.append(",");
		buffer.append("name text");
		buffer.append(",");
		buffer.append("renqi INTEGER");
		buffer.append(")");
		db.execSQL(buffer.toString());
	}

	/**
	 * Returns the version onUpgrade saw, or 0 when it has not run; the value is only set after the
	 * first getReadableDatabase or getWritableDatabase call has opened the file.
	 */
	public static int getOldVersion(){
		VivaLog.d(TAG, "getOldVersion");
		return mOldVersion;
	}
}
