/*
 * Stand-in for the absent vendor RCS/VoIP SDK: the store behind MtcCliDb, MtcCallDb, MtcProvDb and
 * MtcProf. Each profile keeps its values in <profiles folder>/<user>/provision.properties.
 */
package com.zenrimex.cmcc.app.lemon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

final class MtcDb {
    static String profilesDir;
    static String user;
    private static final Properties values = new Properties();

    private MtcDb() {
    }

    static String str(String key, String def) {
        return values.getProperty(key, def);
    }

    static int num(String key, int def) {
        String v = values.getProperty(key);
        return v == null ? def : Integer.parseInt(v);
    }

    static short shrt(String key, short def) {
        return (short) num(key, def);
    }

    static boolean bool(String key, boolean def) {
        String v = values.getProperty(key);
        return v == null ? def : Boolean.parseBoolean(v);
    }

    static void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, String.valueOf(value));
        }
    }

    private static File file(String name) {
        return new File(new File(profilesDir, name), "provision.properties");
    }

    /** Makes name the open profile and reads back what was saved for it. */
    static void open(String name) {
        user = name;
        values.clear();
        if (profilesDir != null && file(name).exists()) {
            try (InputStream in = new FileInputStream(file(name))) {
                values.load(in);
            } catch (IOException e) {
                values.clear();
            }
        }
    }

    /** Leaves no profile open: what is written next belongs to none and is never saved. */
    static void close() {
        user = null;
        values.clear();
    }

    static void save() {
        if (profilesDir == null || user == null) {
            return;
        }
        File f = file(user);
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            values.store(out, null);
        } catch (IOException e) {
            android.util.Log.e("MtcDb", "save " + user, e);
        }
    }

    static boolean exists(String name) {
        return profilesDir != null && name != null && file(name).exists();
    }

    /** The saved profiles, sorted by name. */
    static List<String> users() {
        List<String> names = new ArrayList<>();
        String[] dirs = profilesDir == null ? null : new File(profilesDir).list();
        if (dirs != null) {
            for (String d : dirs) {
                if (file(d).exists()) {
                    names.add(d);
                }
            }
        }
        Collections.sort(names);
        return names;
    }
}
