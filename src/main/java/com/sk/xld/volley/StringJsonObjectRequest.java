/*
 * Sends a POST whose JSON reply is turned into an ObjectResult holding one typed data value, then
 * passes that result to the caller's listener. The parent class does the network parsing and calls
 * parse, then fills in the code and message.
 */
package com.sk.xld.volley;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;

import java.util.Map;

public class StringJsonObjectRequest<T> extends StringJsonRequest<ObjectResult<T>> {

	public interface Listener<T> {
		void onResponse(ObjectResult<T> result);
	}

	private final Listener<T> mListener;
	private final Class<T> mClazz;

	public StringJsonObjectRequest(String url, Response.ErrorListener errorListener, Listener<T> listener,
			Class<T> clazz, Map<String, String> params) {
		super(url, errorListener, params);
		mListener = listener;
		mClazz = clazz;
	}

	@Override
	ObjectResult<T> parse(JSONObject json) {
		ObjectResult<T> result = new ObjectResult<T>();
		// Passing Void.class, or getting a reply without data, leaves data unset, so only
		// resultCode and resultMsg are delivered.
		if (mClazz != Void.class && json.get("data") != null) {
			result.setData(json.getObject("data", mClazz));
		}
		return result;
	}

	@Override
	protected void deliverResponse(ObjectResult<T> response) {
		mListener.onResponse(response);
	}
}
