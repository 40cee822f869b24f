/*
 * Data returned by the register or login call; LoginHelper.setLoginUser treats a missing or empty
 * userId as failure and saves access_token as the session token.
 */
package com.sk.xld.bean;

public class LoginRegisterResult {
	private String userId;
	private String nickname;
	private String access_token;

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

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
