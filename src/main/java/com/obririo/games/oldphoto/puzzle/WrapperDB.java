/*
 * Stores a puzzle game's local data in one SQLite database: a high-score table capped at 50 rows,
 * named typed settings, and a saved game made of a game row, piece rows and a line of piece ids.
 * Each table has a cursor subclass built through its own CursorFactory, so rawQueryWithFactory
 * results can be cast and read column by column into plain data objects. All writes go through
 * db_writable, and reads go through db_readable. Both are set only by init(), which must run
 * before any other query method. Most write methods run inside a transaction, log any exception
 * and return false or nothing instead of throwing.
 */
package com.obririo.games.oldphoto.puzzle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import java.util.Date;

public class WrapperDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "top.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * all scores and empties the saved-game tables.
	 */
	private static final int DATABASE_VERSION = 12;
	private static final String TABLE = "top";

	private static final String NAME = "name";

	private static final String SCORES = "scores";

	private static final String TIME = "time";

	/**
	 * Holds 0 for rows written by addData and 1 after markAsSynch; addNetRecords copies whatever
	 * value each record carries.
	 */
	private static final String SYNCH = "synch";
	
	
	private static final String CREATE_TABLE_QUERY = 
		"CREATE TABLE IF NOT EXISTS " +
		TABLE +
		"(" + 
		"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		NAME + " TEXT NOT NULL, " + 
		SCORES + " INTEGER, " +
		TIME + " INTEGER, " +
		SYNCH + " INTEGER" +
		");";
	private static final String DROP_TABLE_QUERY = "DROP TABLE " + TABLE;
	
	
	protected final static String ADD_DATA_QUERY = "INSERT INTO " + TABLE + " (" + NAME + ", " + SCORES + ", " + TIME + ", " + SYNCH + ") VALUE(?,?,?,?);";
	/**
	 * Cap shared by getPosition and removeUnnecessaryRows: ranks 0 to 49 are kept, and anything
	 * ranked 50 or lower is refused or deleted.
	 */
	static final int TOP_MEMBERS_NUM = 50;
	
	// ---------- Config DB ----------------

	private static final String CONFIG_TABLE = "config";

	private static final String CONFIG_NAME = "name";

	private static final String CONFIG_VALUE = "value";

	/**
	 * Holds the ordinal of OPTION_TYPES, which ConfigData compares against to decide how to
	 * convert the stored text.
	 */
	private static final String CONFIG_TYPE = "type";
	
	/**
	 * Has no key or unique constraint on name, so duplicate names can be stored; getOption reads
	 * only the first match, while setOption updates every match.
	 */
	private static final String CREATE_CONFIG_TABLE_QUERY = 
		"CREATE TABLE IF NOT EXISTS " +
		CONFIG_TABLE +
		"(" + 
			CONFIG_NAME + " TEXT NOT NULL, " + 
			CONFIG_VALUE + " TEXT, " +
			CONFIG_TYPE + " INTEGER" +
		");";
	
	protected static final String ADD_OPTION_QUERY = "INSERT INTO " + CONFIG_TABLE + " (" + CONFIG_NAME + "," + CONFIG_VALUE + "," + CONFIG_TYPE + ") VALUE(?,?,?);";
	/**
	 * A WHERE clause for SQLiteDatabase.update, not a full statement; the ? is bound to the option
	 * name.
	 */
	protected static final String SET_OPTION_QUERY = CONFIG_NAME + "=?";
	protected static final String GET_OPTION_QUERY = "SELECT " + CONFIG_NAME + "," + CONFIG_VALUE + "," + CONFIG_TYPE + " FROM " + CONFIG_TABLE + " WHERE " + CONFIG_NAME + "=?";
	/**
	 * Shared by deleteDataById and markAsSynch as the row filter on the score table's _id.
	 */
	protected static final String DELETE_DATA_BY_ID_COND = "_id=?";
	
	//-------------------------------------
	
	// ---------- Game Opt -----------------
	
	protected static final String GAME_TABLE = "game_table";
	protected static final String GAME_TIME = "time";
	protected static final String GAME_SCORE = "score";
	protected static final String GAME_PIC = "pic";
	protected static final String PART_LINE_X = "part_line_x";
	protected static final String PART_LINE_Y = "part_line_y";
	/**
	 * Columns are read back by getGameOpt, which uses only the first row the query returns.
	 */
	protected static final String CREATE_OPT = "CREATE TABLE IF NOT EXISTS "
		+ GAME_TABLE + "(" + GAME_TIME + " INTEGER," + GAME_SCORE
		+ " INTEGER," + GAME_PIC + " INTEGER," + PART_LINE_X
		+ " INTEGER," + PART_LINE_Y + " INTEGER" 
		+ ");";
	protected static final String INSERT_OPT = "INSERT INTO " + GAME_TABLE
		+ "(" + GAME_TIME + "," + GAME_SCORE + "," + GAME_PIC
		+ "," + PART_LINE_X + "," + PART_LINE_Y + ") VALUE(?,?,?,?,?)";
	protected static final String GET_OPT = "SELECT " + GAME_TIME + "," + GAME_SCORE + "," + GAME_PIC + "," + PART_LINE_X + "," + PART_LINE_Y + " FROM " + GAME_TABLE;
	protected static final String REMOVE_OPT = "DELETE FROM " + GAME_TABLE; 
	
	// -------------------------------------
	
	// ---------- Parts --------------------
	
	protected static final String PART_TABLE = "part_table";
	/**
	 * Filled by insertParts with the piece's position in the saved array, counting from 0.
	 */
	protected static final String PART_ORDER = "porder";
	protected static final String PART_TURN = "turn";
	protected static final String IN_POSITION = "in_position";
	protected static final String PART_LTAB = "ltab";
	protected static final String PART_TTAB = "ttab";
	protected static final String PART_RTAB = "rtab";
	protected static final String PART_BTAB = "btab";
	protected static final String PART_X = "x";
	protected static final String PART_Y = "y";
	/**
	 * Here _id is a plain column, not a key, and it receives the piece's own id.
	 */
	protected static final String CREATE_PARTS = "CREATE TABLE IF NOT EXISTS "
	+ PART_TABLE + "(_id INTEGER," + PART_TURN + " INTEGER,"
	+ IN_POSITION + " INTEGER," + PART_ORDER + " INTEGER,"
	+ PART_X + " INTEGER," + PART_Y + " INTEGER,"
	+ PART_LTAB + " INTEGER," + PART_TTAB + " INTEGER,"
	+ PART_RTAB + " INTEGER," + PART_BTAB + " INTEGER" 
	+ ");";
	protected static final String ADD_PART = "INSERT INTO " + PART_TABLE
	+ "(_id," + PART_TURN + "," + IN_POSITION + "," + PART_ORDER
	+ "," + PART_X + "," + PART_Y + ","
	+ PART_LTAB + "," + PART_TTAB + "," + PART_RTAB + "," + PART_BTAB
	+ ") VALUES(?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Rows come back sorted by piece id, not by the saved porder value.
	 */
	protected static final String GET_PARTS = "SELECT _id," + PART_TURN + "," + IN_POSITION + "," + PART_ORDER + "," + PART_X + "," + PART_Y + "," + PART_LTAB + "," + PART_TTAB + "," + PART_RTAB + "," + PART_BTAB + " FROM " + PART_TABLE + " ORDER BY _id"; 
	protected static final String REMOVE_PARTS = "DELETE FROM " + PART_TABLE; 
	
	// -------------------------------------
	
	SQLiteDatabase db_readable;
	SQLiteDatabase db_writable;
	
	
	/**
	 * Only registers the file name and schema version; no database is opened until init().
	 */
	public WrapperDB(Context ctx) {
		super(ctx, DATABASE_NAME,null,DATABASE_VERSION);
		
	}
	 
	/**
	 * Opens both handles, then inserts the default option sound_status=true only if getOption
	 * finds none. This keeps the default from being duplicated on later starts. An SQLException is
	 * logged, and the transaction ends without being marked successful, so the insert is rolled
	 * back.
	 */
	public void init() {
		db_writable = getWritableDatabase();
		db_readable = getReadableDatabase();
		try {
			db_writable.beginTransaction();
			{
				Log.d("PUZZLE","Check option 'sound_status'");
				if (getOption("sound_status") == null) {
				
					Log.d("PUZZLE","Add option 'sound_status'");
					
					addOption("sound_status", new Boolean(true), OPTION_TYPES.BOOLEAN);
				}
			}
			db_writable.setTransactionSuccessful();
			Log.i("PUZZLE","Transaction is successfull!");
		} catch (SQLException e) {
			Log.e("PUZZLE", "Error creating tables and debug data:\n"+e.toString());
		} finally {
			Log.i("PUZZLE","End transaction");
			db_writable.endTransaction();
		}
		
	}
	
	/**
	 * Closes both handles; any later query on this helper needs init() again.
	 */
	public void deinit() {
		db_readable.close();
		db_writable.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("PUZZLE","Create new databases");
		try {
			Log.d("PUZZLE","Create new database: " + CREATE_TABLE_QUERY);
			db.execSQL(CREATE_TABLE_QUERY);
			db.execSQL(DROP_TABLE_QUERY);
			db.execSQL(CREATE_TABLE_QUERY);
			Log.d("PUZZLE","Create new database: " + CREATE_CONFIG_TABLE_QUERY);
			db.execSQL(CREATE_CONFIG_TABLE_QUERY);
			Log.d("PUZZLE","Create game table: " + CREATE_OPT);
			db.execSQL(CREATE_OPT);
			Log.d("PUZZLE","Create parts table: " + CREATE_PARTS);
			db.execSQL(CREATE_PARTS);
			Log.d("PUZZLE","Create line table: " + LINE_TABLE);
			db.execSQL(CREATE_LINE);
			Log.i("PUZZLE","Transaction is successfull!");
			
		} catch (SQLException e) {
			Log.e("PUZZLE", "Error creating tables and debug data:\n"+e.toString());
			System.exit(1);
		}
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			Log.d("EventsData", "Updating database...");
			try {
				db.execSQL(DROP_TABLE_QUERY);
			} catch (SQLException e) {
				Log.e("PUZZLE", "Error creating tables and debug data:\n"+e.toString());
				System.exit(1);
			}
			onCreate(db);
			try {
				Log.d("PUZZLE","Cleaning data...");
				db.execSQL(REMOVE_OPT+ ";");
				db.execSQL(REMOVE_PARTS+ ";");
				db.execSQL(REMOVE_LINE+ ";");
				Log.i("PUZZLE","Transaction is successfull!");
			} catch (SQLException e) {
				Log.e("PUZZLE", "Error creating tables and debug data:\n"+e.toString());
				System.exit(1);
			}
		}
		
	}
	
	/**
	 * Returns the 0-based rank a new score would take among the rows sorted by score descending,
	 * or -1 when it cannot enter the top 50. The score wins at the first row it strictly beats.
	 * For example, with 10 stored rows that are all higher, the loop runs out at i=10, and 10 is
	 * returned because there is still room.
	 */
	public int getPosition(int scores) throws SQLException {
	
		TopData[] top_data = getTop();

		int i = -1;
		for (i=0;i<top_data.length;i++) {
			Log.d("PUZZLE","SCORES: " + scores + "; ID: " + top_data[i].getId() + "; CURRENT SCORES: " + top_data[i].getScores() + "; INDEX: " + i);
			if (i >= TOP_MEMBERS_NUM) {
				i = -1;
				break;
			}
			// Strict comparison: an equal score ranks below existing rows, matching the
			// older-time-first tiebreak in GET_DATA.
			if (scores > top_data[i].getScores()) break;
		}
		// Covers a loop that ran out without a break. Fifty stored rows that are all higher leave
		// i at 50, which becomes -1.
		if (i >= TOP_MEMBERS_NUM) i = -1;
		Log.d("PUZZLE","getPosition returned (" + i + ")");
		return i;

	}

	/**
	 * True for any rank from 0 to 49. An empty table gives rank 0, so the first score is always
	 * added.
	 */
	public boolean needToAdd(int scores) throws SQLException {
		return getPosition(scores) == -1 ? false : true;
	}
	
	/**
	 * Replaces the whole score table with the given records, then trims it to the cap, all in one
	 * transaction. If any step throws, the delete is rolled back as well, the old rows remain, and
	 * the method returns false.
	 */
	protected boolean addNetRecords(TopData[] records) {
		
		boolean trunsactionResult = true;
		db_writable.beginTransaction();
		
		try {
			Log.i("PUZZLE","Cleaning records table");
			// Clears rows first so the table mirrors the given array exactly; the new rows get
			// fresh autoincrement ids, not the records' id field.
			db_writable.execSQL("DELETE FROM " + TABLE + ";");
			for (TopData td : records) {
				Log.d("PUZZLE","INSERTING DATA: " + td.getName() + ";" + td.getScores() + ";" + td.getTime());
				ContentValues map = new ContentValues();
			
				map.put(NAME, td.getName());
				map.put(SCORES, td.getScores());
				map.put(TIME, td.getTime());
				map.put(SYNCH, td.getSynch());
			
				db_writable.insert(TABLE, null, map);
			}
			// Reads through db_readable inside the db_writable transaction. SQLiteOpenHelper
			// returns the same open database object for both handles, so the uncommitted inserts
			// are visible here.
			removeUnnecessaryRows();
			db_writable.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("Error saving net records: ", ex.toString());
			trunsactionResult = false;
		} finally {
			Log.i("PUZZLE","End transaction");
			db_writable.endTransaction();
		}
		return trunsactionResult;
		
	}
	
	/**
	 * Loads every row in rank order and deletes each one at index 50 or beyond. For example, 53
	 * rows lose their three lowest, and at equal scores the newest rows go first. Callers run it
	 * inside their own transaction.
	 */
	protected void removeUnnecessaryRows() throws SQLException {
	
		Log.i("PUZZLE","Try to get top");
		TopData[] top_data = getTop();
		for (int i=0;i<top_data.length;i++) {
			Log.i("PUZZLE","Looks on parameter #" + i + " with id " + top_data[i].getId() + "(" + top_data[i].getScores() + ")");
			if (i>=TOP_MEMBERS_NUM) {
				Log.i("PUZZLE","Delete row " + top_data[i].getId());
				deleteDataById(top_data[i].getId());
			}
		}
		Log.i("PUZZLE","End to remove unnessesary");
	}

	/**
	 * Skips the insert when getPosition finds no rank. Otherwise it inserts the row with the
	 * current time and trims the table to 50. Errors are logged and rolled back, and nothing is
	 * reported to the caller.
	 */
	public void addData(String pname, int scores) {
		
		Log.i("PUZZLE","Try to add data");
		
		// The rank check runs before the transaction begins, so it reads the committed table.
		if (needToAdd(scores)) {
		
			Log.i("PUZZLE","Need to add");
			
			ContentValues map = new ContentValues();
		
			map.put(NAME, pname);
			map.put(SCORES, scores);
			// Milliseconds since the epoch; GET_DATA orders by this ascending, so among equal
			// scores the earlier entry ranks higher.
			map.put(TIME, (new Date()).getTime());
			map.put(SYNCH, 0);
		
			Log.i("PUZZLE","Create db object");
			
			
			Log.i("PUZZLE","Begin transaction");
			db_writable.beginTransaction();
		
			try {
				Log.i("PUZZLE","Try to insert");
				db_writable.insert(TABLE, null, map);
				
				removeUnnecessaryRows();
			
				db_writable.setTransactionSuccessful();
			} catch (Exception ex) {
				Log.e("Error writing new job", ex.toString());
			} finally {
				Log.i("PUZZLE","End transaction");
				db_writable.endTransaction();
			}
		}
	}

	/**
	 * Removes the score row with this _id; an unknown id deletes nothing.
	 */
	public void deleteDataById(long l) throws SQLException {
		
		String[] params = { Long.toString(l) };
		Log.i("PUZZLE","DELETING DATA");
		db_writable.delete(TABLE, DELETE_DATA_BY_ID_COND, params);
		
	}
	
	/**
	 * Sets synch to 1 on the score row with this _id and leaves its other columns unchanged.
	 */
	public void markAsSynch(long l) throws Exception {
		
		ContentValues map = new ContentValues();
		
		map.put(SYNCH, 1);
		
		String[] params = { Long.toString(l) };
		Log.i("PUZZLE","DELETING DATA");
		db_writable.update(TABLE, map, DELETE_DATA_BY_ID_COND, params);
		
	}
	
	/**
	 * Returns every score row as TopData, ordered by score descending, then time ascending. An
	 * empty table yields an empty array because getCount is 0 and the loop never reads.
	 */
	public TopData[] getTop() throws SQLException {
	
		// The cast holds because TopCursor.Factory builds every cursor for this query.
		TopCursor c = ((TopCursor)(db_readable.rawQueryWithFactory(new TopCursor.Factory(), GET_DATA, null, null)));
		
		c.moveToFirst();
		
		TopData[] result_data = new TopData[c.getCount()];

		Log.i("PUZZLE","LENGTH: " + result_data.length);
		
		for (int i=0; i<result_data.length;i++) {
			result_data[i] = new TopData(c);
			c.moveToNext();
		}

		c.close();
		return result_data;
		
	}
	
	/**
	 * The sort order here defines rank for getPosition and for trimming in removeUnnecessaryRows.
	 */
	private final static String GET_DATA = "SELECT * FROM " + TABLE + " ORDER BY " + SCORES + " DESC, " + TIME;

	protected static final String LINE_TABLE = "line_table";

	/**
	 * Each row pairs a position in the saved line (_id) with a piece id; neither column is a key.
	 */
	protected static final String CREATE_LINE = "CREATE TABLE IF NOT EXISTS "
	+ LINE_TABLE + "(_id INTEGER,part_id INTEGER);";

	protected static final String LPART_ID = "part_id";

	protected static final String GET_LINE = "SELECT _id,part_id FROM " + LINE_TABLE
	+ " ORDER BY _id";

	protected static final String INSERT_LINE = "INSERT INTO " + LINE_TABLE
	+ "(_id,part_id) VALUE(?,?)";

	protected static final String REMOVE_LINE = "DELETE FROM " + LINE_TABLE;
	
	/**
	 * Exposes the score columns by name. Each getter looks up the column index on every call and
	 * throws IllegalArgumentException if the column is missing from the result.
	 */
	static class TopCursor extends SQLiteCursor {
		
		private TopCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver,
				String editTable,
				SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getId() {
			return getLong(getColumnIndexOrThrow("_id"));
		}
		public String getName() {
			return getString(getColumnIndexOrThrow(NAME));
		}
		public int getScores() {
			return getInt(getColumnIndexOrThrow(SCORES));
		}
		public long getTime() {
			return getLong(getColumnIndexOrThrow(TIME));
		}
		public int getSynch() {
			return getInt(getColumnIndexOrThrow(SYNCH));
		}
		
		/**
		 * Passed to rawQueryWithFactory so the rows come back as TopCursor.
		 */
		private static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db,
					SQLiteCursorDriver driver,
					String editTable,
					SQLiteQuery query) {
				return new TopCursor(db, 
						driver,
						editTable,
						query);
			}
		}
		
	};

	/**
	 * Holds one score row copied out of a cursor, so the values stay usable after the cursor is
	 * closed.
	 */
	static class TopData {
		protected long id;
		protected String name;
		protected int scores;
		protected int synch;
		protected long time;
		private TopData(TopCursor tc) {
			id = tc.getId();
			name = tc.getName();
			scores = tc.getScores();
			synch = tc.getSynch();
			time = tc.getTime();
		}
		/**
		 * id is left at 0 here; addNetRecords ignores it and lets the database assign one.
		 */
		public TopData(String pName, int pScores, int pSynch, long pTime) {
			name = pName;
			scores = pScores;
			synch = pSynch;
			time = pTime;
		}
		public long getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public int getScores() {
			return scores;
		}
		public int getSynch() {
			return synch;
		}
		public long getTime() {
			return time;
		}
	};
	
	/**
	 * Ordinals 0, 1 and 2 are what the config table stores, so reordering these constants changes
	 * the meaning of saved rows.
	 */
	enum OPTION_TYPES {INTEGER, STRING, BOOLEAN};
	
	static class ConfigCursor extends SQLiteCursor {
		
		private ConfigCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver,
				String editTable,
				SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public String getName() {
			return getString(getColumnIndexOrThrow(CONFIG_NAME));
		}
		public String getValue() {
			return getString(getColumnIndexOrThrow(CONFIG_VALUE));
		}
		public long getType() {
			return getLong(getColumnIndexOrThrow(CONFIG_TYPE));
		}
		
		private static class ConfigFactory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db,
					SQLiteCursorDriver driver,
					String editTable,
					SQLiteQuery query) {
				return new ConfigCursor(db, 
						driver,
						editTable,
						query);
			}
		}
		
	};
	
	/**
	 * Holds one option with its value converted to Integer, String or Boolean according to the
	 * stored type.
	 */
	static class ConfigData {
		protected String name;
		protected Object value;
		protected OPTION_TYPES type;
		
		private ConfigData(ConfigCursor cc) {
			name = cc.getName();
			value = cc.getValue();
			long temp_val = cc.getType();
			// The stored text is parsed as a number; text that is not a number throws
			// NumberFormatException from getOption.
			if (temp_val == OPTION_TYPES.INTEGER.ordinal()) {
				type = OPTION_TYPES.INTEGER;
				value = new Integer((String)value);
			} else if (temp_val == OPTION_TYPES.STRING.ordinal()){
				type = OPTION_TYPES.STRING;
			} else if (temp_val == OPTION_TYPES.BOOLEAN.ordinal()){
				type = OPTION_TYPES.BOOLEAN;
				// Only the text "1" becomes true; any other text becomes false. A type number
				// outside the three ordinals leaves type null and the value as raw text.
				value = new Boolean(((String)value).equals("1"));
			}
		}
		private ConfigData(String n, Object v, OPTION_TYPES t) {
			name = n;
			value = v;
			type = t;
		}
		public String getName() {
			return name;
		}
		public Object getValue() {
			return value;
		}
		/**
		 * Turns the value into the text form that the cursor constructor reads back: Boolean true
		 * and false become "1" and "0", and any other value becomes its string form, so 7 becomes
		 * "7".
		 */
		public String getPreparedValue() {
			return 	type.compareTo(OPTION_TYPES.BOOLEAN) == 0 ?
					((Boolean)value ? "1" : "0") :
					""+value;
		}
		public OPTION_TYPES getType() {
			return type;
		}
		public void setValue(Object v) {
			value = v;
		}
		
	}
	
	/**
	 * Returns the first config row whose name matches, converted through ConfigData, or null when
	 * there is none. init relies on the null to decide whether to add a default. The cursor is
	 * closed on both paths.
	 */
	public ConfigData getOption(String pName) throws SQLException {
		
		String[] params = {pName};
		
		ConfigCursor cc = ((ConfigCursor)(db_readable.rawQueryWithFactory(new ConfigCursor.ConfigFactory(), GET_OPTION_QUERY, params, null)));
		
		Log.d("PUZZLE","FOUND " + cc.getCount() + " OPTION(S).");
		
		ConfigData cd;
		
		if (cc.getCount() == 0) {
			cd = null;
			cc.close();
		} else {
			cc.moveToFirst();
			cd = new ConfigData(cc);
			cc.close();
			Log.i("PUZZLE","gET OPTION: " + cd.getName() + "=" + cd.getPreparedValue() + "(" + cd.getType() + ")");
		}
		
		return cd;
		
	}
	
	/**
	 * Inserts a new row without checking for an existing name, so calling it twice for one name
	 * leaves two rows. It runs in no transaction of its own, so it joins one the caller has open,
	 * as in init.
	 */
	public void addOption(String pName, Object pValue, OPTION_TYPES pType) throws SQLException {
		
		Log.i("PUZZLE","Try to add option");
		
			ConfigData cd = new ConfigData(pName,pValue,pType);
			
			ContentValues map = new ContentValues();
		
			map.put(CONFIG_NAME, cd.getName());
			map.put(CONFIG_VALUE, cd.getPreparedValue());
			map.put(CONFIG_TYPE, cd.getType().ordinal());
		
			Log.i("PUZZLE","Create db object");
			
			Log.i("PUZZLE","Try to insert option");
			db_writable.insert(CONFIG_TABLE, null, map);
				
	}
	
	/**
	 * Updates the stored text of every row with this name inside its own transaction. A name with
	 * no row matches nothing, so this never creates an option.
	 */
	public void setOption(ConfigData pOption) {
		
		Log.i("PUZZLE","Try to set option");
		
		String[] params = { pOption.getName() };
		
		ContentValues map = new ContentValues();
		
		map.put(CONFIG_VALUE, pOption.getPreparedValue());
		
		Log.i("PUZZLE","SET OPTION: " + pOption.getName() + "=" + pOption.getPreparedValue());
		
		Log.i("PUZZLE","Begin transaction");
		db_writable.beginTransaction();
	
		try {
			Log.i("PUZZLE","Try to update");
			db_writable.update(CONFIG_TABLE, map, SET_OPTION_QUERY, params);
			
			db_writable.setTransactionSuccessful();
			Log.i("PUZZLE","Transaction - OK");
		} catch (Exception ex) {
			Log.e("PUZZLE", ex.toString());
		} finally {
			Log.i("PUZZLE","End transaction");
			db_writable.endTransaction();
		}
		
	}
	
	/**
	 * Reads the game row's columns as long by name; GameOptData narrows them to int.
	 */
	static class GameOptCursor extends SQLiteCursor {
		
		private GameOptCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver,
				String editTable,
				SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public long getTime() {
			return getLong(getColumnIndexOrThrow(GAME_TIME));
		}
		public long getScore() {
			return getLong(getColumnIndexOrThrow(GAME_SCORE));
		}
		public long getPic() {
			return getLong(getColumnIndexOrThrow(GAME_PIC));
		}
		public long getPartLineX() {
			return getLong(getColumnIndexOrThrow(PART_LINE_X));
		}
		public long getPartLineY() {
			return getLong(getColumnIndexOrThrow(PART_LINE_Y));
		}
		
		private static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db,
					SQLiteCursorDriver driver,
					String editTable,
					SQLiteQuery query) {
				return new GameOptCursor(db, 
						driver,
						editTable,
						query);
			}
		}
		
	};
	
	/**
	 * The cursor constructor casts each long to int, so stored values beyond the int range wrap.
	 */
	static class GameOptData {
		int time;
		int score;
		int pic;
		int partLineX;
		int partLineY;
		public GameOptData(GameOptCursor goc) {
			Log.d("PUZZLE", "Construct data from goc");
			time = (int) goc.getTime();
			score = (int) goc.getScore();
			pic = (int) goc.getPic();
			partLineX = (int) goc.getPartLineX();
			partLineY = (int) goc.getPartLineY();
		}
		public GameOptData(int t, int s, int p, int plx, int ply) {
			Log.d("PUZZLE", "Construct data by params");
			Log.d("PUZZLE", "TIME: " + t + "; SCORE: " + s + "; PIC: " + p + "; PART_L_X: " + plx + "; PART_L_Y: " + ply);
			time = t;
			score = s;
			pic = p;
			partLineX = plx;
			partLineY = ply;
		}
		public int getTime() {
			return time;
		}
		public int getScore() {
			return score;
		}
		public int getPic() {
			return pic;
		}
		public int getPartLineX() {
			return partLineX;
		}
		public int getPartLineY() {
			return partLineY;
		}
	}
	
	/**
	 * Returns the first saved game row, or null when the table is empty or the query throws.
	 * Callers must handle null on both paths.
	 */
	public GameOptData getGameOpt() {
		GameOptCursor goc = null;
		try {
			goc = ((GameOptCursor)(db_readable.rawQueryWithFactory(new GameOptCursor.Factory(), GET_OPT, null, null)));
		} catch (Exception e) {
			Log.e("PUZZLE", e.toString());
			return null;
		}
		GameOptData god = null;
		if (goc.getCount() > 0) {
			Log.d("PUZZLE", "Data of saved game founded.");
			goc.moveToFirst();
			god = new GameOptData(goc);
			goc.close();
		} else {
			Log.d("PUZZLE", "Can not found data of saved game founded.");
			goc.close();
		}
		return god;
	}
	
	
	/**
	 * Appends one row in its own transaction without clearing earlier rows. Since getGameOpt reads
	 * only the first row, deleteOpt is what keeps the old data from being read back.
	 */
	public void insertOpt(GameOptData god) {
		ContentValues map = new ContentValues();
		
		map.put(GAME_TIME, god.getTime());
		map.put(GAME_SCORE, god.getScore());
		map.put(GAME_PIC, god.getPic());
		map.put(PART_LINE_X, god.getPartLineX());
		map.put(PART_LINE_Y, god.getPartLineY());
		
		
		Log.i("PUZZLE","Create db object");
		
		
		Log.i("PUZZLE","Begin transaction");
		db_writable.beginTransaction();
	
		try {
			Log.i("PUZZLE","Try to insert: " + GAME_TABLE);
			db_writable.insert(GAME_TABLE, null, map);
			Log.i("PUZZLE","DATA INSERTED");
			
			db_writable.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("PUZZLE", ex.toString());
		} finally {
			Log.i("PUZZLE","End transaction");
			db_writable.endTransaction();
		}
		
	}
	
	/**
	 * Deletes all game rows. Failures are only logged, and the rows stay because the transaction
	 * is not marked successful.
	 */
	public void deleteOpt() {
		Log.i("PUZZLE","DELETING DATA");
		
		db_writable.beginTransaction();
		
		try {
			Log.i("PUZZLE","Try to delete row: " + GAME_TABLE);
			db_writable.delete(GAME_TABLE, null, null);
			
			db_writable.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("PUZZLE", ex.toString());

		} finally {
			Log.i("PUZZLE","End transaction");
			db_writable.endTransaction();
		}
	}
	
	static class PartCursor extends SQLiteCursor {
		
		private PartCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver,
				String editTable,
				SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getId() {
			return getInt(getColumnIndexOrThrow("_id"));
		}
		public int getOrder() {
			return getInt(getColumnIndexOrThrow(PART_ORDER));
		}
		public int getTurn() {
			return getInt(getColumnIndexOrThrow(PART_TURN));
		}
		public int getInPosition() {
			return getInt(getColumnIndexOrThrow(IN_POSITION));
		}
		public int getLtab() {
			return getInt(getColumnIndexOrThrow(PART_LTAB));
		}
		public int getTtab() {
			return getInt(getColumnIndexOrThrow(PART_TTAB));
		}
		public int getRtab() {
			return getInt(getColumnIndexOrThrow(PART_RTAB));
		}
		public int getBtab() {
			return getInt(getColumnIndexOrThrow(PART_BTAB));
		}
		public int getX() {
			return getInt(getColumnIndexOrThrow(PART_X));
		}
		public int getY() {
			return getInt(getColumnIndexOrThrow(PART_Y));
		}
		
		private static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db,
					SQLiteCursorDriver driver,
					String editTable,
					SQLiteQuery query) {
				return new PartCursor(db, 
						driver,
						editTable,
						query);
			}
		}
		
	};
	
	/**
	 * Holds one piece in storage form. Each tab flag is packed as 0 for null, 1 for true and 2 for
	 * false, and in-position is packed as 1 or 0; the getters unpack them.
	 */
	static class PartData {
		int id;
		int turn;
		int inPosition;
		int ltab;
		int ttab;
		int rtab;
		int btab;
		int x;
		int y;
		/**
		 * Both constructors overwrite this, so -1 is never seen on objects they build.
		 */
		int order = -1;

		public PartData(PartCursor pc) {
			Log.d("PUZZLE", "Construct data from pc");
			id = pc.getId();
			turn = pc.getTurn();
			inPosition = pc.getInPosition();
			ltab = pc.getLtab();
			ttab = pc.getTtab();
			rtab = pc.getRtab();
			btab = pc.getBtab();
			x = pc.getX();
			y = pc.getY();
			order = pc.getOrder();
			Log.d("PUZZLE","LOADED ID: " + id + "; ORDER: " + order + "; TURN: " + turn + "; IN POSITION: " + inPosition + "; LT: " + ltab + "; TT: " + ttab + "; RT: " + rtab + "; BT: " + btab + "; X: " + x + "; Y: " + y);

		}
		/**
		 * pInPosition is unboxed, so it must not be null, while each tab Boolean may be null and
		 * is stored as 0.
		 */
		public PartData(int pId, int pOrder, int pTurn, Boolean pInPosition, Boolean pLt, Boolean pTt, Boolean pRt, Boolean pBt, float pX, float pY) {
			Log.d("PUZZLE", "Construct data by params");
			Log.d("PUZZLE","ID: " + pId + "; TURN: " + pTurn + "; IN POSITION: " + pInPosition + "; LT: " + pLt + "; TT: " + pTt + "; RT: " + pRt + "; BT: " + pBt + "; X: " + pX + "; Y: " + pY);
			order = pOrder;
			id = pId;
			turn = pTurn;
			inPosition = pInPosition.booleanValue() ? 1 : 0;
			// For example, Boolean.FALSE gives 2, and getLtab turns 2 back into false because only
			// 1 means true.
			ltab = pLt == null ? 0 : pLt.booleanValue() ? 1 : 2;
			ttab = pTt == null ? 0 : pTt.booleanValue() ? 1 : 2;
			rtab = pRt == null ? 0 : pRt.booleanValue() ? 1 : 2;
			btab = pBt == null ? 0 : pBt.booleanValue() ? 1 : 2;
			// The cast truncates toward zero, so 12.9 is stored as 12 and -3.7 as -3; positions
			// reload as whole numbers.
			x = (int) pX;
			y = (int) pY;
			Log.d("PUZZLE","SAVED ID: " + id + "; TURN: " + turn + "; IN POSITION: " + inPosition + "; LT: " + ltab + "; TT: " + ttab + "; RT: " + rtab + "; BT: " + btab + "; X: " + x + "; Y: " + y);
		}
		public int getId() {
			return id;
		}
		public int getOrder() {
			return order;
		}
		public int getTurn() {
			return turn;
		}
		/**
		 * Reverses the packing: 0 gives null, 1 gives true, and any other stored value gives
		 * false.
		 */
		public Boolean getLtab() {
			return ltab == 0 ? null : ltab == 1;
		}
		public Boolean getTtab() {
			return ttab == 0 ? null : ttab == 1;
		}
		public Boolean getRtab() {
			return rtab == 0 ? null : rtab == 1;
		}
		public Boolean getBtab() {
			return btab == 0 ? null : btab == 1;
		}
		public Boolean getInPosition() {
			return inPosition == 1;
		}
		public int getX() {
			return x;
		}
		public int getY() {
			return y;
		}
		
	}
	
	/**
	 * Returns all piece rows ordered by _id. A failed query yields null, but an empty table yields
	 * an empty array; getLine returns null in both cases.
	 */
	public PartData[] getPartsData() {
		PartCursor pc = null;
		try {
			pc = ((PartCursor)(db_readable.rawQueryWithFactory(new PartCursor.Factory(), GET_PARTS, null, null)));
		} catch (Exception e) {
			Log.e("PUZZLE", e.toString());
			return null;
		}
		// On an empty result moveToFirst simply fails, and the loop below runs zero times.
		pc.moveToFirst();
		PartData[] result_data = new PartData[pc.getCount()];

		Log.i("PUZZLE","LENGTH: " + result_data.length);
		
		for (int i=0; i<result_data.length;i++) {
			result_data[i] = new PartData(pc);
			pc.moveToNext();
		}

		pc.close();
		return result_data;
	}
	/**
	 * Deletes all piece rows and returns true only when the transaction was marked successful.
	 */
	public boolean deleteParts() {
		Log.i("PUZZLE","DELETING DATA");
		
		db_writable.beginTransaction();
		boolean result = false;
		try {
			Log.i("PUZZLE","Try to delete row: " + PART_TABLE);
			db_writable.delete(PART_TABLE, null, null);
			
			db_writable.setTransactionSuccessful();
			result = true;
		} catch (Exception ex) {
			Log.e("PUZZLE", ex.toString());

		} finally {
			Log.i("PUZZLE","End transaction");
			db_writable.endTransaction();
		}
		return result; 
	}
	/**
	 * Saves the pieces in array order as one transaction, so either all rows are written or none
	 * are. Each piece's porder is its array index. The method does not clear earlier rows;
	 * deleteParts does that.
	 */
	public boolean insertParts(Part[] pts) {
		
		Log.i("PUZZLE","Begin transaction");
		Boolean result = false;
		db_writable.beginTransaction();
	
		try {
			Log.i("PUZZLE","Try to save parts data");
			// Counts up once per piece, giving porder values 0, 1, 2 and so on in array order.
			int order = 0;
			for (Part p : pts) {
				ContentValues map = new ContentValues();
				PartData pd = new PartData(p.getId(), order, p.getState(), p.isInPosition(), p.hasLeft_tab(), p.hasTop_tab(), p.hasRight_tab(), p.hasBottom_tab(), p.getX(), p.getY());
				Log.d("PUZZLE","MAPPING DATA");
			
				map.put("_id", pd.id);
				map.put(PART_TURN, pd.turn);
				map.put(IN_POSITION, pd.inPosition);
				map.put(PART_ORDER, pd.getOrder());
				map.put(PART_LTAB, pd.ltab);
				map.put(PART_TTAB, pd.ttab);
				map.put(PART_RTAB, pd.rtab);
				map.put(PART_BTAB, pd.btab);
				map.put(PART_X, pd.x);
				map.put(PART_Y, pd.y);
			
				Log.d("PUZZLE","INSERTING DATA");
				db_writable.insert(PART_TABLE, null, map);
				order++;
			}
			Log.i("PUZZLE","DATA INSERTED");
			
			db_writable.setTransactionSuccessful();
			result = true;
		} catch (Exception ex) {
			Log.e("PUZZLE", ex.toString());
		} finally {
			Log.i("PUZZLE","End transaction");
			db_writable.endTransaction();
		}
		
		return result;
		
	}
	
	/**
	 * Exposes the line table's two columns by name for LineData.
	 */
	static class LineCursor extends SQLiteCursor {
		
		private LineCursor(SQLiteDatabase db,
				SQLiteCursorDriver driver,
				String editTable,
				SQLiteQuery query) {
			super(db, driver, editTable, query);
		}

		public int getId() {
			return getInt(getColumnIndexOrThrow("_id"));
		}
		public int getPartId() {
			return getInt(getColumnIndexOrThrow(LPART_ID));
		}
		
		private static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db,
					SQLiteCursorDriver driver,
					String editTable,
					SQLiteQuery query) {
				return new LineCursor(db, 
						driver,
						editTable,
						query);
			}
		}
		
	}
	
	static class LineData {
		int id;
		int part_id;
		public LineData(LineCursor lc) {
			Log.d("PUZZLE", "Construct data from goc");
			id = lc.getId();
			part_id = lc.getPartId();
		}
		public LineData(int i, int pid) {
			Log.d("PUZZLE", "Construct data by params");
			Log.d("PUZZLE", "ID: " + i);
			id = i;
			part_id = pid;
		}
		public int getId() {
			return id;
		}
		public int getPartId() {
			return part_id;
		}
	};
	
	/**
	 * Returns the saved line in _id order, or null when the query throws or the table is empty.
	 */
	public LineData[] getLine() {
		LineCursor lc = null;
		try {
			lc = ((LineCursor)(db_readable.rawQueryWithFactory(new LineCursor.Factory(), GET_LINE, null, null)));
		} catch (Exception e) {
			Log.e("PUZZLE", e.toString());
			return null;
		}
		LineData[] ld = null;
		if (lc.getCount() > 0) {
			Log.d("PUZZLE", "Data of saved game founded.");
			lc.moveToFirst();
			ld = new LineData[lc.getCount()];
			
			Log.i("PUZZLE","LENGTH: " + ld.length);
			
			for (int i=0; i<ld.length;i++) {
				ld[i] = new LineData(lc);
				lc.moveToNext();
			}
			lc.close();
		} else {
			Log.d("PUZZLE", "Can not found data of saved game founded.");
			lc.close();
		}
		return ld;
	}
	
	/**
	 * Writes the pieces of the given list as rows numbered by array index, in one transaction, and
	 * returns true when it commits. The ContentValues object is reused, which is safe because both
	 * keys are overwritten on every pass.
	 */
	public boolean insertLine(PartList pl) {
		
		ContentValues map = new ContentValues();
		boolean result = false;
		try {
			Part[] part_in_line = pl.getParts();
			int len = part_in_line.length;
			db_writable.beginTransaction();
			Log.d("PUZZLE","INSERTING LINE: " + len);
			for (int i=0; i<len; i++) {

				// Stops at the first empty slot, so the pieces after a null are not saved even if
				// later slots are filled.
				if (part_in_line[i] == null) break;
				
				// The index becomes _id, so GET_LINE's ORDER BY _id restores the original order.
				map.put("_id", i);
				map.put(LPART_ID, part_in_line[i].getId());
				
				Log.i("PUZZLE","Create db object");
				
				
				Log.i("PUZZLE","Begin transaction");
				
			
				Log.i("PUZZLE","Try to insert: " + LINE_TABLE);
				db_writable.insert(LINE_TABLE, null, map);
				Log.i("PUZZLE","DATA INSERTED");
			}
			
			db_writable.setTransactionSuccessful();
			result = true;
		} catch (Exception ex) {
			Log.e("PUZZLE", ex.toString());
		} finally {
			Log.i("PUZZLE","End transaction");
			db_writable.endTransaction();
		}
		return result;
		
	}
	
	/**
	 * Deletes all line rows and returns true only when the transaction was marked successful.
	 */
	public boolean deleteLine() {
		Log.i("PUZZLE","DELETING DATA");
		boolean result = false;
		db_writable.beginTransaction();
		
		try {
			Log.i("PUZZLE","Try to delete row: " + LINE_TABLE);
			db_writable.delete(LINE_TABLE, null, null);
			
			db_writable.setTransactionSuccessful();
			result = true;
		} catch (Exception ex) {
			Log.e("PUZZLE", ex.toString());

		} finally {
			Log.i("PUZZLE","End transaction");
			db_writable.endTransaction();
		}
		return result;
	}
}
