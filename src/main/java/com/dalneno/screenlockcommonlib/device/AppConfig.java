/*
 * Gathers device, package, display and network details into public static fields that other code
 * reads directly. init fills most of them through VersionUtils. getNetworkType,
 * getMobileNetworkType and isWapConnection turn the active connection into a code string, and
 * getChannel reads manifest meta-data. Readers see the declared defaults until init has run.
 * updateDeviceInfo and the setters later overwrite values in place. init needs a Context that can
 * reach resources, the package manager and system services.
 */
package com.dalneno.screenlockcommonlib.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dalneno.screenlockcommonlib.support.TextCodec;

import java.net.URLEncoder;

/**
 * Process-wide snapshot of device, app and network details. The fields keep these defaults until
 * init runs, and init overwrites all but extraInfo, reservedInfo and the fields set elsewhere
 * (versionCodeText, analyticsId, updateUrl, updateSource, installDate, encodedCuid).
 */
public class AppConfig {

    public static String osVersion = "";

    /**
     * Holds 1 until init runs; init then stores the package versionCode, or 0 when the package
     * lookup fails.
     */
    public static int versionCode = 1;

    public static String versionName = "";

    public static String deviceId = "";

    public static String macAddress = "";

    public static String appVersion = "";

    public static String androidIdHash = "";

    public static String extraInfo = "";

    public static String imei = "";

    public static String cpuAbi = "";

    public static String model = "";

    public static String telephonyId = "";

    /**
     * 7 is also the value getSdkInt returns when the SDK string cannot be parsed.
     */
    public static int sdkInt = 7;

    /**
     * Code string from getNetworkType: "0" means none or unmatched, "10" means Wi-Fi, and "20" to
     * "50" mean mobile. It stays "0" before init.
     */
    public static String networkType = "0";

    public static String operatorCode = "8900";

    public static int productId = 20000093;

    /**
     * Two entries in pixels, the shorter side first and then the longer, so the value does not
     * flip with rotation. It is all zeros before init.
     */
    public static int[] screenSize = new int[2];

    public static String packageName = "";

    public static String cuid = "";

    public static String userAgent = "";

    /**
     * Null until init stores the URL-encoded Build.MANUFACTURER.
     */
    public static String manufacturerEncoded;

    public static String androidId = "";

    /**
     * The first five characters of imei, set only when imei is longer than five characters.
     * Otherwise it keeps its earlier value, which starts as null.
     */
    public static String imeiPrefix;

    public static float density = 0f;

    public static int densityDpi = 0;

    public static String densityStr;

    public static int widthPixels = 0;

    public static int heightPixels = 0;


    /**
     * Pixel height of the framework status_bar_height dimen; 0 before init.
     */
    public static int statusBarHeight;

    public static String reservedInfo;

    /** Distribution channel: manifest meta-data CHANNEL, "official" when absent. */
    public static String channel;

    public static String versionCodeText;

    public static String analyticsId;

    public static String updateUrl = "https://api.example/api/update";

    public static String updateSource = "calendar";

    public static String installDate;

    public static String encodedCuid = "";


    public static void init(Context context) {
        // These four values come straight from the resource DisplayMetrics, so they follow the
        // current orientation, unlike screenSize.
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;

        osVersion = VersionUtils.getOsVersion();
        versionCode = VersionUtils.getVersionCode(context);
        versionName = VersionUtils.getVersionName(context);
        screenSize = VersionUtils.getScreenSize(context);
        packageName = VersionUtils.getPackageName(context);

        // getDeviceId must run before getStoredImei, because it is what writes KEY_IMEI on first
        // run. imei then reads the value just resolved, or "unknown" when nothing could be stored.
        deviceId = VersionUtils.getDeviceId(context);
        model = VersionUtils.getModel();
        telephonyId = VersionUtils.getPhoneImei(context);
        imei = VersionUtils.getStoredImei(context);
        cpuAbi = VersionUtils.getCpuAbi();
        sdkInt = VersionUtils.getSdkInt();
        networkType = getNetworkType(context);
        // Same lookup as versionName, so appVersion and versionName always hold the same string
        // after init.
        appVersion = VersionUtils.getVersionName(context);
        androidIdHash = TextCodec.sha1Hex(VersionUtils.getAndroidId(context));
        userAgent = VersionUtils.getUserAgent(context);
        // One-argument URLEncoder.encode uses the platform default charset, and a space becomes
        // '+'. For example, "Acme Co" is stored as "Acme+Co".
        manufacturerEncoded = URLEncoder.encode(Build.MANUFACTURER);
        // Example: when imei is the fallback "unknown", its seven characters give imeiPrefix
        // "unkno".
        if (!TextUtils.isEmpty(imei) && imei.length() > 5) {
            imeiPrefix = imei.substring(0, 5);
        }
        cuid = VersionUtils.getCuid(context);
        macAddress = VersionUtils.getMacAddress(context);
        // Float-to-string concatenation, so a density of 1.5 gives "1.5" and a density of 2 gives
        // "2.0".
        densityStr = VersionUtils.getDensity(context) + "";
        androidId = VersionUtils.getAndroidId(context);

        // status bar
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The dimen is looked up by name in the "android" package, and its size is converted to
        // pixels for this device.
        statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        channel = getChannel(context);
    }

