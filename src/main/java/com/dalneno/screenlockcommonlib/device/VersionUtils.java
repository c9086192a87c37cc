/*
 * Static helpers that read device, package, display and telephony details. Several of them catch
 * their own failures and return placeholders such as "unknown", "", 0 or 7. getDeviceId and
 * getStoredImei share the KEY_IMEI entry in ConfigHelper: getDeviceId resolves an id and stores
 * it, and getStoredImei only reads it back. Telephony reads are gated by hasPermission.
 * getUserAgent also records its result in the DeviceParams preferences.
 */
package com.dalneno.screenlockcommonlib.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtils {

    /**
     * Reads back only what getDeviceId has cached. It returns "unknown" before anything is stored,
     * and also when getDeviceId resolved "unknown", since that value is never stored.
     */
    public static String getStoredImei(Context context) {
        String imei = ConfigHelper.getInstance(context).getString(
                "KEY_IMEI", null);
        if (TextUtils.isEmpty(imei)) {
            return "unknown";
        }
        return imei;
    }

    /**
     * Resolution order: the cached KEY_IMEI value, then the telephony device id, then "a-" plus
     * the Android ID, then "unknown". Only the middle two are lowercased and cached, so an
     * "unknown" result is retried on the next call. Example: with no permission and Android ID
     * "9F3A", the result is "a-9f3a", and later calls read it straight from the cache.
     */
    public static String getDeviceId(Context context) {

        ConfigHelper configHelper = ConfigHelper.getInstance(context);
        String imei = configHelper
                .getString("KEY_IMEI", null);

        if (TextUtils.isEmpty(imei)) {
            // 获得设备唯一标识
            imei = getPhoneImei(context);

            boolean needPut = false;

            if (TextUtils.isEmpty(imei)) {
                String androidId = getAndroidId(context);
                if (TextUtils.isEmpty(androidId)) {
                    imei = "unknown";
                } else {
                    imei = "a-" + androidId;
                    needPut = true;
                }
            } else {
                needPut = true;
            }

            if (needPut) {
                imei = imei.toLowerCase();
                configHelper.putString("KEY_IMEI", imei);
            }
        }

        return imei;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Returns "unknown" only when the Wi-Fi service or its connection info throws. Otherwise the
     * platform's value is returned as is.
     */
    public static String getMacAddress(Context context) {
        String mac = "unknown";
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Delegates to CalendarAnalytics.getCuid and turns any exception into "unknown".
     */
    public static String getCuid(Context context) {
        String cuid = "unknown";
        try {
            cuid = CalendarAnalytics.getCuid(context);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return cuid;
    }

    /**
     * Keeps RELEASE when the whole string is a version number such as "4.4", "4.0.3", "12" or
     * "10.1"; anything else falls back to the SDK table.
     */
    public static String getOsVersion() {
        String version = null;
        try {
            String versionString = android.os.Build.VERSION.RELEASE;
            Pattern p = Pattern.compile(
                    "[0-9]+(\\.[0-9]+){0,2}");
            Matcher m = p.matcher(versionString);
            if (m.matches()) {
                version = versionString;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (null == version) {
            version = getOsVersionFromSdk();
        }
        return version;
    }

    /**
     * Like getPackageName and getVersionCode, this asks the package manager for the app's own
     * PackageInfo. None of the three reads the instrumentation data that the flag requests. A
     * missing package is printed and gives "" here.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_INSTRUMENTATION);
            version = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getPackageName(Context context) {
        String packageName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_INSTRUMENTATION);
            packageName = packageInfo.packageName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Returns 0 when the package cannot be found; init copies that 0 over the field default of 1.
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_INSTRUMENTATION);
            version = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Maps API levels 3 to 19 to release names. An unparsable SDK string (sdk stays -1), or any
     * level outside that range, keeps the default "4.1". Example: SDK "15" gives "4.0.3", and SDK
     * "23" gives "4.1".
     */
    private static String getOsVersionFromSdk() {
        String version = "4.1";
        int sdk = -1;
        try {
            sdk = Integer.parseInt(android.os.Build.VERSION.SDK);
        }
        catch (Exception e1) {
        }
        switch (sdk) {
            case 17:
                version = "4.2";
                break;
            case 18:
                version = "4.3";
                break;
            case 19:
                version = "4.4";
                break;
            case 16:
                version = "4.1";
                break;
            case 15:
                version = "4.0.3";
                break;
            case 14:
                version = "4.0";
                break;
            case 13:
                version = "3.2";
                break;
            case 12:
                version = "3.1";
                break;
            case 11:
                version = "3.0";
                break;
            case 10:
                version = "2.3.3";
                break;
            case 9:
                version = "2.3";
                break;
            case 8:
                version = "2.2";
                break;
            case 7:
                version = "2.1";
                break;
            case 6:
                version = "2.0.1";
                break;
            case 5:
                version = "2.0";
                break;
            case 4:
                version = "1.6";
                break;
            case 3:
                version = "1.5";
            default:
                break;
        }
        return version;
    }

    /**
     * Without READ_PHONE_STATE the device id is never requested and "" is returned. An exception
     * from the service call is printed and also leaves "".
     */
    @SuppressLint("MissingPermission")
    public static String getPhoneImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                imei = tm.getDeviceId();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Parses the string form Build.VERSION.SDK; 7 is returned only when that parse throws.
     */
    public static int getSdkInt() {
        int sdk = 7;
        try {
            sdk = Integer.parseInt(android.os.Build.VERSION.SDK);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return sdk;
    }

    /**
     * Never returns null: "" when permission is missing, the platform refuses it, or no subscriber
     * id is available.
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String subscriberId = null;
        // Below Android M hasPermission is always true, so the call is made; a SecurityException
        // is the only failure caught here.
        if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                subscriberId = tm.getSubscriberId();
            }
            catch (SecurityException e) {
            }
        }
        if (null == subscriberId)
            subscriberId = "";

        return subscriberId;
    }

    /**
     * Joins the primary ABI with the secondary one when present, e.g. "armeabi-v7a,armeabi". A
     * blank primary becomes "", so a lone secondary yields ",armeabi".
     */
    public static String getCpuAbi() {

        String cpuabi = Build.CPU_ABI;
        if (cpuabi == null || cpuabi.trim().length() == 0) {
            cpuabi = "";
        }
        try {

            // CPU_ABI2 is read by reflection. A missing field, or a null value failing on
            // toString, throws and is ignored, which leaves only the primary ABI.
            String cpuabi2 = Build.class.getField(
                    "CPU_ABI2").get(null).toString();
            if (cpuabi2 == null
                    || cpuabi2.trim().length() == 0) {
                cpuabi2 = null;
            }
            if (cpuabi2 != null) {
                cpuabi += "," + cpuabi2;
            }
        }
        catch (Exception e) {
        }
        return cpuabi;
    }

    /**
     * Returns a new two-element array ordered shorter side, then longer side, so the result is the
     * same in portrait and landscape. For example, 1920x1080 in landscape gives [1080, 1920]. It
     * reads the default display through the application context.
     */
    @SuppressWarnings({
            "deprecation"
    })
    public static int[] getScreenSize(Context context) {

        int[] screenSize = new int[2];
        if (screenSize[0] == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            @SuppressWarnings("static-access")
            WindowManager manager = (WindowManager) context
                    .getApplicationContext()
                    .getSystemService(
                            Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(displayMetrics);

            screenSize[0] = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels
                    : displayMetrics.heightPixels;
            screenSize[1] = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.heightPixels
                    : displayMetrics.widthPixels;
        }
        return screenSize;
    }

    /**
     * Returns the logical density of the default display, which is dpi divided by 160. For
     * example, 320 dpi gives 2.0. init stores this value as text.
     */
    @SuppressLint("NewApi")
    public static float getDensity(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context
                .getApplicationContext()
                .getSystemService(
                        Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        display.getMetrics(displayMetrics);

        return displayMetrics.density;
    }

    /**
     * "android_id" is the Settings.Secure.ANDROID_ID key. getDeviceId treats a null result like an
     * empty one.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /**
     * 获取User-Agent
     * 
     * @param context
     */
    public static String getUserAgent(Context context) {
        String userAgent = "";
        try {
            // The string comes from a throwaway WebView that is destroyed right after reading. Any
            // exception is printed, and the value read so far, possibly "", is returned.
            WebView webview = new WebView(context);
            if (webview != null) {
                userAgent = webview.getSettings().getUserAgentString();
                webview.destroy();
            }

            // The value is saved synchronously under "web-useragent" in DeviceParams before the
            // method returns, even when it is "".
            SharedPreferences sp = context.getSharedPreferences("DeviceParams", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("web-useragent", userAgent);
            editor.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return userAgent;
    }

    /**
     * Runtime checks exist only from Android M onward. On older releases permissions are granted
     * at install time, so this reports true.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Returns the raw Build.MANUFACTURER; AppConfig keeps a URL-encoded copy instead.
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
