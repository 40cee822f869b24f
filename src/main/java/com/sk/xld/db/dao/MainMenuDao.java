/*
 * Lists, adds and deletes home menu entries in main_menu through the shared database. Entries come
 * back in _id order, which for the autoincrement key is insertion order.
 */
package com.sk.xld.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sk.xld.bean.MainMenu;
import com.sk.xld.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的首页菜单
 */
public class MainMenuDao {
	private static final MainMenuDao INSTANCE = new MainMenuDao();

	public static MainMenuDao getInstance() {
		return INSTANCE;
	}

	public List<MainMenu> getAllMainMenu() {
		List<MainMenu> list = new ArrayList<MainMenu>();
		Cursor c = SQLiteHelper.getDb().query("main_menu", null, null, null, null, null, "_id");
		while (c.moveToNext()) {
			MainMenu menu = new MainMenu();
			menu.set_id(c.getInt(c.getColumnIndex("_id")));
			menu.setTitle(c.getString(c.getColumnIndex("title")));
			menu.setSubtitle(c.getString(c.getColumnIndex("subtitle")));
			menu.setImgurl(c.getString(c.getColumnIndex("imgurl")));
			menu.setUrl(c.getString(c.getColumnIndex("url")));
			list.add(menu);
		}
		c.close();
		return list;
	}

	/** 返回删除的行数 */
	public int delMainMenu(MainMenu menu) {
		// Returns 0 when no row has that id, for example a MainMenu whose _id was never set
		// (autoincrement ids start at 1).
		return SQLiteHelper.getDb().delete("main_menu", "_id = ?", new String[] { String.valueOf(menu.get_id()) });
	}

	public void addMainMenu(MainMenu menu) {
		ContentValues values = new ContentValues();
		values.put("title", menu.getTitle());
		values.put("subtitle", menu.getSubtitle());
		values.put("imgurl", menu.getImgurl());
		values.put("url", menu.getUrl());
		// No _id is put, so the database assigns the next autoincrement value.
		SQLiteHelper.getDb().insert("main_menu", null, values);
	}
}
