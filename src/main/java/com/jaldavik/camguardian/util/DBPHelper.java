/*
 * Opens the app's SQLite database jaldavik.db, creating its videolist and record tables on first
 * use and recreating them when the version changes.
 */
package com.jaldavik.camguardian.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBPHelper  extends SQLiteOpenHelper {

	// Database Version
	public static final int DATABASE_VERSION = 1;

	private static DBPHelper mInstance;

	public static final String DATABASE_NAME = "jaldavik.db";

	public DBPHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * Returns one shared helper, created with the first context passed; later contexts are
	 * ignored. The public constructor still allows separate instances.
	 */
	public static synchronized DBPHelper getInstance(Context context){
		if (mInstance == null) {
			mInstance = new DBPHelper(context);
		}
		return mInstance;
	}

	// Creates the video list and record tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_USER_TABLE = "CREATE TABLE videolist"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT"
				+",start INTEGER"
				+",end INTEGER"
				+",time_stamp INTEGER"
				+",has_audio INTEGER"
				+",dev_name VARCHAR"+")";
		db.execSQL(CREATE_USER_TABLE);

        String re="CREATE TABLE record(_id INTEGER PRIMARY KEY AUTOINCREMENT,updatetime DATE,list_size INTEGER,rectime DATE,dev_name VARCHAR)";
        db.execSQL(re);
	}

	/**
	 * Drops both tables before recreating them, so raising DATABASE_VERSION deletes all stored
	 * rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + "videolist");
		db.execSQL("DROP TABLE IF EXISTS " + "record");

		onCreate(db);
	}




}
