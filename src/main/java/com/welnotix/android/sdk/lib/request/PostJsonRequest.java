/*
 * POST request that sends a JSON text fixed in its constructor and ignores params and form params;
 * the URL gets the method appended when one is set.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 包含参数的JSONPOST请求
 */
public class PostJsonRequest<R extends BaseResult> extends PostMethodRequest<R> {
	private static final String ACCESS_TOKEN_KEY = "access_token";
	private String body;

	public PostJsonRequest(Class<R> rClass, String url, long[] ids) {
		super(rClass, url);
		// Ids are written with Arrays.toString, e.g. {1, 2} gives "[1, 2]", a JSON array; null ids
		// give an empty body.
		this.body = (ids == null) ? "" : Arrays.toString(ids);
	}

	public PostJsonRequest(Class<R> rClass, String url, JSONObject body) {
		super(rClass, url);
		this.body = (body == null) ? "" : body.toString();
	}

	@Override
	protected String getRequestUrl() {
		String method = this.getMethod();
		String host = super.getRequestUrl();
		if (!StringUtils.isEmpty(method)) {
			return StringUtils.join("/", host, method);
		}
		return host;
	}

	/**
	 * Stores the string as given, null included, with no check.
	 */
	public PostJsonRequest(Class<R> rClass, String url, String body) {
		super(rClass, url);
		this.body = body;
	}

	@Override
	protected HttpRequest.HttpRequestResult executeRequest(String host, HashMap<String, Object> headers, HashMap<String, Object> params, HashMap<String, Object> formParams) {
		return HttpRequest.postJson(host, headers, body);
	}
}
