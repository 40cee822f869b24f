/*
 * Reads contacts and rooms from the friend table, always filtered by the owning user's id. Each
 * public method builds a selection and passes it to query. query orders rows by _id and maps every
 * column into a Friend, turning NULL text into "".
 */
package com.sk.xld.db.dao;

import android.database.Cursor;

import com.sk.xld.bean.Friend;
import com.sk.xld.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的好友和房间（roomFlag 不为 0 的是房间），按所属用户 ownerId 区分
 */
public class FriendDao {
	private static final FriendDao INSTANCE = new FriendDao();

	public static FriendDao getInstance() {
		return INSTANCE;
	}

	public List<Friend> getAllRooms(String ownerId) {
		// Rooms are rows with non-zero roomFlag; getAllContacts below takes the complement for the
		// same owner.
		return query("ownerId = ? AND roomFlag != 0", new String[] { ownerId });
	}

	public List<Friend> getAllContacts(String ownerId) {
		return query("ownerId = ? AND roomFlag = 0", new String[] { ownerId });
	}

	/** 不是好友时返回 null */
	public Friend getFriend(String ownerId, String userId) {
		List<Friend> friends = query("ownerId = ? AND userId = ?", new String[] { ownerId, userId });
		// If several rows match, the one with the smallest _id is returned, since query orders by
		// _id.
		return friends.isEmpty() ? null : friends.get(0);
	}

	private List<Friend> query(String selection, String[] args) {
		List<Friend> list = new ArrayList<Friend>();
		Cursor c = SQLiteHelper.getDb().query("friend", null, selection, args, null, null, "_id");
		while (c.moveToNext()) {
			Friend f = new Friend();
			f.set_id(c.getInt(c.getColumnIndex("_id")));
			f.setUserId(string(c, "userId"));
			f.setNickName(string(c, "nickName"));
			f.setRemarkName(string(c, "remarkName"));
			f.setDescription(string(c, "description"));
			f.setAvatarurl(string(c, "avatarurl"));
			f.setRoomCreateUserId(string(c, "roomCreateUserId"));
			f.setLocAddr(string(c, "locAddr"));
			f.setToLat(string(c, "toLat"));
			f.setToLng(string(c, "toLng"));
			f.setRoomFlag(c.getInt(c.getColumnIndex("roomFlag")));
			f.setUserSize(c.getInt(c.getColumnIndex("userSize")));
			f.setLogin_state(c.getInt(c.getColumnIndex("login_state")));
			f.setIsbmenber(c.getInt(c.getColumnIndex("isbmenber")));
			f.setIsguide(c.getInt(c.getColumnIndex("isguide")));
			f.setIstraveler(c.getInt(c.getColumnIndex("istraveler")));
			list.add(f);
		}
		c.close();
		return list;
	}

	/** 文本列为空时取 "" */
	private static String string(Cursor c, String column) {
		String value = c.getString(c.getColumnIndex(column));
		// Keeps Friend's "" default when the column is NULL.
		return value == null ? "" : value;
	}
}
