/*
 * Small file and package helpers: choosing a storage root, reading the version code, copying an
 * asset to a path and trimming a phone prefix.
 */
package com.zenrimex.rcs.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * External storage is used only when it is mounted and either emulated or non-removable;
     * otherwise the app's internal files directory is returned. The emulation query needs API 11,
     * so older devices keep the default of true.
     */
    public static String getStorageRoot(Context context){
        boolean isEmulatedStorage = true;
        String state = Environment.getExternalStorageState();
        if (Build.VERSION.SDK_INT > 10) {
            isEmulatedStorage = Environment.isExternalStorageEmulated();
        }

        if (Environment.MEDIA_MOUNTED.equals(state) && (isEmulatedStorage || !Environment.isExternalStorageRemovable())) {
            File externalStorageDir = Environment.getExternalStorageDirectory();
            return externalStorageDir.getAbsolutePath();
        } else {
            return context.getFilesDir().getAbsolutePath();
        }
    }

    /**
     * Returns the version code as a string, or an empty string when the package lookup fails,
     * never null.
     */
    public static String getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String version = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = Integer.toString(packageInfo.versionCode);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        if (version == null) version = "";
        return version;
    }

    /**
     * Copies in 1024-byte chunks, and try-with-resources closes both streams. Any failure is
     * printed and swallowed, so callers cannot tell whether a copy happened.
     */
    public static void copyAsset(Context ctx, String fIn, String fOut) {
        AssetManager assetManager = ctx.getAssets();

        try (InputStream in = assetManager.open(fIn); OutputStream out = new FileOutputStream(fOut)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a leading "+86" only, so "+86123" becomes "123"; a null phone throws.
     */
    public static String stripCountryCode(String phone) {
        if (phone.startsWith("+86")) {
            return phone.substring(3);
        }
        return phone;
    }
}
