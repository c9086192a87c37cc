/*
 * Small device helpers: the system line separator, whether an intent has a matching activity,
 * docking an activity window to the bottom edge, and a check for Android 10.
 */
package com.dalneno.screenlockcommonlib.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.List;

public class SystemUtil {
	/**
	 * <p>获得行分隔符。最好要用System.getProperty("line.separator")替换"\r\n",
	 * 跨平台。<br/>
	 * 用System.getProperty()获得的行分隔符,就可以保证不同的操作系统下
	 * 都是正确的内容。</p>
	 */
	public static String lineSeparator() {
		String lineSeparator;
		try {
			lineSeparator = System.getProperty("line.separator");
		} catch (NoSuchMethodError ex) {
			ex.printStackTrace();
			// Used only when reading the property throws NoSuchMethodError.
			lineSeparator = "\n";
		}
		return lineSeparator;
	}

	public static boolean isIntentResolvable(Context context, Intent intent) {
		// MATCH_ALL keeps activities that default filtering would drop, so any match counts; a
		// null or empty list gives false.
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
		return null != list && list.size() > 0;
	}

	public static void dockToBottom(Activity activity) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.x = 0;
		// Bottom gravity with no offset puts the window at the bottom. The window spans the full
		// width and wraps its content height.
		params.gravity = Gravity.BOTTOM;
		params.y = 0;

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Pushes the edited attributes to the window; changing the params object alone does not
		// relayout it.
		activity.onWindowAttributesChanged(params);
	}

	/**
	 * 判断设备Android系统版本号是否接近Q版本
	 */
	public static boolean isAndroidQOrLater() {
		// True from API 29 on, and also on a preview build whose codename is Q, for example SDK 28
		// reporting codename Q.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.P || Build.VERSION.CODENAME.equalsIgnoreCase("Q");
	}
}
