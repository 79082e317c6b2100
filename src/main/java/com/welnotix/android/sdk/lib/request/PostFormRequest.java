/*
 * POST request whose URL gets the method appended and whose body is chosen when it executes: form
 * parameters when any exist, otherwise the plain params. buildJsonBody also assembles a JSON text
 * from the method, the params and the headers.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFormRequest<R extends BaseResult> extends PostMethodRequest<R> {

	public PostFormRequest(Class<R> cls, String url, String method) {
		super(cls, url, method);
	}

	public PostFormRequest(Class<R> cls, String url) {
		super(cls, url);
	}

	@Override
	protected String getRequestUrl() {
		// With a non-empty method the URL is StringUtils.join of "/", the base URL and the method;
		// otherwise the base URL is used unchanged.
		String method = this.getMethod();
		String host = super.getRequestUrl();
		if (!StringUtils.isEmpty(method)) {
			return StringUtils.join("/", host, method);
		}
		return host;
	}

	@Override
	protected HttpRequest.HttpRequestResult executeRequest(String host, HashMap<String, Object> headers, HashMap<String, Object> params, HashMap<String, Object> formParams) {
		// A non-empty formParams map is posted alone through postForm, and params are left out of
		// that call.
		if ( formParams == null || formParams.size() <=0) {
			return HttpRequest.postParams(host, headers, params);
		} else {
			return HttpRequest.postForm(host, headers, formParams);
		}
	}

	@Override
	protected String buildJsonBody(HashMap<String, Object> headers, HashMap<String, Object> params) throws JSONException {
		JSONObject json = new JSONObject();
		putMethod(json);
		// Params are put after the method key, and JSONObject.put replaces existing keys, so a
		// param named method overrides it.
		putFormFields(json, params);
		putParams(json, headers);
		return json.toString();
	}

	@Override
	protected void putMethod(JSONObject json) throws JSONException {
		json.put("method", getMethod());
	}

	private void putFormFields(JSONObject json, HashMap<String, Object> headers) throws JSONException {
		if ( headers == null || headers.size() <= 0) {
			return;
		}
		Set<String> headerNames = headers.keySet();
		for (String headerName : headerNames) {
			json.put(headerName, headers.get(headerName));
		}
	}
}
