/*
 * Brings up the native calling engine, obtains its license and configures a SIP account.
 * initialize must run first, because it stores the context and builds the directory paths that
 * later methods read. A license then comes either from the bundled asset through installLicense or
 * through activateLicense, and both paths end in registerAndInit, which registers the modules,
 * initializes the client and starts login and network monitoring. The configureAccount family
 * writes account settings, saves the provision and logs in. Success is 901 and failures are
 * negative codes.
 */
package com.zenrimex.rcs.license;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenrimex.cmcc.app.avatar.ZpandTimer;
import com.zenrimex.cmcc.app.lemon.MtcCallDb;
import com.zenrimex.cmcc.app.lemon.MtcCli;
import com.zenrimex.cmcc.app.lemon.MtcCliCfg;
import com.zenrimex.cmcc.app.lemon.MtcCliDb;
import com.zenrimex.cmcc.app.lemon.MtcCliHelper;
import com.zenrimex.cmcc.app.lemon.MtcConfDb;
import com.zenrimex.cmcc.app.lemon.MtcLcs;
import com.zenrimex.cmcc.app.lemon.MtcModCom;
import com.zenrimex.cmcc.app.lemon.MtcModVoip;
import com.zenrimex.cmcc.app.lemon.MtcProf;
import com.zenrimex.cmcc.app.lemon.MtcProvDb;
import com.zenrimex.cmcc.app.lemon.callback.MtcLcsCb;
import com.zenrimex.cmcc.app.zmf.ZmfAudio;
import com.zenrimex.cmcc.app.zmf.ZmfVideo;
import com.zenrimex.rcs.login.manager.LoginManager;
import com.zenrimex.rcs.util.FileUtils;
import com.zenrimex.rcs.util.LogPathConfig;
import com.zenrimex.rcs.util.Logger;
import com.zenrimex.rcs.util.NetworkMonitor;
import com.zenrimex.uc.R;

import java.io.File;
import java.io.IOException;

public class LicenseManager {
    private static final String logTag = LicenseManager.class.getSimpleName();

    /**
     * Set only by initialize; the activation callback, applyDefaultCallConfig and logDeviceIds
     * read it, so they need initialize to have run first.
     */
    private static Context context;

    /**
     * These paths stay null until initialize has run initDirectories.
     */
    public static String appDir;
    public static String profilesDir;
    public static String logDir;
    public static String loginLogDir;
    public static String crashDir;
    public static String recordDir;

    public interface ActivationCallback {
        void onResult(int res);
    }

