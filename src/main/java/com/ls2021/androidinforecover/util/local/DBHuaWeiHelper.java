/*
 * Stores per-user, per-type free-use counts in a local SQLite database, in two tables with the
 * same columns: one for free uses and one for free previews. Every public method opens the
 * writable database through the shared DBOpenHelper and keeps it in the db field. It runs one
 * insert, update, query or delete, then closes the database, so no handle stays open between
 * calls. Counts are kept as text, and a new row starts at "1".
 */
package com.ls2021.androidinforecover.util.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHuaWeiHelper {

	private Context mContext;

	private DBOpenHelper helper;

	private SQLiteDatabase db;
	/**
	 * Raising this makes SQLite call onUpgrade, which is empty, so tables on existing installs
	 * keep their current schema.
	 */
	private static final int version = 1;// 数据库版本

	private static final String name = "dbhelper_huawei_local.db";// 数据库名

	/**
	 * onCreate runs only when the database file does not exist yet, on the first
	 * getWritableDatabase call.
	 */
	public static class DBOpenHelper extends SQLiteOpenHelper {
		/*
		 * 创建数据库表
		 */

		public DBOpenHelper(Context context) {
			super(context, name, null, version);// 第三个参数是CursorFactory指定在执行查询时
												// 获得一个游标实例的工厂类
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// id为自增长；userid表示useid,freecount表示剩余次数,type表示类型
			String sqlhuawei = "create table local_huawei_infos(id Integer primary key,userid varchar(64),freecount varchar(36),type varchar(256),remark2 varchar(256),remark3 varchar(256))";
			// An id declared Integer primary key is filled in by SQLite when an insert leaves it
			// out; freecount is text, not a number.
			db.execSQL(sqlhuawei);
			
			// This table has the same columns but is kept separate, for preview counts.
			String sqlViewfilebefore = "create table local_huawei_viewfile_before_infos(id Integer primary key,userid varchar(64),freecount varchar(36),type varchar(256),remark2 varchar(256),remark3 varchar(256))";
			db.execSQL(sqlViewfilebefore);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	public DBHuaWeiHelper(Context context) {
		this.mContext = context;
		// The database is not opened here; that waits until a method calls getWritableDatabase.
		if (helper == null) {
			helper = new DBOpenHelper(mContext);
		}
	}
	
	/*
	 * 插入免费1次记录数据
	 * @param: userId以及类型
	 * 
	 */
	public void insert(String userId, String type) {
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		// New rows start with a count of "1", stored as text.
		values.put("freecount", "1");
		values.put("type", type);
		values.put("remark2", "");
		values.put("remark3", "");
		// Nothing makes userid plus type unique, so inserting twice for one pair adds a second
		// row; isExists lets a caller check first.
		db.insert("local_huawei_infos", null, values);
		db.close();
	}

	// 更新免费使用次数
	public void updateFreeCount(String userId,String type,String freecount){
		db=helper.getWritableDatabase();
		String sql = "update local_huawei_infos set freecount=? where userid=? and type=? ";
		// If no row matches the userid and type, nothing is changed and no row is added.
		db.execSQL(sql,new Object[]{freecount,userId,type});
		db.close();
	}
	

	/*
	 * 查询数据库看是否存在id
	 * @param: userid
	 * 
	 * @return: 存在时返回true
	 */

	public boolean isExists(String userId,String type) {
		boolean result = false;
		db=helper.getWritableDatabase();
		String sql = "select * from local_huawei_infos where userid=? and type=? ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId,type});
		int count = 0;
		// Any matching row makes the result true; with none, it stays false.
		while(cursor.moveToNext()){
			count++;
		}
		cursor.close();
		db.close();
		if(count>0){
			result = true;
		}
		return result;
	}
	/*
	 * 查询该用户免费次数
	 * @param: userid
	 * 
	 * @return: userid的免费使用次数
	 */
	public String getCount(String userId,String type) {
		String freecount = "0";
		db=helper.getWritableDatabase();
		String sql = "select * from local_huawei_infos where userid=?  and type=? ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId,type});
		// With several rows for the pair, the last one read wins; with none, the default "0" is
		// returned.
		while(cursor.moveToNext()){
			freecount = cursor.getString(cursor.getColumnIndex("freecount"));
		}
		cursor.close();
		db.close();
		return freecount;
	}
	
	/*
	 * 删除数据
	 */
	public void delete(String id){
		db=helper.getWritableDatabase();
		String where ="id=?";
		// This deletes by the primary key id, not by userid; the id string is bound as an
		// argument.
		db.delete("local_huawei_infos", where, new String[]{id});
		db.close();
	}
	
	
	
	
	/*
	 * 插入免费预览1次记录数据
	 * @param: userId以及类型
	 * 
	 */
	public void insertViewFile(String userId, String type) {
		db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		values.put("freecount", "1");
		values.put("type", type);
		values.put("remark2", "");
		values.put("remark3", "");
		// This mirrors insert but writes to the preview table, also starting at "1".
		db.insert("local_huawei_viewfile_before_infos", null, values);
		db.close();
	}

	// 更新免费预览次数
	public void updateFreeCountViewFile(String userId,String type,String freecount){
		db=helper.getWritableDatabase();
		String sql = "update local_huawei_viewfile_before_infos set freecount=? where userid=? and type=? ";
		// As with updateFreeCount, an unmatched pair leaves the table unchanged.
		db.execSQL(sql,new Object[]{freecount,userId,type});
		db.close();
	}
	

	/*
	 * 查询数据库看是否存在id(存在时候返回result为true)
	 * @param: userid
	 * 
	 * @return: 是否存在
	 */

	public boolean isExistsViewFile(String userId,String type) {
		boolean result = false;
		db=helper.getWritableDatabase();
		String sql = "select * from local_huawei_viewfile_before_infos where userid=? and type=? ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId,type});
		int count = 0;
		// Only the row count matters here; no columns are read.
		while(cursor.moveToNext()){
			count++;
		}
		cursor.close();
		db.close();
		if(count>0){
			result = true;
		}
		return result;
	}
	/*
	 * 查询该用户免费预览次数
	 * @param: userid
	 * 
	 * @return: userid的免费使用次数
	 */
	public String getCountViewFile(String userId,String type) {
		String freecount = "0";
		db=helper.getWritableDatabase();
		String sql = "select * from local_huawei_viewfile_before_infos where userid=?  and type=? ";
		Cursor cursor = db.rawQuery(sql, new String[]{userId,type});
		// The last matching row wins, and "0" comes back when the pair has no row.
		while(cursor.moveToNext()){
			freecount = cursor.getString(cursor.getColumnIndex("freecount"));
		}
		cursor.close();
		db.close();
		return freecount;
	}
	
	/*
	 * 删除数据
	 */
	public void deleteViewFile(String id){
		db=helper.getWritableDatabase();
		String where ="id=?";
		// This removes one preview row by its primary key id.
		db.delete("local_huawei_viewfile_before_infos", where, new String[]{id});
		db.close();
	}
	
	
	

}
