/*
 * Request whose JSON reply has its data array converted into an ArrayResult of clazz elements,
 * which is then handed to the listener.
 */
package com.sk.xld.volley;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Map;

public class StringJsonArrayRequest<T> extends StringJsonRequest<ArrayResult<T>> {

	public interface Listener<T> {
		void onResponse(ArrayResult<T> result);
	}

	private final Listener<T> mListener;
	private final Class<T> mClazz;

	public StringJsonArrayRequest(String url, Response.ErrorListener errorListener, Listener<T> listener,
			Class<T> clazz, Map<String, String> params) {
		super(url, errorListener, params);
		mListener = listener;
		mClazz = clazz;
	}

	@Override
	ArrayResult<T> parse(JSONObject json) {
		ArrayResult<T> result = new ArrayResult<T>();
		JSONArray data = json.getJSONArray("data");
		// Missing data gives an empty list rather than null; fastjson's toJavaList converts each
		// element to mClazz.
		result.setData(data == null ? new ArrayList<T>() : new ArrayList<T>(data.toJavaList(mClazz)));
		return result;
	}

	@Override
	protected void deliverResponse(ArrayResult<T> response) {
		// Volley calls deliverResponse with the parsed result; the listener must not be null.
		mListener.onResponse(response);
	}
}
