/*
 * Reads and writes the user's call settings in the private "Settings" SharedPreferences file
 * through RcsApp.appContext, so that context must be set before any call. Each getter supplies its
 * own default when the key is absent. Video capture, confirm-before-call and vibrate default to
 * true, and the dialing prefix and ask-before-call default to off. The country-code prefix
 * defaults to "+", the prefix string to "", and the ringtone to a bundled raw resource. Every
 * setter uses commit, which writes synchronously and blocks the calling thread until the file is
 * saved.
 */
package com.zenrimex.rcs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrimex.rcs.ui.RcsApp;
import com.zenrimex.uc.R;

public class SettingsPrefs {

    public static boolean isVideoCaptureEnabled() {
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The key strings are what is stored on disk. Changing any of them, spelling included,
        // makes earlier saved values unreachable, and the default comes back.
        return sp.getBoolean("key_video_capture", true);
    }

    public static void setVideoCaptureEnabled(boolean videoCallEnabled) {
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        sp.edit().putBoolean("key_video_capture", videoCallEnabled).commit();
    }

    public static String getCountryCodePrefix() {
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return sp.getString("countrycode_phone_prefix", "+");
    }

    public static void setCountryCodePrefix(String prefix) {
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        sp.edit().putString("countrycode_phone_prefix", prefix).commit();
    }

    public static boolean isConfirmBeforeCall() {
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return sp.getBoolean("confirm_befor_call", true);
    }

    public static void setConfirmBeforeCall(boolean confirmBeforeCall) {
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        sp.edit().putBoolean("confirm_befor_call", confirmBeforeCall).commit();
    }

    public static boolean isVibrateWhileConnected(){
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return sp.getBoolean("vibrate_while_conntected", true);
    }

    public static void setVibrateWhileConnected(boolean vibrate){
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        sp.edit().putBoolean("vibrate_while_conntected", vibrate).commit();

    }
    public static String getPrefixString(){
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return sp.getString("prefix_string", "");
    }

    public static void setPrefixString(String prefix){
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        sp.edit().putString("prefix_string", prefix).commit();

    }

    public static boolean isPrefixEnabled(){
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Prefix use is opt-in: it stays off until setPrefixEnabled(true) has been saved.
        return sp.getBoolean("prefix_enable", false);
    }

    /**
     * setPrefixEnabled and setPrefixAskBeforeCall take a boxed Boolean, so null throws
     * NullPointerException when it is unboxed for putBoolean.
     */
    public static void setPrefixEnabled(Boolean enable){
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        sp.edit().putBoolean("prefix_enable", enable).commit();

    }

    public static boolean isPrefixAskBeforeCall(){
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return sp.getBoolean("prefix_askbeforecall", false);
    }

    public static void setPrefixAskBeforeCall(Boolean enable){
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        sp.edit().putBoolean("prefix_askbeforecall", enable).commit();

    }

    public static int getRingtone(){
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The stored int is a raw resource id. Such ids are assigned at build time, so a value
        // saved by one build may not name the same sound in another.
        return sp.getInt("ring", R.raw.ringtone_spring_ding_dong);
    }

    public static void setRingtone(int id){
        SharedPreferences sp =
                RcsApp.appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        sp.edit().putInt("ring", id).commit();
    }

}
