/*
 * PUT request that sends a JSON text fixed at construction through HttpRequest.putJson, with the
 * method appended to the URL when set; params and form params are ignored.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class PutJsonRequest<R extends BaseResult> extends PutMethodRequest<R> {

	private String body;

	/**
	 * body must be non-null here, since toString is called without a check. A null ids array is
	 * sent as the body "null".
	 */
	public PutJsonRequest(Class<R> rClass, String url, long[] ids) {
		super(rClass, url);
		// Ids are written as a JSON array, e.g. {1, 2} becomes "[1, 2]".
		this.body = Arrays.toString(ids);
	}

	public PutJsonRequest(Class<R> rClass, String url, JSONObject body) {
		super(rClass, url);
		this.body = body.toString();
	}

	public PutJsonRequest(Class<R> rClass, String url, String body) {
		super(rClass, url);
		// The string is stored as given, null included.
		this.body = body;
	}

	@Override
	protected String getRequestUrl() {
		String method = this.getMethod();
		String host = super.getRequestUrl();
		// With a non-empty method the URL becomes StringUtils.join of "/", the base URL and the
		// method.
		if (!StringUtils.isEmpty(method)) {
			return StringUtils.join("/", host, method);
		}
		return host;
	}

	@Override
	protected HttpRequest.HttpRequestResult executeRequest(String host, HashMap<String, Object> headers, HashMap<String, Object> params, HashMap<String, Object> formParams) {
		return HttpRequest.putJson(host, headers, body);
	}
}
