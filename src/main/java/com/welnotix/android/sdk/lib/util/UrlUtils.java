/*
 * Builds and trims URL strings. appendParams adds URL-encoded query pairs and keeps any fragment
 * at the end. buildUrl feeds it the general parameters from EnvironmentUtils plus the login token,
 * after filling placeholders and dropping names the URL already carries. replaceParams does plain
 * text substitution, and removeQueryParams and getFileName cut a URL down to its path and last
 * segment.
 */
package com.welnotix.android.sdk.lib.util;

import android.net.Uri;
import android.text.TextUtils;

import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.UserUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * URL 工具：拼接参数、替换占位符、取文件名，给 H5 地址补上公共参数。
 */
public final class UrlUtils {

    private static final String ACCESS_TOKEN = "access_token";

    private UrlUtils() {
    }

    private static String encode(Object value) {
        try {
            // URLEncoder does form encoding, so a space becomes "+"; keys and values are first
            // turned into text with String.valueOf.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /** 把参数拼在 url 后面（null 值跳过），url 已有 "?" 时用 "&amp;" 接上 */
    public static String appendParams(String url, Map<String, ?> params) {
        if (url == null) {
            url = "";
        }
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        String fragment = "";
        // The fragment is cut off before pairs are added and put back at the end, so ("a?x=1#f",
        // {y=2}) gives "a?x=1&y=2#f".
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            sb.setLength(hash);
        }
        boolean hasQuery = sb.indexOf("?") >= 0;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (!hasQuery) {
                sb.append('?');
                hasQuery = true;
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.append(fragment).toString();
    }

    /** 给 H5 地址补上 access_token 和公共参数（已有的参数不重复加） */
    public static String buildUrl(String url) {
        // null comes back as null and "" as "".
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Page addresses of the config (ACT_2339Flint) leave {room_id} and {t} to fill: the room on show and the time
        url = url.replace("{room_id}", String.valueOf(LiveCommonData.getStarId()))
                .replace("{t}", String.valueOf(System.currentTimeMillis()));
        Map<String, Object> params = EnvironmentUtils.GeneralParameters.getParameterMap();
        String token = UserUtils.getTokenKey();
        // The token joins the general parameters only when it is non-empty, so this step adds no
        // access_token without one.
        if (!TextUtils.isEmpty(token)) {
            params.put(ACCESS_TOKEN, token);
        }
        Uri uri = Uri.parse(url);
        // A name already in the query wins over the general parameters and the token, so its value
        // is kept and not duplicated; getQueryParameterNames throws UnsupportedOperationException
        // for an opaque URI such as one starting with "mailto:".
        for (String name : uri.getQueryParameterNames()) {
            params.remove(name);
        }
        return appendParams(url, params);
    }

    /** 把 url 中的占位符（map 的键，如 "{actKey}"）替换成对应的值 */
    public static String replaceParams(String url, Map<String, String> params) {
        if (url == null || params == null) {
            return url;
        }
        String result = url;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null) {
                // Replacement is literal and follows map order, so a value containing another key
                // can be replaced again by a later entry; a null value erases the placeholder.
                result = result.replace(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return result;
    }

    /** 去掉 "?" 之后的部分 */
    public static String removeQueryParams(String url) {
        if (url == null) {
            return "";
        }
        // "#" is searched only when there is no "?", so "a/b?x=1#y" and "a/b#y" both give "a/b".
        int index = url.indexOf('?');
        if (index < 0) {
            index = url.indexOf('#');
        }
        return index >= 0 ? url.substring(0, index) : url;
    }

    /** url 路径的最后一段（不含参数） */
    public static String getFileName(String url) {
        String path = removeQueryParams(url);
        int index = path.lastIndexOf('/');
        // Example: "/p/img.png?v=1" gives "img.png"; a path ending in "/" gives "", and null gives
        // "" through removeQueryParams.
        return index >= 0 ? path.substring(index + 1) : path;
    }
}
