/*
 * Wraps one Volley RequestQueue created from the context. It adds requests with a fallback tag and
 * cancels them by tag.
 */
package com.sk.xld.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用唯一的请求队列
 */
public class FastVolley {
	private final RequestQueue mQueue;

	public FastVolley(Context context) {
		mQueue = Volley.newRequestQueue(context);
	}

	/** 请求没有标签时用 tag 作为标签，以便 cancelAll(tag) 取消 */
	public void addDefaultRequest(String tag, Request<?> request) {
		// An existing tag is kept, so cancelAll with the fallback tag does not reach that request.
		if (request.getTag() == null) {
			request.setTag(tag);
		}
		mQueue.add(request);
	}

	public void cancelAll(String tag) {
		mQueue.cancelAll(tag);
	}
}
