package com.sk.xld.bean;

/**
 * Search result that carries user fields (userId, nickname) alongside room-style fields (id, name,
 * desc, jid, avatarurl, loc) and an int type. Nothing here ties which fields are filled to the
 * value of type. Only getters and setters.
 */
public class QueryFriendResult {
	private String userId;
	private String nickname;
	private String id;
	private String name;
	private String desc;
	private String jid;
	private String avatarurl;
	/**
	 * null unless set.
	 */
	private Loc loc;
	private int type;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public Loc getLoc() {
		return loc;
	}

	public void setLoc(Loc loc) {
		this.loc = loc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
