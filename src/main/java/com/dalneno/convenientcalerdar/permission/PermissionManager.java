package com.dalneno.convenientcalerdar.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.dalneno.screenlockcommonlib.device.AppConfig;
import com.dalneno.screenlockcommonlib.device.CalendarAnalytics;
import com.dalneno.screenlockcommonlib.device.PrefsHelper;
import com.dalneno.screenlockcommonlib.device.SystemUtil;
import com.dalneno.screenlockcommonlib.device.VersionUtils;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    public static String STATE_KEY = "PERMISSION_STATE_KEY";
    public static String REQUEST_SUCCESS_KEY = "PERMISSION_REQUEST_SUCCESS";
    public static String REQUEST_FIRST_KEY = "PERMISSION_REQUEST_FIRST";

    public boolean autoConfirm = false; //自动确认权限申请，不弹框直接前往设置页

    private int mode;  //0:全部权限  1:简化权限（主要缺少电话或者存储时）
    private boolean granted = false;  //权限是否已授予

    public static class InstanceHolder {
        private static PermissionManager instance = new PermissionManager();
    }

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return InstanceHolder.instance;
    }

    /*
     * 页面Activity申请权限
     */
    public void requestPermissions(final Context context,  final PermissionCallback callback) {
        initPermissions(context);
        PrefsHelper.putBoolean(REQUEST_FIRST_KEY, true);
        if (PrefsHelper.getBoolean2(PermissionManager.REQUEST_SUCCESS_KEY, false)) {
            saveDeviceInfo(context);
            callback.onComplete();
            return;
        }

        final String[] permissions = getMissingPermissions(context);
        if (!hasRequiredPermission(permissions)) {
            PrefsHelper.putBoolean(PermissionManager.REQUEST_SUCCESS_KEY, true);
            saveDeviceInfo(context);
            callback.onComplete();
            return;
        }

        if (isXiaomi()) {
            saveDeviceInfo(context);
            showSettingsDialog(context, null, callback); //不使用系统权限弹框，使用自定义弹框
            return;
        }

        com.yanzhenjie.permission.AndPermission.with(context).runtime().permission(permissions).onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                initPermissions(context);
                saveDeviceInfo(context);
                callback.onComplete();
            }
        }).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                saveDeviceInfo(context);
                callback.onComplete();
            }
        }).start();
    }

    /*
     * 首次调用只记录标记，之后再次申请常规权限
     */
    public void requestNormalPermissions(final Context context, final PermissionCallback callback) {
        if (!PrefsHelper.getBoolean2("isNeedShowNormalPermission", false)) {
            PrefsHelper.putBoolean("isNeedShowNormalPermission", true);
            return;
        }

        if (PrefsHelper.getBoolean2(REQUEST_SUCCESS_KEY, false)) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        final String[] permissions = getMissingPermissions(context);
        if (!hasRequiredPermission(permissions)) {
            PrefsHelper.putBoolean(REQUEST_SUCCESS_KEY, true);
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        if (isHuawei() && !PrefsHelper.getBoolean2("PERMISSION_REQUEST_IN_SETTING", false) && !com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
            final long requestStartTime = System.currentTimeMillis();
            com.yanzhenjie.permission.AndPermission.with(context).runtime().permission(permissions).onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    initPermissions(context);
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }).rationale(new Rationale<List<String>>() {
                @Override
                public void showRationale(Context rationaleContext, List<String> permissions, RequestExecutor rationale) {
                    showRationaleDialog(context, permissions, rationale, callback);
                }
            }).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                    long elapsedMillis = System.currentTimeMillis() - requestStartTime;
                    if (elapsedMillis < 800) {
                        PrefsHelper.putBoolean("PERMISSION_REQUEST_IN_SETTING", true);
                    }
                }
            }).start();
        } else {
            showSettingsDialog(context, null, callback);
        }

    }

    @SuppressLint("MissingPermission")
    public void initPermissions(Context context) {
        if (!granted) {
            String[] permissions = getMissingPermissions(context);
            List<String> mustPermissionList = new ArrayList<>();
            if (!SystemUtil.isAndroidQOrLater()) {
                mustPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {    // Android 11 起存储权限不再生效，不再必选
                mustPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);    // 必选权限
            }

            if (permissions.length == 0 || com.yanzhenjie.permission.AndPermission.hasPermissions(context, mustPermissionList.toArray(new String[0]))) {
                saveDeviceInfo(context);
                granted = true;
            }
        }

        if (!granted && PrefsHelper.getBoolean2(REQUEST_SUCCESS_KEY, false)) {
            saveDeviceInfo(context);
        }
    }

    public void saveDeviceInfo(Context context){
        AppConfig.init(context);
        CalendarAnalytics.init(context);
        AppConfig.encodedCuid = URLEncoder.encode(CalendarAnalytics.getCuid(context));
    }

    private boolean hasRequiredPermission(String[] permissions) {
        if (permissions.length == 0) {
            return false;
        }

        if (mode == 1) {
            for (String permission : permissions) {
                if (permission.equals(Manifest.permission.READ_PHONE_STATE) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    /*
     * 返回缺失的权限数组
     */
    @SuppressLint("MissingPermission")
    public String[] getMissingPermissions(Context mContext) {
        ArrayList<String> permissionsList = new ArrayList<>();
        // Android Q以下检查电话权限
        if (!SystemUtil.isAndroidQOrLater() && !com.yanzhenjie.permission.AndPermission.hasPermissions(mContext, Manifest.permission.READ_PHONE_STATE)) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        } else {
            try {
                ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
                if (!SystemUtil.isAndroidQOrLater()) {
                    permissionsList.add(Manifest.permission.READ_PHONE_STATE);
                }
            }
        }
        // 日历权限
        if (!com.yanzhenjie.permission.AndPermission.hasPermissions(mContext, Manifest.permission.WRITE_CALENDAR)) {
            permissionsList.add(Manifest.permission.WRITE_CALENDAR);
        }
        if (!com.yanzhenjie.permission.AndPermission.hasPermissions(mContext, Manifest.permission.READ_CALENDAR)) {
            permissionsList.add(Manifest.permission.READ_CALENDAR);
        }
        // 存储权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !com.yanzhenjie.permission.AndPermission.hasPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissionsList.toArray(new String[0]);
    }

    public void showRationaleDialog(final Context context, List<String> permissions, final RequestExecutor rationale, final PermissionCallback callback) {
        if (!(context instanceof Activity)) {
            return;
        }

        PrefsHelper.putInt(STATE_KEY, 1);
        com.commonUi.commonDialog.CommonDialog dialog = new com.commonUi.commonDialog.CommonDialog(context).builder();
        dialog.setTitle("权限提醒").setMessage(buildPermissionMessage(context)).setMessageGravityLeft()
                .setPositiveButton(buildSettingsButtonText(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rationale.execute();
                        if (callback != null) {
                            callback.onOpenSettings();
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rationale.cancel();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        dialog.show();
    }

    private void showSettingsDialog(final Context context, final SettingsCallback settingsCallback, final PermissionCallback callback) {
        final View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppSettings(view.getContext());
                if (settingsCallback != null) {
                    settingsCallback.onDismiss();
                }
                if (callback != null) {
                    callback.onOpenSettings();
                }
            }
        };

        com.commonUi.commonDialog.CommonDialog dialog = new com.commonUi.commonDialog.CommonDialog(context).builder();
        dialog.setTitle("权限提醒").setMessage(buildPermissionMessage(context)).setMessageGravityLeft()
                .setPositiveButton(buildSettingsButtonText(), buttonListener)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                        if (settingsCallback != null) {
                            settingsCallback.onDismiss();
                        }
                    }
                });

        if (!autoConfirm) {
            dialog.show();
        } else {
            buttonListener.onClick(dialog.getView());
        }
    }

    public void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    public interface PermissionCallback {
        public void onComplete();

        public void onCancel();

        public void onOpenSettings();
    }

    public interface SettingsCallback {
        public void onDismiss();
    }

    private boolean isXiaomi() {
        String manufacturer = VersionUtils.getManufacturer().toLowerCase();
        return !TextUtils.isEmpty(manufacturer) && manufacturer.equals("xiaomi");
    }

    private boolean isHuawei() {
        String manufacturer = VersionUtils.getManufacturer().toLowerCase();
        return !TextUtils.isEmpty(manufacturer) && manufacturer.equals("huawei");
    }

    private String buildRationaleMessage(Context context, ArrayList<String> permissions) {
        String mMessage = "";
        if (permissions != null && permissions.size() != 0) {
            String rationaleTitle = "\u0000";
            mMessage = getAppName(context) + "需要以下权限才能正常使用\n\n";
            boolean isHadCalendar = false;
            for (String permission : permissions) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)
                        && !SystemUtil.isAndroidQOrLater()
                        && !com.yanzhenjie.permission.AndPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    mMessage += rationaleTitle + "手机电话权限：\n";
                    mMessage += "检验IMEI码，保证账号安全。\n\n";
                } else if (Manifest.permission.WRITE_CALENDAR.equals(permission) && !isHadCalendar
                        && !com.yanzhenjie.permission.AndPermission.hasPermissions(context, Manifest.permission.WRITE_CALENDAR)) {
                    mMessage += rationaleTitle + "读取、添加、修改日历活动和详情权限：\n";
                    mMessage += "提供丰富的日程、事件管理和提醒服务。\n\n";
                    isHadCalendar = true;
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                        && !com.yanzhenjie.permission.AndPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    mMessage += rationaleTitle + "存储权限：\n";
                    mMessage += "用于信息缓存，提升响应速度。\n\n";
                }
            }
            mMessage = mMessage.substring(0, mMessage.length() - 1);
        }
        return mMessage;
    }

    private SpannableString buildPermissionMessage(Context context) {
        ArrayList<String> permissions = new ArrayList();
        //imei 优先检测电话权限是否开启
        if (!SystemUtil.isAndroidQOrLater()) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        permissions.add(Manifest.permission.WRITE_CALENDAR);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return buildHighlightedMessage(context, permissions);
    }

    private SpannableString buildHighlightedMessage(Context context, ArrayList<String> permissions) {
        String message = buildRationaleMessage(context, permissions);
        return highlightMessage(message);
    }

    private SpannableString highlightMessage(String message) {
        SpannableString spannableString = new SpannableString(message);

        int beginIndex = 0;
        int startIndex = 0;
        int endIndex = 0;
        int begin = 0;
        int end = 0;

        int firstLineEndIndex = message.indexOf('\n');
        if (firstLineEndIndex != -1) {
            //首先给第一行标题设置字号
            spannableString.setSpan(new AbsoluteSizeSpan(18, true), beginIndex, firstLineEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //权限大标题加粗加大
            while ((startIndex = message.indexOf('\u0000', beginIndex)) != -1 && (endIndex = message.indexOf('\n', startIndex)) != -1) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(20, true), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                beginIndex = endIndex;
            }

            int beginIndex2 = 0;
            //权限说明内容设置字号
            while ((begin = message.indexOf('：', beginIndex2)) != -1 && (end = message.indexOf('\n', begin + 2)) != -1) {
                spannableString.setSpan(new AbsoluteSizeSpan(18, true), begin + 2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                beginIndex2 = end;
            }
        }

        return spannableString;
    }

    public String getAppName(Context context) {
        String appName = "黄历天气";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {

        }
        return appName;
    }

    private SpannableString buildSettingsButtonText() {
        String text = "前往开启";
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffd9b300);
        spannableString.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public boolean hasCalendarPermission(Context context) {
        return com.yanzhenjie.permission.AndPermission.hasPermissions(context, Manifest.permission.WRITE_CALENDAR);
    }
}
