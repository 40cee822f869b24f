/*
 * One row of the friend table, used for both contacts and rooms, the two told apart by roomFlag.
 * Text fields default to "" so a new Friend holds no null text, and FriendDao also maps NULL
 * columns to "". Serializable lets it be put into an Intent or Bundle. getShowName is the only
 * derived value.
 */
package com.sk.xld.bean;

import java.io.Serializable;

public class Friend implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Row id from the table's autoincrement column; 0 for a Friend not read from the database.
	 */
	private int _id;
	private String userId = "";
	private String nickName = "";
	private String remarkName = "";
	private String description = "";
	private String avatarurl = "";
	private String roomCreateUserId = "";
	private String locAddr = "";
	/**
	 * Coordinates are kept as text, matching the TEXT columns toLat and toLng.
	 */
	private String toLat = "";
	private String toLng = "";
	/**
	 * Non-zero marks a room; FriendDao's getAllRooms and getAllContacts split the rows on this
	 * value.
	 */
	private int roomFlag;
	private int userSize;
	private int login_state;
	private int isbmenber;
	private int isguide;
	private int istraveler;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public String getRoomCreateUserId() {
		return roomCreateUserId;
	}

	public void setRoomCreateUserId(String roomCreateUserId) {
		this.roomCreateUserId = roomCreateUserId;
	}

	public String getLocAddr() {
		return locAddr;
	}

	public void setLocAddr(String locAddr) {
		this.locAddr = locAddr;
	}

	public String getToLat() {
		return toLat;
	}

	public void setToLat(String toLat) {
		this.toLat = toLat;
	}

	public String getToLng() {
		return toLng;
	}

	public void setToLng(String toLng) {
		this.toLng = toLng;
	}

	public int getRoomFlag() {
		return roomFlag;
	}

	public void setRoomFlag(int roomFlag) {
		this.roomFlag = roomFlag;
	}

	public int getUserSize() {
		return userSize;
	}

	public void setUserSize(int userSize) {
		this.userSize = userSize;
	}

	public int getLogin_state() {
		return login_state;
	}

	public void setLogin_state(int login_state) {
		this.login_state = login_state;
	}

	public int getIsbmenber() {
		return isbmenber;
	}

	public void setIsbmenber(int isbmenber) {
		this.isbmenber = isbmenber;
	}

	public int getIsguide() {
		return isguide;
	}

	public void setIsguide(int isguide) {
		this.isguide = isguide;
	}

	public int getIstraveler() {
		return istraveler;
	}

	public void setIstraveler(int istraveler) {
		this.istraveler = istraveler;
	}

	/** 备注名，没有时为昵称 */
	public String getShowName() {
		// Example: remark "" and nickname "Tom" give "Tom"; the null check also covers a remark
		// set to null through the setter.
		return remarkName == null || remarkName.isEmpty() ? nickName : remarkName;
	}
}
