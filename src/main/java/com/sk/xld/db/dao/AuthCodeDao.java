/*
 * Saves, lists and deletes verification codes in auth_code, keyed by phone number, through the
 * shared database from SQLiteHelper.getDb.
 */
package com.sk.xld.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.sk.xld.bean.AuthCode;
import com.sk.xld.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的验证码
 */
public class AuthCodeDao {
	private static final AuthCodeDao INSTANCE = new AuthCodeDao();

	public static AuthCodeDao getInstance() {
		return INSTANCE;
	}

	public void saveAuthCode(AuthCode authCode) {
		ContentValues values = new ContentValues();
		values.put("randcode", authCode.getRandcode());
		values.put("phoneNumber", authCode.getPhoneNumber());
		values.put("overdueTime", authCode.getOverdueTime());
		// Each save adds a new row; earlier codes for the same number stay until clearAuthCode.
		SQLiteHelper.getDb().insert("auth_code", null, values);
	}

	/**
	 * Returns every code saved for the number, or an empty list when none; the phone number is
	 * copied from the argument rather than read from the column.
	 */
	public List<AuthCode> getAuthCode(String phoneNumber) {
		List<AuthCode> list = new ArrayList<AuthCode>();
		Cursor cursor = SQLiteHelper.getDb().query("auth_code", null, "phoneNumber = ?",
				new String[] { phoneNumber }, null, null, null);
		while (cursor.moveToNext()) {
			AuthCode authCode = new AuthCode();
			authCode.setRandcode(cursor.getString(cursor.getColumnIndex("randcode")));
			authCode.setPhoneNumber(phoneNumber);
			authCode.setOverdueTime(cursor.getInt(cursor.getColumnIndex("overdueTime")));
			list.add(authCode);
		}
		cursor.close();
		return list;
	}

	public void clearAuthCode(String phoneNumber) {
		// Removes all rows for that number, not just expired ones.
		SQLiteHelper.getDb().delete("auth_code", "phoneNumber = ?", new String[] { phoneNumber });
	}
}
