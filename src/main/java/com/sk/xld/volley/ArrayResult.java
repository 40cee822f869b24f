/*
 * Result whose data is a list of T; StringJsonArrayRequest fills it from the reply's data array.
 */
package com.sk.xld.volley;

import java.util.List;

public class ArrayResult<T> extends Result {
	private List<T> data;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
