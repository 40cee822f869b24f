/*
 * Sends form parameters as an uncached POST and turns the UTF-8 JSON reply into a Result.
 * Subclasses build the result from the JSON in parse, and parseNetworkResponse then sets
 * resultCode and resultMsg on it before Volley delivers it.
 */
package com.sk.xld.volley;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 以表单 POST 发送参数，把返回的 JSON 用 fastjson 解析成结果对象。
 */
abstract class StringJsonRequest<R extends Result> extends Request<R> {
	private final Map<String, String> mParams;

	StringJsonRequest(String url, Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mParams = params;
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	/** 把 JSON 中的 data 解析到结果对象 */
	abstract R parse(JSONObject json);

	@Override
	protected Response<R> parseNetworkResponse(NetworkResponse response) {
		try {
			JSONObject json = JSON.parseObject(new String(response.data, "UTF-8"));
			R result = parse(json);
			// fastjson's getIntValue gives 0 when resultCode is absent, so a reply without it
			// reads as code 0.
			result.setResultCode(json.getIntValue("resultCode"));
			result.setResultMsg(json.getString("resultMsg"));
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | RuntimeException e) {
			return Response.error(new com.android.volley.ParseError(e));
		}
	}
}
