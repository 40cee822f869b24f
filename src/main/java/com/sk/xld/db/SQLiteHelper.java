/*
 * Creates xld.db at version 1 with the auth_code, friend and main_menu tables. Hands out a
 * writable database tied to the current application instance. The DAOs call getDb for each
 * operation instead of keeping a database reference.
 */
package com.sk.xld.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sk.xld.MyApplication;

/**
 * 应用的数据库：验证码、好友和房间、首页菜单
 */
public class SQLiteHelper extends SQLiteOpenHelper {
	private static SQLiteHelper sInstance;
	private static Context sContext;

	private SQLiteHelper(Context context) {
		super(context, "xld.db", null, 1);
	}

	/** 属于当前应用实例的数据库 */
	public static synchronized SQLiteDatabase getDb() {
		Context app = MyApplication.getInstance();
		// Rebuilds the helper whenever the application instance differs from the cached one,
		// including the first call when sContext is null; compared by reference.
		if (sContext != app) {
			sInstance = new SQLiteHelper(app);
			sContext = app;
		}
		// The first open of the file runs onCreate and creates the tables.
		return sInstance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE auth_code (_id INTEGER PRIMARY KEY AUTOINCREMENT, randcode TEXT, phoneNumber TEXT, overdueTime INTEGER)");
		// Columns mirror Friend's fields plus ownerId, which FriendDao filters every query on.
		db.execSQL("CREATE TABLE friend (_id INTEGER PRIMARY KEY AUTOINCREMENT, ownerId TEXT, userId TEXT, nickName TEXT,"
				+ " remarkName TEXT, description TEXT, avatarurl TEXT, roomCreateUserId TEXT, locAddr TEXT, toLat TEXT,"
				+ " toLng TEXT, roomFlag INTEGER DEFAULT 0, userSize INTEGER DEFAULT 0, login_state INTEGER DEFAULT 0,"
				+ " isbmenber INTEGER DEFAULT 0, isguide INTEGER DEFAULT 0, istraveler INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE main_menu (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, subtitle TEXT, imgurl TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
