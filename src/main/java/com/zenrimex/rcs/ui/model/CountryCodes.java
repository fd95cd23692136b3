/*
 * Reads country data from bundled XML assets and sends a chosen code or prefix to other components
 * by broadcast. Both readers parse on first call with a pull parser, walking key and string
 * element pairs, and keep the result in a static field. Any exception ends parsing silently.
 * Because the field is assigned before parsing starts, later calls return whatever was read, even
 * if that is partial or empty. Both broadcasts use one action and differ only in the extra they
 * carry.
 */
package com.zenrimex.rcs.ui.model;

import android.content.Intent;
import android.util.Xml;

import com.zenrimex.rcs.utils.SettingsPrefs;
import com.zenrimex.rcs.ui.RcsApp;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class CountryCodes {
    public static class CountryCodeEntry {
        public String code;
        public ArrayList<String> prefixes = new ArrayList<>();
    }

    private static HashMap<String, String> countryNames;
    private static ArrayList<CountryCodeEntry> countryCodes;

    /**
     * The default locale's country code, which is an empty string when the locale has no country.
     */
    public static String getDeviceCountry() {
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }

    /**
     * Each key element's text becomes a map key and the text of the next string element its value;
     * a repeated key overwrites the earlier value.
     */
    public static HashMap<String, String> getCountryNames() {
        if (countryNames == null) {
            countryNames = new HashMap<>();
            try {
                InputStream is = RcsApp.context.getAssets().open("CountryList.xml");
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                int eventType = parser.getEventType();
                String key = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("key")) {
                                // Advances to the text node inside the element, which getText then
                                // returns.
                                eventType = parser.next();
                                key = parser.getText();
                            } else if (parser.getName().equals("string")) {
                                eventType = parser.next();
                                countryNames.put(key, parser.getText());
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                is.close();
            } catch (Exception ignored) {
            }
        }
        return countryNames;
    }

    /**
     * Each key element starts a new entry with its text as the code, each following string adds a
     * prefix, and the entry is appended when its dict element closes. So a dict with key "A" and
     * strings "1" and "2" yields one entry with two prefixes.
     */
    public static ArrayList<CountryCodeEntry> getCountryCodes() {
        if (countryCodes == null) {
            countryCodes = new ArrayList<>();
            try {
                InputStream is = RcsApp.context.getAssets().open("CountryCodeArrayCN.xml");
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                int eventType = parser.getEventType();
                CountryCodeEntry entry = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("key")) {
                                eventType = parser.next();
                                entry = new CountryCodeEntry();
                                entry.code = parser.getText();
                            } else if (parser.getName().equals("string")) {
                                eventType = parser.next();
                                entry.prefixes.add(parser.getText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (parser.getName().equals("dict")) {
                                countryCodes.add(entry);
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                is.close();
            } catch (Exception ignored) {
            }
        }
        return countryCodes;
    }

    public static void sendCountryCodeBroadcast(String code) {
        Intent intent = new Intent();
        intent.setAction("com.zenrimex.justex.broadcast.countrycode");
        intent.putExtra("com.zenrimex.justex.broadcast.countrycode.code", code);
        RcsApp.context.sendBroadcast(intent);
    }

    /**
     * Unlike sendCountryCodeBroadcast, it also saves the prefix in the settings.
     */
    public static void sendPrefixBroadcast(String prefix) {
        Intent intent = new Intent();
        intent.setAction("com.zenrimex.justex.broadcast.countrycode");
        intent.putExtra("com.zenrimex.justex.broadcast.countrycode.prefix", prefix);
        RcsApp.context.sendBroadcast(intent);
        SettingsPrefs.setCountryCodePrefix(prefix);
    }
}
