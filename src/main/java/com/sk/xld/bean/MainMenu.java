/*
 * One home menu entry, matching a row of main_menu. _id is the row id that MainMenuDao.delMainMenu
 * deletes by. addMainMenu leaves it out, so the database assigns a new id.
 */
package com.sk.xld.bean;

public class MainMenu {
	private int _id;
	private String title;
	private String subtitle;
	private String imgurl;
	private String url;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
