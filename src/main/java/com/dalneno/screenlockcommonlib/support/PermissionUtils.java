/*
 * Returns true only when ContextCompat reports PERMISSION_GRANTED for the given runtime
 * permission.
 */
package com.dalneno.screenlockcommonlib.support;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    /**
     * 判断是否有权限
     *
     * @param permission 权限名称
     */
    public static boolean hasPermission(Context context, String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
