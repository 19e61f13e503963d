/*
 * Reads and writes download and purchase rows through one writable database, opened in the
 * constructor and held until close(). Downloads are keyed in practice by URL: insert becomes an
 * update when a row with that URL exists, and delete, update and the lookups all match on URL.
 * Status values 1 and 3 split rows into unfinished and finished lists, and only status 3 exposes a
 * stored file path. Every query walks its cursor from the first row until past the last, then
 * closes it before returning.
 */
package com.obvanex.panxiaofen.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadDBUtils
{
	private DownloadDBHelper mDbHelper;
	private SQLiteDatabase mSQLiteDB;

	public DownloadDBUtils(Context context)
	{
		// The application context keeps the helper from holding on to a shorter-lived context such
		// as an activity.
		mDbHelper = new DownloadDBHelper(context.getApplicationContext());
		mSQLiteDB = mDbHelper.getWritableDatabase();
	}

	public void close()
	{
		mSQLiteDB.close();
		mDbHelper.close();
	}

	public long insert(DownloadBean bean)
	{
		// For a new URL this returns the new row id, or -1 if SQLite rejects the insert. For an
		// existing URL it returns update's affected-row count, so the number alone does not tell
		// the two cases apart. The song_id column is not written here.
		if (!isExit(bean))
		{
			ContentValues values = new ContentValues();
			values.put(DownloadDBHelper.NAME, bean.getName());
			values.put(DownloadDBHelper.SINGER_NAME, bean.getSingerName());
			values.put(DownloadDBHelper.URL, bean.getUrl());
			values.put(DownloadDBHelper.STATUS, bean.getStatus());
			values.put(DownloadDBHelper.FILEPATH, bean.getFilePath());
			values.put(DownloadDBHelper.TYPE, bean.getType());
			values.put(DownloadDBHelper.TOTAL_SIZE, bean.getTotalSize());
			values.put(DownloadDBHelper.DOWN_SIZE, bean.getDownSize());
			values.put(DownloadDBHelper.IMAGE_URL, bean.getImageUrl());
			
			return mSQLiteDB.insert(DownloadDBHelper.TABLE_NAME, null, values);
		}	
		else
		{
			return update(bean);
		}
	}
	
	public long insertBuyRecord(String mobile, String songId)
	{
		// A mobile/song pair already on record returns 0, which no autoincrement row id takes. So
		// 0 marks a duplicate, while -1 marks a failed insert.
		if (!isExit(mobile,songId))
		{
			ContentValues values = new ContentValues();
			values.put(DownloadDBHelper.MOBILE, mobile);
			values.put(DownloadDBHelper.SONG_ID, songId);
			return mSQLiteDB.insert(DownloadDBHelper.TABLE_NAME_BUY, null, values);
		}	
		else
		{
			return 0;
		}
	}

	public int delete(DownloadBean bean)
	{
		// Removes every row with this URL and returns how many were deleted, or 0 if none matched.
		return mSQLiteDB.delete(DownloadDBHelper.TABLE_NAME, DownloadDBHelper.URL + "=?", new String[] { bean.getUrl() });
	}

	public int update(DownloadBean bean)
	{
		ContentValues values = new ContentValues();
		values.put(DownloadDBHelper.NAME, bean.getName());
		values.put(DownloadDBHelper.SINGER_NAME, bean.getSingerName());
		values.put(DownloadDBHelper.URL, bean.getUrl());
		values.put(DownloadDBHelper.STATUS, bean.getStatus());
		values.put(DownloadDBHelper.FILEPATH, bean.getFilePath());
		values.put(DownloadDBHelper.TYPE, bean.getType());
		values.put(DownloadDBHelper.TOTAL_SIZE, bean.getTotalSize());
		values.put(DownloadDBHelper.DOWN_SIZE, bean.getDownSize());
		values.put(DownloadDBHelper.IMAGE_URL, bean.getImageUrl());
		Log.e("DD", "name=" + bean.getName() + ",status=" + bean.getStatus());
		// Every row sharing the URL is overwritten with the same values, and the returned count is
		// the number of rows matched.
		return mSQLiteDB.update(DownloadDBHelper.TABLE_NAME, values, DownloadDBHelper.URL + "=?",
				new String[] { bean.getUrl() });
	}

	public List<DownloadBean> getAllBean()
	{
		List<DownloadBean> lists = new ArrayList<DownloadBean>();
		Cursor cur = mSQLiteDB.query(DownloadDBHelper.TABLE_NAME, null, null, null, null, null, null);
		// On an empty result, moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		cur.moveToFirst();
		while (!cur.isAfterLast())
		{
			lists.add(parseBean(cur));
			cur.moveToNext();
		}

		cur.close();

		return lists;
	}
	
	/**
	 * Adds to the caller's map without clearing it. A finished row maps its URL to its file path,
	 * any other status maps it to null, and a URL already in the map is overwritten.
	 */
	public void getAllDownUrl(HashMap<String, String> map){
		Cursor cur = mSQLiteDB.query(DownloadDBHelper.TABLE_NAME, null, null, null, null, null, null);
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			String url = cur.getString(cur.getColumnIndex(DownloadDBHelper.URL));
			// 3: download complete
			if(cur.getInt(cur.getColumnIndex(DownloadDBHelper.STATUS)) == 3){
				String path = cur.getString(cur.getColumnIndex(DownloadDBHelper.FILEPATH));
				map.put(url, path);
			}else{
				map.put(url, null);
			}
			cur.moveToNext();
		}
		cur.close();
	}
	
	public String getLocalPath(String url){
		String ret = null;
		Cursor cur = mSQLiteDB.query(DownloadDBHelper.TABLE_NAME, null, DownloadDBHelper.URL + "=?",
				new String[] { url }, null, null, null);
		cur.moveToFirst();
		// If several rows share the URL, the last finished one read decides the path. A null
		// result means no row exists or none is finished.
		while(!cur.isAfterLast()){
			cur.getString(cur.getColumnIndex(DownloadDBHelper.URL));
			if(cur.getInt(cur.getColumnIndex(DownloadDBHelper.STATUS)) == 3){
				ret = cur.getString(cur.getColumnIndex(DownloadDBHelper.FILEPATH));
			}
			cur.moveToNext();
		}
		cur.close();
		return ret;
	}

	public HashMap<String, String> queryAllBuyRecord()
	{
		HashMap<String, String> records = new HashMap<String, String>();
		Cursor cur = mSQLiteDB.query(DownloadDBHelper.TABLE_NAME_BUY, null, null, null, null, null, null);
		cur.moveToFirst();
		while (!cur.isAfterLast())
		{
			String songId = cur.getString(cur.getColumnIndex(DownloadDBHelper.SONG_ID));
			String mobile = cur.getString(cur.getColumnIndex(DownloadDBHelper.MOBILE));
			// Keyed by song id, so when two mobiles bought the same song, e.g. rows (A, 7) then
			// (B, 7), only the mobile read last, B, stays in the map.
			records.put(songId, mobile);

			cur.moveToNext();
		}
		cur.close();
		return records;
	}

	public List<DownloadBean> getUncompleteBean()
	{
		List<DownloadBean> lists = new ArrayList<DownloadBean>();
		Cursor cur = mSQLiteDB.query(DownloadDBHelper.TABLE_NAME, null, DownloadDBHelper.STATUS + "=1",
				null, null, null, null);
		cur.moveToFirst();
		while (!cur.isAfterLast())
		{
			lists.add(parseBean(cur));
			cur.moveToNext();
		}
		cur.close();
		return lists;
	}

	public List<DownloadBean> getCompleteBean()
	{
		List<DownloadBean> lists = new ArrayList<DownloadBean>();
		Cursor cur = mSQLiteDB.query(DownloadDBHelper.TABLE_NAME, null, DownloadDBHelper.STATUS + "=3",
				null, null, null, null);
		cur.moveToFirst();
		while (!cur.isAfterLast())
		{
			lists.add(parseBean(cur));
			cur.moveToNext();
		}
		cur.close();
		return lists;
	}

	public DownloadBean getBeanByUrl(String url)
	{
		DownloadBean bean = null;
		Cursor cur = mSQLiteDB.query(DownloadDBHelper.TABLE_NAME, null, DownloadDBHelper.URL + "=?",
				new String[] { url }, null, null, null);
		cur.moveToFirst();
		// Keeps the last row read, so with duplicate URLs the last one wins. Returns null when
		// none match.
		while (!cur.isAfterLast())
		{
			bean = parseBean(cur);
			cur.moveToNext();
		}
		cur.close();
		return bean;
	}

	public boolean isExit(String url)
	{
		Cursor cur = mSQLiteDB.query(DownloadDBHelper.TABLE_NAME, null, DownloadDBHelper.URL + "=?",
				new String[] { url }, null, null, null);
		// moveToFirst is true exactly when the query returned at least one row.
		boolean ret = cur.moveToFirst();
		cur.close();
		return ret;
	}
	
	public boolean isExit(String mobile,String songId)
	{
		Cursor cur = mSQLiteDB.query(DownloadDBHelper.TABLE_NAME_BUY, null, DownloadDBHelper.MOBILE + "=?"+" AND "+DownloadDBHelper.SONG_ID+"=?",
				new String[] { mobile,songId }, null, null, null);
		boolean ret = cur.moveToFirst();
		cur.close();
		return ret;
	}

	/**
	 * Same check as isExit(String), but it reads the URL from the bean. insert relies on this
	 * overload.
	 */
	public boolean isExit(DownloadBean bean)
	{
		Cursor cur = mSQLiteDB.query(DownloadDBHelper.TABLE_NAME, null, DownloadDBHelper.URL + "=?",
				new String[] { bean.getUrl() }, null, null, null);
		boolean ret = cur.moveToFirst();
		cur.close();
		return ret;
	}

	private DownloadBean parseBean(Cursor cur)
	{
		// Reads the current row without moving the cursor. The id and song_id columns are not
		// copied into the bean.
		DownloadBean bean = new DownloadBean();
		bean.setName(cur.getString(cur.getColumnIndex(DownloadDBHelper.NAME)));
		bean.setSingerName(cur.getString(cur.getColumnIndex(DownloadDBHelper.SINGER_NAME)));
		bean.setUrl(cur.getString(cur.getColumnIndex(DownloadDBHelper.URL)));
		bean.setStatus(cur.getInt(cur.getColumnIndex(DownloadDBHelper.STATUS)));
		bean.setFilePath(cur.getString(cur.getColumnIndex(DownloadDBHelper.FILEPATH)));
		bean.setType(cur.getInt(cur.getColumnIndex(DownloadDBHelper.TYPE)));
		bean.setTotalSize(cur.getInt(cur.getColumnIndex(DownloadDBHelper.TOTAL_SIZE)));
		bean.setDownSize(cur.getInt(cur.getColumnIndex(DownloadDBHelper.DOWN_SIZE)));
		bean.setImageUrl(cur.getString(cur.getColumnIndex(DownloadDBHelper.IMAGE_URL)));
		return bean;
	}
}
