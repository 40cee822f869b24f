/*
 * Current user's id, telephone and password as saved by UserSp; an empty userId means no one is
 * logged in (see LoginHelper.isUserValidation).
 */
package com.sk.xld.bean;

public class User {
	private String userId = "";
	private String telephone = "";
	/**
	 * Defaults to null, unlike the other two fields; LoginHelper stores an MD5 digest here.
	 */
	private String password;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