    /**
     * Any failure in the package-manager lookup is printed and handled like a missing key. An
     * empty CHANNEL value also falls back to "official".
     */
    private static String getChannel(Context context) {
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                value = info.metaData.getString("CHANNEL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(value) ? "official" : value;
    }

    public static void setInstallDate(String installDate) {
        AppConfig.installDate = installDate;
    }

    /**
     * Returns "0" for a null context, no active network, a network that is not connected, a
     * transport other than Wi-Fi or mobile, or any exception. Wi-Fi gives "10".
     */
    static String getNetworkType(Context context) {
        try {
            if (null == context)
                return "0";

            ConnectivityManager ConnManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = ConnManager.getActiveNetworkInfo();

            if (null == netInfo)
                return "0";

            if (!netInfo.isConnected()) {
                return "0";
            } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "10";
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                // Classes 2, 3 and 4 map to "30", "40" and "50". Class 1 falls through to the WAP
                // check, which gives "30" or "20". Example: an LTE connection is class 4 and
                // returns "50".
                int mobileType = getMobileNetworkType(context);
                switch (mobileType) {
                    case 2:
                        return "30";
                    case 3:
                        return "40";
                    case 4:
                        return "50";
                    default:
                }
                if (isWapConnection(context))
                    return "30";
                else
                    return "20";
            } else {
                return "0";
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return "0";
        }

    }

    /**
     * Returns true only when the active network's type name, lowercased, is not "wifi" and its
     * extra info contains lowercase "wap". Any exception, such as a null type name or null extra
     * info, is swallowed and gives false.
     */
    public static boolean isWapConnection(final Context context) {
        if (null == context)
            return false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                return false;
            }
            NetworkInfo ni = connMgr.getActiveNetworkInfo();
            if (ni == null) {
                return false;
            }
            if ("wifi".equals(ni.getTypeName().toLowerCase())) {
                return false;
            }
            String extraInfo = ni.getExtraInfo();
            if (extraInfo.contains("wap")) {
                return true;
            }
        }
        catch (Exception e) {
        }
        return false;
    }

    public static void setExtraInfo(String extraInfo) {
        AppConfig.extraInfo = extraInfo;
    }

    /**
     * Groups radio types. GPRS, EDGE, CDMA, 1xRTT and iDEN give 2. UMTS, the HSPA family, EVDO
     * 0/A/B and eHRPD give 3. LTE gives 4. With no TelephonyManager, or a type not listed, the
     * result stays 1.
     */
    private static int getMobileNetworkType(final Context context) {
        int type = 1;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            return type;
        } else {

            int networkType = tm.getNetworkType();

            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    type = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    type = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    type = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    type = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    type = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    type = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    type = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    type = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    type = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    type = 3;
                    break;

                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    type = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    type = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    type = 3;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    type = 2;
                    break;
            }
        }

        return type;
    }

    /**
     * Refreshes identifiers after init. deviceId is resolved again, returning the cached KEY_IMEI
     * value when present. imei is replaced by the subscriber id, which is "" without permission.
     * telephonyId is set to deviceId, not to the telephony id that init used.
     */
    public static void updateDeviceInfo(final Context context) {
        deviceId = VersionUtils.getDeviceId(context);
        imei = VersionUtils.getSubscriberId(context);
        telephonyId = deviceId;

    }
}
