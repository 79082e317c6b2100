/*
 * Collects stateless string helpers: null-tolerant emptiness and equality checks, joining and
 * literal splitting, truncation, pattern-based format checks, stream reading, query-parameter
 * removal and number formatting. Many methods treat null as empty and return "" or false instead
 * of throwing. The count and money formatters share strip, rounding through BigDecimal toward zero
 * and printing without trailing zeros or exponent notation. The static patterns are checked with
 * matches() against the whole string, except the special-character pattern, which is searched with
 * find().
 */
package com.welnotix.android.sdk.lib.util;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 * <p>
 * 判空、比较、截断、数字格式化（万/亿）、URL参数处理等。
 * 部分方法名沿用调用方的写法（同一功能有多个名字）。
 */
public final class StringUtils {

    private static final String ELLIPSIS = "...";
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    private static final Pattern DIGITS_PATTERN = Pattern.compile("^\\d+$");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern IDENTITY_PATTERN = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
    /**
     * Any single hit counts; the class covers ASCII and full-width punctuation, whitespace via \s,
     * backslash, double quote, and a hyphen placed last so it is literal.
     */
    private static final Pattern SPECIAL_CHAR_PATTERN = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"\\s-]");

    private StringUtils() {
    }

    // ---------------------------------------------------------------- 判空

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /** 为空或只有空白字符 */
    public static boolean isBlank(CharSequence str) {
        // trim drops only characters up to U+0020, so a string of full-width spaces is not blank.
        return str == null || str.toString().trim().length() == 0;
    }

    // ---------------------------------------------------------------- 比较

    /** 两者都为空（null或""）时也视为相等 */
    public static boolean isEqual(String a, String b) {
        // null and "" count as equal to each other; a non-empty a is compared with equals, so case
        // matters and isEqual("a", null) is false.
        if (isEmpty(a)) {
            return isEmpty(b);
        }
        return a.equals(b);
    }

    // ---------------------------------------------------------------- 空值处理

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    // ---------------------------------------------------------------- 拼接、拆分

    /**
     * 用分隔符拼接，空的片段被跳过；片段首尾多余的分隔符会被去掉，避免出现 "a//b"。
     */
    public static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts == null) {
            return "";
        }
        for (String part : parts) {
            if (isEmpty(part)) {
                continue;
            }
            String p = part;
            // A separator only goes between pieces, so the first piece keeps its leading
            // separators and the last keeps its trailing ones: join("/", "/a/", "/b") strips "/b"
            // to "b", trims the trailing "/" of "/a/", and gives "/a/b".
            if (sb.length() > 0 && !isEmpty(separator)) {
                while (p.startsWith(separator)) {
                    p = p.substring(separator.length());
                }
                if (sb.toString().endsWith(separator)) {
                    sb.setLength(sb.length() - separator.length());
                }
                sb.append(separator);
            }
            sb.append(p);
        }
        return sb.toString();
    }

    /** 按分隔符（原样匹配，不是正则）拆分，保留空片段 */
    public static List<String> split(String str, String separator) {
        List<String> list = new ArrayList<String>();
        if (str == null) {
            return list;
        }
        // An empty separator yields the whole string as one item, while null input gives an empty
        // list.
        if (isEmpty(separator)) {
            list.add(str);
            return list;
        }
        int start = 0;
        int index;
        // Each literal match adds the text before it, and the remainder is added after the loop,
        // so "a,,b," with "," gives a, empty, b, empty.
        while ((index = str.indexOf(separator, start)) >= 0) {
            list.add(str.substring(start, index));
            start = index + separator.length();
        }
        list.add(str.substring(start));
        return list;
    }

    // ---------------------------------------------------------------- 截断

    /** 超过 maxLength 个字符时截断并加 "..." */
    public static String truncate(String str, int maxLength) {
        if (str == null) {
            return "";
        }
        // A negative maxLength disables truncation; otherwise the result is maxLength characters
        // plus three dots, so ("abcdef", 3) gives "abc...", six characters long.
        if (maxLength < 0 || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength) + ELLIPSIS;
    }

    // ---------------------------------------------------------------- HTML转义

    /** 还原 HTML 实体（如 &amp;amp; &amp;lt;），null 返回 "" */
    public static String unescapeHtml(String str) {
        if (isEmpty(str)) {
            return nullToEmpty(str);
        }
        // Html.fromHtml parses the text as HTML, so tags are dropped as well as entities decoded.
        return Html.fromHtml(str).toString();
    }

    // ---------------------------------------------------------------- 校验

    public static boolean isNumeric(String str) {
        return !isEmpty(str) && DIGITS_PATTERN.matcher(str).matches();
    }

    /** 大陆手机号：1开头的11位数字 */
    public static boolean isMobileNumber(String str) {
        return !isEmpty(str) && PHONE_PATTERN.matcher(str).matches();
    }

    /** 全是数字且长度等于 length */
    public static boolean isValidPhoneNumber(String str, int length) {
        // isNumeric already rejects null and empty, so the length check is never reached with
        // null.
        return isNumeric(str) && str.length() == length;
    }

    /** 长度等于 length */
    public static boolean isLengthValid(String str, int length) {
        return str != null && str.length() == length;
    }

    /** min <= 长度 <= max */
    public static boolean isLengthInRange(String str, int min, int max) {
        // null counts as length 0, so it passes whenever min is 0 or less.
        int len = str == null ? 0 : str.length();
        return len >= min && len <= max;
    }

    public static boolean isEmail(String str) {
        return !isEmpty(str) && EMAIL_PATTERN.matcher(str).matches();
    }

    /** 15位或18位身份证号 */
    public static boolean isValidIdentity(String str) {
        return !isEmpty(str) && IDENTITY_PATTERN.matcher(str).matches();
    }

    /** 不含标点、空白等特殊字符 */
    public static boolean hasNoSpecialChar(String str) {
        // null has no characters, so it returns true.
        return str == null || !SPECIAL_CHAR_PATTERN.matcher(str).find();
    }

    /** 英文字母的个数 */
    public static int countLetters(String str) {
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- 流

    /** 按 UTF-8 读完整个流，流为 null 或读失败时返回 null */
    public static String streamToString(InputStream stream) {
        if (stream == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            // Reads in 4096-char chunks, and appending only the chars read keeps a short final
            // chunk from adding stale buffer contents.
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Closing here covers both paths, so the caller's stream is closed even after a
                // successful read and must not be reused.
                stream.close();
            } catch (IOException ignored) {
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- URL参数

    /** 去掉 url 中名为 name 的查询参数 */
    public static String removeParameter(String url, String name) {
        if (isEmpty(url) || isEmpty(name)) {
            return url;
        }
        // Only the first "?" splits base from query, and "#" is looked for only after it, so
        // "p#x?a=1" keeps "#x" in the base.
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        String base = url.substring(0, q);
        String query = url.substring(q + 1);
        String fragment = "";
        int f = query.indexOf('#');
        if (f >= 0) {
            fragment = query.substring(f);
            query = query.substring(0, f);
        }
        StringBuilder sb = new StringBuilder();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Names compare exactly as written, without URL-decoding; a pair with no "=" is a bare
            // name, and every pair with the given name is dropped.
            String key = pair.contains("=") ? pair.substring(0, pair.indexOf('=')) : pair;
            if (key.equals(name)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(pair);
        }
        // Example: ("p?a=1&b=2#x", "a") gives "p?b=2#x", and removing the only parameter gives
        // "p#x" with no dangling "?".
        return sb.length() > 0 ? base + "?" + sb + fragment : base + fragment;
    }

    // ---------------------------------------------------------------- 数字格式化

    /** 按 DecimalFormat 模式格式化，如 ("000", 5) -> "005" */
    public static String formatNumber(String pattern, long number) {
        // A DecimalFormat is created per call, so no instance is shared across threads; zeros in
        // the pattern set a minimum digit count and never cut digits, so ("000", 1234) gives
        // "1234".
        return new DecimalFormat(pattern).format(number);
    }

    public static String formatNumber(String pattern, int number) {
        return formatNumber(pattern, (long) number);
    }

    /** 三位序号，如 7 -> "007"，用于埋点位置 */
    public static String formatIndex(int index) {
        // Example: 7 gives "007", 1234 gives "1234", and -5 gives "-005".
        return formatNumber("000", index);
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static String longToString(long value) {
        return String.valueOf(value);
    }

    /** 排名序号，两位补零，如 3 -> "03" */
    public static String formatRankNumber(int rank) {
        return formatNumber("00", rank);
    }

    /** 排名：超过 9999 显示 "9999+" */
    public static String formatRank(String rank) {
        if (isEmpty(rank)) {
            return "";
        }
        try {
            // Surrounding spaces are trimmed first; text that still isn't a whole number, such as
            // "12a" or "3.5", comes back unchanged, and "12000" gives "9999+".
            return formatRank(Long.parseLong(rank.trim()));
        } catch (NumberFormatException e) {
            return rank;
        }
    }

    public static String formatRank(long rank) {
        // Only values above 9999 are capped; 9999 and negatives print as they are.
        return rank > 9999 ? "9999+" : String.valueOf(rank);
    }

    public static String formatRank(int rank) {
        return formatRank((long) rank);
    }

    /** 去掉末尾多余的0，如 1.50 -> "1.5"，2.0 -> "2" */
    private static String strip(BigDecimal value) {
        // toPlainString keeps whole numbers such as 10 from coming out as "1E+1" after
        // stripTrailingZeros.
        return value.stripTrailingZeros().toPlainString();
    }

    /** 除以一万保留一位小数（向下取），调用方自己加 "w"，如 12345 -> "1.2" */
    public static String formatTenThousand(double value) {
        // BigDecimal.valueOf goes through Double.toString, and scale 1 with DOWN truncates toward
        // zero, so 19999 gives "1.9" and -15000 gives "-1.5"; NaN or infinity make valueOf throw
        // NumberFormatException.
        return strip(BigDecimal.valueOf(value).divide(BigDecimal.valueOf(10000), 1, RoundingMode.DOWN));
    }

    public static String formatTenThousand(long value) {
        return formatTenThousand((double) value);
    }

    public static String formatTenThousand(int value) {
        return formatTenThousand((double) value);
    }

    /** 小于一万原样显示，否则 "x.x万"，超过一亿 "x.x亿" */
    public static String formatCount(long count) {
        // Negative counts are below 10000, so they print as plain numbers.
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 100000000L) {
            // From 10000 to 99999999: 12345 gives "1.2万", and 99999999 gives "9999.9万", because
            // digits are truncated and never rounded up into 亿.
            return strip(BigDecimal.valueOf(count).divide(BigDecimal.valueOf(10000), 1, RoundingMode.DOWN)) + "万";
        }
        // From 100000000 up: 150000000 gives "1.5亿", and 100000000 gives "1亿" once trailing zeros
        // are stripped.
        return strip(BigDecimal.valueOf(count).divide(BigDecimal.valueOf(100000000L), 1, RoundingMode.DOWN)) + "亿";
    }

    public static String formatCount(int count) {
        return formatCount((long) count);
    }

    public static String formatCount(String count) {
        try {
            // Long.parseLong rejects null, blanks and decimals, so those fall back to the input
            // itself, with null turned into "".
            return formatCount(Long.parseLong(count));
        } catch (Exception e) {
            return nullToEmpty(count);
        }
    }

    /** 保留两位小数（去掉末尾的0） */
    public static String formatMoney(double value) {
        // setScale(2, DOWN) truncates instead of rounding: 3.456 gives "3.45" and 2.10 gives
        // "2.1".
        return strip(BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN));
    }

    public static String formatLong(double value) {
        // Drops the fraction toward zero: 3.9 gives "3" and -3.9 gives "-3".
        return strip(BigDecimal.valueOf(value).setScale(0, RoundingMode.DOWN));
    }
}