    /**
     * True when the asset opens; a missing asset makes open throw IOException, which is printed
     * and leaves the result false.
     */
    public static boolean hasAssetLicense(Context context) {
        boolean gotAssetLicFile = false;

        AssetManager assetManager = context.getAssets();

        try {
            if (assetManager.open("license.sign") != null) {
                gotAssetLicFile = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gotAssetLicFile;
    }

    /**
     * Only checks that a file exists at the internal license path that installLicense and
     * activateLicense use; its content is not examined.
     */
    public static boolean hasLicenseFile(Context context) {
        String lName = context.getFilesDir().getAbsolutePath() + "/license.sign";
        File lFile = new File(lName);

        return lFile.exists();
    }

    /**
     * The returned int is the immediate result of Mtc_LcsActivate. The outcome delivered through
     * MtcLcsCb reaches callback: registerAndInit's code on success, otherwise -906.
     */
    public static int activateLicense(Context ctx, String k, String s, ActivationCallback callback) {
        final String lcsSvrIp = "203.0.113.10";
        final int lcsSrvPort = 8888;
        final String lcsCtxPath = "/license/activation/";

        String lName = ctx.getFilesDir().getAbsolutePath() + "/license.sign";

        // The callback is set before the activation call, so a result reported during that call
        // already finds it in place.
        MtcLcsCb.setCallback(new MtcLcsCb.Callback() {
            @Override
            public void MtcLcsActiveResult(boolean success) {
                if (success) {
                    // Uses the context stored by initialize, not ctx.
                    int ret = registerAndInit(context);
                    callback.onResult(ret);
                } else {
                    callback.onResult(-906);
                }
            }
        });

        int li = MtcLcs.Mtc_LcsActivate(lcsSvrIp, lcsSrvPort, lcsCtxPath, lName, k, s);

        // Only this native value is remapped: 60162 becomes -907, and any other code is returned
        // unchanged.
        if (li == 60162) {
            li = -907;
        }

        return li;
    }

    /**
     * copyAsset prints and swallows any copy failure, so the file name is set and registerAndInit
     * runs even when nothing was copied.
     */
    public static int installLicense(Context ctx) {
        String lName = ctx.getFilesDir().getAbsolutePath() + "/license.sign";
        FileUtils.copyAsset(ctx, "license.sign", lName);

        MtcCliCfg.Mtc_CliCfgSetLicenseFileName(lName);
        return registerAndInit(ctx);
    }

    /**
     * Directories must exist before log paths point into them, and the libraries must load before
     * any Mtc or Zmf call. Each failure returns at once with -903, -901 or -904 and skips the
     * later steps.
     */
    public static int initialize(Context ctx) {
        context = ctx;

        PackageManager pm = ctx.getPackageManager();
        final String appName = ctx.getApplicationInfo().loadLabel(pm).toString();

        // Fails when getStorageRoot gives an empty path or the record directory cannot be made.
        if (!initDirectories(FileUtils.getStorageRoot(ctx), appName)) {
            return -903;// dir init fail.
        }

        LogPathConfig.setLogPaths(LicenseManager.crashDir,
                FileUtils.getVersionCode(ctx));

        // Passes when either the primary or the secondary ABI is armeabi-v7a.
        if (!Build.CPU_ABI.equals("armeabi-v7a") &&
                !Build.CPU_ABI2.equals("armeabi-v7a")) {
            return -901;// not compatible so files
        }

        // An UnsatisfiedLinkError from any of the three returns -904, and libraries loaded before
        // it stay loaded.
        try {
            System.loadLibrary("mtccommon");
            System.loadLibrary("zmf");
            System.loadLibrary("mtcvoip");
        } catch (UnsatisfiedLinkError e) {
            return -904;// so load fail.
        }

        MtcCliCfg.Mtc_CliCfgSetFileEncrypt(false);
        MtcCliCfg.Mtc_CliCfgSetLogDir(LicenseManager.logDir);
        MtcCliCfg.Mtc_CliCfgSetContext(ctx);

        ZpandTimer.init(ctx, appName);

        ZmfAudio.initialize(ctx);

        ZmfVideo.initialize(ctx);

        MtcCliHelper.initialize(ctx, appName);

        // The copy lands in profilesDir, the directory registerAndInit later passes to
        // Mtc_CliInit.
        FileUtils.copyAsset(ctx, "mdm.ini", LicenseManager.profilesDir + "/mdm.ini");
        return 901;
    }

    /**
     * Both modules must register with 0 before Mtc_CliInit. Because of the short-circuit, a
     * failing common module means the VoIP module is never tried. Register failure gives -902 and
     * init failure gives -905. LoginManager and NetworkMonitor start only after both succeed.
     */
    private static int registerAndInit(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        ctx.getApplicationInfo().loadLabel(pm).toString();

        // register before init
        if (MtcModCom.Mtc_ModCom_Register() != 0 || MtcModVoip.Mtc_ModVoip_Register() != 0) {
            return -902;
        }

        int ret = MtcCli.Mtc_CliInit(LicenseManager.profilesDir);

        if (ret != 0) {
            return -905;
        }

        LoginManager.init(ctx);
        NetworkMonitor.start(ctx);

        // A stored ring-mute setting is cleared on every successful init.
        if (MtcProvDb.Mtc_ProvDbGetRingMute()) {
            MtcProvDb.Mtc_ProvDbSetRingMute(false);
        }

        return 901;
    }

    /**
     * Mtc_CliOpen runs before any setter. One port value is written for TCP, TLS and UDP alike.
     * The result is whatever LoginManager.login returns.
     */
    public static boolean configureAccount(String username, String password, String pwdName, String realmIP, String realm, int transport, int port, int regSrvType) {
        MtcCli.Mtc_CliOpen(username);

        MtcCliDb.Mtc_CliDbSetUserName(username);
        MtcCliDb.Mtc_CliDbSetAuthName(pwdName);
        MtcCliDb.Mtc_CliDbSetAuthPass(password);

        MtcCliDb.Mtc_CliDbSetSipRegIp(realmIP);
        MtcCliDb.Mtc_CliDbSetSipRegRealm(realm);
        // The cast keeps the low 16 bits, so a transport of 65537 is stored as 1.
        MtcCliDb.Mtc_CliDbSetSipRegTpt((short) transport);
        MtcCliDb.Mtc_CliDbSetSipRegTcpPort((int) port);
        MtcCliDb.Mtc_CliDbSetSipRegTlsPort((int) port);
        MtcCliDb.Mtc_CliDbSetSipRegUdpPort((int) port);

        MtcCliDb.Mtc_CliDbSetRegSrvType(regSrvType);
        MtcCliDb.Mtc_CliDbSetStgUseType(0);
        MtcCliDb.Mtc_CliDbSetRoamType(0);
        MtcCliDb.Mtc_CliDbSetKeepAliveType(2);//KeepAliveType
        MtcCliDb.Mtc_CliDbSetHeartbeatTmr(90);
        MtcCliDb.Mtc_CliDbSetWifiHeartbeatTmr(90);//Wifi
        MtcCliDb.Mtc_CliDbSetRegExpire(3600);
        MtcCliDb.Mtc_CliDbSetSubsRegExpire(3600);
        MtcCliDb.Mtc_CliDbSetSipInstanceEnable(true);
        MtcCliDb.Mtc_CliDbSetSubsRegEvnt(false);
        MtcCliDb.Mtc_CliDbSetRegNoDigest(false);
        MtcCliDb.Mtc_CliDbSetUseTelUri(false);
        MtcConfDb.Mtc_ConfDbSetFactUri("tel:*28#");

        // Call defaults are written after the account fields, so the following apply-and-save
        // covers both before login.
        applyDefaultCallConfig();
        applyAndSaveProvision();

        return LoginManager.login();
    }

    /**
     * The auth name is the username itself.
     */
    public static boolean configureAccountWithUserAuth(String username, String password, String realmIP, String realm, int transport, int port, int regSrvType) {
        String pwdName = username;
        return configureAccount(username, password, pwdName, realmIP, realm, transport, port, regSrvType);
    }

    public static boolean configureAccountDefaultType(String username, String password, String realmIP, String realm, int transport, int port) {
        int regSrvType = 0;
        return configureAccountWithUserAuth(username, password, realmIP, realm, transport, port, regSrvType);
    }

    /**
     * registerIP serves as both registration IP and realm. The chain ends in configureAccount with
     * the auth name equal to the username and registration server type 0.
     */
    public static boolean configureAccountSimple(String username, String password, String registerIP, int transport, int port) {
        return configureAccountDefaultType(username, password, registerIP, registerIP, transport, port);
    }

    /**
     * Sets the Cwc flag without rewriting any account field, then logs in.
     */
    public static boolean openCwcSession(String username) {
        MtcCli.Mtc_CliOpen(username);

        MtcCallDb.Mtc_CallDbSetCwc(true);

        return LoginManager.login();
    }

    public static void release() {
        LoginManager.logout();
    }

    /**
     * The return value depends only on the record directory. mkdirs returns false when it already
     * exists, so the exists check turns that case into true; results for the other directories are
     * ignored.
     */
    private static boolean initDirectories(final String storageRoot, final String appName) {
        if (TextUtils.isEmpty(storageRoot)) {
            return false;
        }

        appDir = storageRoot + "/" + appName;
        new File(appDir).mkdirs();

        profilesDir = appDir + "/profiles";
        new File(profilesDir).mkdirs();

        logDir = appDir + "/log";
        new File(logDir).mkdirs();

        loginLogDir = logDir + "/login";
        new File(loginLogDir).mkdirs();

        crashDir = logDir + "/crash";
        new File(crashDir).mkdirs();

        recordDir = appDir + "/record";
        File recordDir1 = new File(recordDir);

        boolean init = recordDir1.mkdirs();
        if (recordDir1.exists()) {
            init = true;
        }
        return init;
    }

    /**
     * Needs initialize to have set context; each identifier goes through Logger to both the native
     * log and logcat.
     */
    public static void logDeviceIds() {
        // android_id
        String ANDROID_ID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.log(logTag, "ANDROID_ID:" + ANDROID_ID);

        // device_id
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial;
        tmDevice = tm.getDeviceId();

        Logger.log(logTag, "DEVICE_ID:" + tmDevice);

        tmSerial = tm.getSimSerialNumber();

        Logger.log(logTag, "SimSerialNumber:" + tmSerial);
    }

    /**
     * Turns the listed media features off, sets key period 2000, 30 fps and bitrate 500000, and
     * ranks AMR 0 and PCMA 1, with H264 as the video codec.
     */
    public static void applyDefaultCallConfig() {
        MtcCallDb.Mtc_CallDbSetMdmEnable(false);
        MtcCallDb.Mtc_CallDbSetRpsiEnable(false);
        MtcCallDb.Mtc_CallDbSetNackEnable(false);
        MtcCallDb.Mtc_CallDbSetVideoRedFec(false);
        MtcCallDb.Mtc_CallDbSetAudioRed(false);
        MtcCallDb.Mtc_CallDbSetVideoArs(false);
        MtcCallDb.Mtc_CallDbSetTmmbrEnable(false);
        MtcCallDb.Mtc_CallDbSetVideoRtcpMuxEnable(false);
        MtcCallDb.Mtc_CallDbSetKeyPeriod(2000);
        MtcCallDb.Mtc_CallDbSetVideoFramerate(30);
        MtcCallDb.Mtc_CallDbSetVideoBitrate(500000);
        MtcCallDb.Mtc_CallDbSetResolutionControl(false);
        MtcCallDb.Mtc_CallDbSetFramerateControl(false);
        MtcCallDb.Mtc_CallDbSetAudioCodecByPriority("AMR", (short) 0);
        MtcCallDb.Mtc_CallDbSetAudioCodecByPriority("PCMA", (short) 1);
        MtcCallDb.Mtc_CallDbSetVideoCodecByPriority("H264", (short) 0);
        MtcCallDb.Mtc_CallDbSetVideoH264Profile((short) 0);
        MtcCallDb.Mtc_CallDbSetVideoH264Packetmode((short) 0);
        // The sixth entry is split on an uppercase X into width and height, so "640X480" yields
        // 640 and 480. Fewer than six entries, or a malformed entry, throws.
        String[] resolutionStr = context.getResources().getStringArray(R.array.login_video_resolution);
        String resolution = resolutionStr[5];
        MtcCallDb.Mtc_CallDbSetVideoResolution(Integer.valueOf(resolution.split("X")[0]), Integer.valueOf(resolution.split("X")[1]));
    }

    public static void applyAndSaveProvision() {
        MtcCliDb.Mtc_CliDbApplyAll();
        // 保存provision文件
        MtcProf.Mtc_ProfSaveProvision();
    }
}
