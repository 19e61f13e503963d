/*
 * Creates and opens the SQLite database that holds download records and purchase records, with
 * column names kept as shared constants for the query code. Two tables are built on first
 * creation: one row per download and one per mobile/song pair.
 */
package com.obvanex.panxiaofen.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper
{
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "download";
	public static final String TABLE_NAME = "download";
	public static final String TABLE_NAME_BUY = "buy_record";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String SINGER_NAME = "singername";
	public static final String URL = "url";
	public static final String STATUS = "status";
	public static final String FILEPATH = "filepath";
	public static final String TYPE = "type";
	public static final String TOTAL_SIZE = "total_size";
	public static final String DOWN_SIZE = "down_size";
	public static final String IMAGE_URL = "image_url";
	public static final String MOBILE = "mobile";
	public static final String SONG_ID = "song_id";

	/**
	 * Uses the fixed name and version, so every instance opens the same database file.
	 */
	public DownloadDBHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	public DownloadDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// SQLite does not enforce the varchar(20) lengths. The id column is filled automatically,
		// so callers never set it.
		String sql = "create table " + TABLE_NAME + "(" + ID + " integer primary key autoincrement," + NAME
				+ " varchar(20)," + SINGER_NAME + " varchar(20)," + URL + " varchar," + STATUS + " int," + FILEPATH
				+ " varchar," + TYPE + " int," + TOTAL_SIZE + " int," + DOWN_SIZE + " int," + IMAGE_URL + " varchar,"
				+ SONG_ID + " int"  + ")";
		// onCreate runs only when the database file does not exist yet, so changes here reach
		// existing installs only through a version change.
		db.execSQL(sql);

		String buySql = "create table " + TABLE_NAME_BUY + "(" + ID + " integer primary key autoincrement," + MOBILE
				+ " varchar(20)," + SONG_ID + " int)";
		db.execSQL(buySql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

}
