/*
 * Holds a verification code, the phone number it belongs to and an int overdue time, as written to
 * and read from the auth_code table by AuthCodeDao.
 */
package com.sk.xld.bean;

public class AuthCode {
	private String randcode;
	private String phoneNumber;
	private int overdueTime;

	public String getRandcode() {
		return randcode;
	}

	public void setRandcode(String randcode) {
		this.randcode = randcode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getOverdueTime() {
		return overdueTime;
	}

	public void setOverdueTime(int overdueTime) {
		this.overdueTime = overdueTime;
	}
}
