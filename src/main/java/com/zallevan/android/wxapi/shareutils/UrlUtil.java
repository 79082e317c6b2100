package com.zallevan.android.wxapi.shareutils;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class UrlUtil {
	/**
	 * 将 key=value&key=value 形式的参数解析成Bundle对象
	 */
	public static Bundle parseParams(String query) {
		Bundle bundle = new Bundle();
		if (query != null) {
			String[] pairs = query.split("&");
			for (String p : pairs) {
				// Everything after the first "=" is the value. "a=b=c" gives a→b=c, and "a" or "a="
				// is dropped, as is a piece that cannot be decoded.
				String[] res = p.split("=", 2);
				if (res != null && res.length > 1 && res[1].length() > 0) {
					try {
						bundle.putString(URLDecoder.decode(res[0]), URLDecoder.decode(res[1]));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		return bundle;
	}

	/**
	 * 将url的query部分和fragment部分解析成Bundle对象
	 */
	public static Bundle parseUrlParams(String url) {
		try {
			URL u = new URL(url);
			Bundle queryParams = parseParams(u.getQuery());
			Bundle fragmentParams = parseParams(u.getRef());
			// Fragment values replace query values that have the same key.
			queryParams.putAll(fragmentParams);
			return queryParams;
		} catch (MalformedURLException e) {
			// url无效时返回空Bundle
		}
		return new Bundle();
	}
}
