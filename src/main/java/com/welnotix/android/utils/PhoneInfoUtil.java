/*
 * Reads telephony data from the device and splits the SIM's line number into a country code and a
 * local part, using a prefix table taken from cached properties. The constructor gets the
 * TelephonyManager and loads the table once. splitPhoneNumber then matches the number against the
 * table in list order and returns a map keyed by the public constants, or null. getPhoneInfo
 * builds a multi-line text dump of TelephonyManager values, and getSubscriberId reads the IMSI
 * into a field.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneInfoUtil {
    public static final String COUNTRY_CODE_KEY = "country_code";
    public static final String PHONE_NUMBER_KEY = "phone_number";
    public static final String COUNTRY_NAME_KEY = "country_name";
    public static final String COUNTRY_LENGTH_KEY = "country_length";
    /**
     * Comes from the "list" array of the cached JSON, and each entry must carry "prefixcode",
     * "country" and "length" for splitPhoneNumber to read. It stays null when the property or JSON
     * is absent, which makes splitPhoneNumber return null.
     */
    List<Map<String, Object>> prefixList = null;
    private TelephonyManager mTelephonyMgr;
    private String imsi;
    private Context context;

    public PhoneInfoUtil(Context context) {
        this.context = context;
        mTelephonyMgr = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        this.loadPrefixCodes();
    }

    private void loadPrefixCodes() {
        // A missing properties map, a missing "telephone_prefix_code" string or a null parsed map
        // each leave prefixList null instead of throwing.
        Map properties = Cache.getProperties();
        if (properties != null) {
            String code = (String) properties.get("telephone_prefix_code");
            if (code != null) {
                Map<String, Object> map = JSONUtils.fromJson(code, new TypeToken<Map<String, Object>>() {
                }.getType());
                if (map != null) {
                    prefixList = (ArrayList<Map<String, Object>>) map.get("list");
                }
            }
        }
    }

    public Map<String, String> splitPhoneNumber() {
        if (mTelephonyMgr == null || prefixList == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String line1 = mTelephonyMgr.getLine1Number();
        if (line1 == null || line1.isEmpty()) {
            return null;
        }
        // Numbers shorter than 11 characters are rejected before any substring is taken, so the
        // 4-character slice below cannot go out of range.
        if (line1.length() < 11) {
            return null;
        }
        // Only the first four characters are searched, so a match needs "+" plus at most three
        // digits. For example, "+8612345678901" gives "+861", which the entry "86" (tested as
        // "+86") matches at index 0.
        String str = line1.substring(0, 4);
        // Entries are tried in list order and the first match wins, so a shorter code listed
        // before a longer one with the same start takes precedence. A null in any of the three
        // fields throws.
        for (int i = 0; i < prefixList.size(); i++) {
            String prefixCode = "+" + prefixList.get(i).get("prefixcode").toString();
            String prefixName = prefixList.get(i).get("country").toString();
            String countryLength = prefixList.get(i).get("length").toString();
            if (!prefixCode.isEmpty() && str.indexOf(prefixCode) == 0) {
                String countryCode = prefixCode.substring(1, prefixCode.length());
                // Continuing the example, countryCode is "86" and phoneNumber is "12345678901",
                // everything after the "+86".
                String phoneNumber = line1.substring(prefixCode.length(), line1.length());
                Map<String, String> result = new HashMap<String, String>();
                result.put(COUNTRY_CODE_KEY, countryCode);
                result.put(PHONE_NUMBER_KEY, phoneNumber);
                result.put(COUNTRY_NAME_KEY, prefixName);
                result.put(COUNTRY_LENGTH_KEY, countryLength);
                return result;
            }
        }
        return null;
    }

    public String getPhoneInfo() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each entry is appended as "\nName = value", so the returned text begins with a newline.
        // Exceptions from the TelephonyManager getters are not caught here.
        StringBuilder sb = new StringBuilder();
        /*
         * 返回设备唯一标识
         * GSM 返回IMEI CDMA 返回MEID/ESN
         */
        sb.append("\nDeviceId(IMEI) = " + tm.getDeviceId());
        sb.append("\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion());
        sb.append("\nLine1Number = " + tm.getLine1Number());
        sb.append("\nNetworkCountryIso = " + tm.getNetworkCountryIso());
        sb.append("\nNetworkOperator = " + tm.getNetworkOperator());
        sb.append("\nNetworkOperatorName = " + tm.getNetworkOperatorName());
        sb.append("\nNetworkType = " + tm.getNetworkType());
        sb.append("\nPhoneType = " + tm.getPhoneType());
        sb.append("\nSimCountryIso = " + tm.getSimCountryIso());
        sb.append("\nSimOperator = " + tm.getSimOperator());
        sb.append("\nSimOperatorName = " + tm.getSimOperatorName());
        sb.append("\nSimSerialNumber = " + tm.getSimSerialNumber());
        sb.append("\nSimState = " + tm.getSimState());
        sb.append("\nSubscriberId(IMSI) = " + tm.getSubscriberId());
        sb.append("\nVoiceMailNumber = " + tm.getVoiceMailNumber());

        return sb.toString();
    }

    public String getSubscriberId() {

        try {
            TelephonyManager iPhoneManager = mTelephonyMgr;
            // A null IMSI makes startsWith throw. The catch prints the stack trace, and the method
            // returns the field, which is then null.
            imsi = iPhoneManager.getSubscriberId();
            System.out.println(imsi);
            // Each matched prefix returns the same value as the fall-through, so callers get the
            // raw IMSI in every case. It is also kept in the imsi field between calls.
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                return imsi;
            }

            if (imsi.startsWith("46001")) {
                return imsi;
            }

            if (imsi.startsWith("46003")) {
                return imsi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;

    }

}
