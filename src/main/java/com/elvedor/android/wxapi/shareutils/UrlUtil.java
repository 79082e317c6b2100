/*
 * Turns a URL's query and fragment into a Bundle of decoded string pairs, where a fragment value
 * replaces a query value with the same key.
 */
package com.elvedor.android.wxapi.shareutils;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class UrlUtil {

	public static Bundle parseParams(String src) {
        Bundle params = new Bundle();
        // A null source, such as a URL with no query, yields an empty Bundle.
        if (src != null) {
            String[] array = src.split("&");
            for (String s : array) {
                // The limit of 2 keeps later '=' signs in the value, so "a=b=c" gives key "a" and
                // value "b=c".
                String[] arrElem = s.split("=", 2);
                // Pieces with no '=' or an empty value are dropped.
                if (arrElem != null && arrElem.length > 1 && arrElem[1].length() > 0) {
                    try {
                        params.putString(URLDecoder.decode(arrElem[0]), URLDecoder.decode(arrElem[1]));
                    } catch (IllegalArgumentException e) {
                        // A piece that cannot be decoded is skipped.
                    }
                }
            }
        }
        return params;
    }

    public static Bundle parseUrlParams(String url) {
        try {
            URL u = new URL(url);
            Bundle queryParams = parseParams(u.getQuery());
            Bundle refParams = parseParams(u.getRef());
            // Fragment pairs go in last, so "?x=1#x=2" yields x=2.
            queryParams.putAll(refParams);
            return queryParams;
        } catch (MalformedURLException e) {
            return new Bundle();
        }
    }
}
