/*
 * Normalizes dialed numbers and SIP-style strings, with cleanNumber as the first step of every
 * public method. stripCountryPrefix and getCountryPrefix both need a leading "+" or "00". They
 * then match the rest against the codes from CountryCodes.getCountryNames and return the remainder
 * or the matched code.
 */
package com.zenrimex.rcs.utils;

import com.zenrimex.rcs.ui.model.CountryCodes;

import java.util.HashMap;

public class PhoneNumberUtils2 {

    private static final String TAG = PhoneNumberUtils2.class.getSimpleName();

    /**
     * Drops one leading "0" after cleaning, so "0123 456" becomes "0123456" and then "123456".
     */
    public static String normalizeNumber(String input) {
        String uri = cleanNumber(input);
        if (uri.startsWith("0")) {
            uri = uri.substring(1);
        }else {
            if (uri.length() < 11 && uri.startsWith("0")) {
                uri = uri.substring(1);
        }
    }
            return uri;
        }


    /**
     * Without "+" or "00", the cleaned number comes back unchanged. With one but no matching code,
     * "" is returned. The codes come from a HashMap, so when one code is a prefix of another, the
     * match depends on iteration order.
     */
    public static String stripCountryPrefix(String input) {
        String result = "";

        String uri = cleanNumber(input);
        if (uri.startsWith("+")) {
            uri = uri.substring(1);
        } else if (uri.startsWith("00")) {
            uri = uri.substring(2);
        } else {
            return uri;
        }
        HashMap<String, String> allCountryName = CountryCodes.getCountryNames();
        for (String key : allCountryName.keySet()) {
            if (uri.startsWith(allCountryName.get(key))) {
                result = uri.substring(allCountryName.get(key).length());
                break;
            }
        }
        return result;
    }

    /**
     * Returns "" for numbers without "+" or "00", or with no known code.
     */
    public static String getCountryPrefix(String input) {
        String result = "";

        String uri = cleanNumber(input);
        if (uri.startsWith("+")) {
            uri = uri.substring(1);
        } else if (uri.startsWith("00")) {
            uri = uri.substring(2);
        }else {
            return result;
        }
        HashMap<String, String> allCountryName = CountryCodes.getCountryNames();
        for (String key : allCountryName.keySet()) {
            if (uri.startsWith(allCountryName.get(key))) {
                result = allCountryName.get(key);
                break;
            }
        }
        return result;
    }

    /**
     * The number as shown in the call log: cleaned like cleanNumber, which keeps the ";" between
     * the parties of a conference.
     */
    public static String formatNumber(String number) {
        return number == null ? "" : cleanNumber(number);
    }

    private static Boolean isDialChar(char c) {
        return (c == ';' || c == ',' || c == '!' || c == '\''
                || c == '=' || c == '&' || c == ':' || c == '@' || c == '.'
                || c == '+' || c == '*' || c == '#' || ((c >= '0') && (c <= '9'))
                || ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')));
    }

    /**
     * Throws NullPointerException on null; formatNumber is the null-tolerant entry point. Example:
     * "sip:+12 34;transport=udp" is cut to "sip:+12 34", then the space is dropped, giving
     * "sip:+1234".
     */
    public static String cleanNumber(String number) {
        if (number.contains(";transport=")) {
            number = number.substring(0, number.indexOf(";transport="));
        }
        StringBuilder ret = new StringBuilder();
        char c;
        for (int i = 0; i < number.length(); i++) {
            c = number.charAt(i);
            if (isDialChar(c)) {
                ret.append(c);
            }
        }
        return ret.toString();
    }
}
