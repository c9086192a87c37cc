/*
 * Routes each launch. shouldShowGuide compares the installed version code with the stored version
 * and checks stored consent. The result either records the new version and opens UINewGuide, or
 * opens MainActivity with no transition animation. The static flags are shared with the guide
 * activities, and the version written here decides routing on the next launch.
 */
package com.dalneno.convenientcalerdar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dalneno.screenlockcommonlib.device.ConfigHelper;
import com.dalneno.screenlockcommonlib.device.VersionUtils;

/**
 * 欢迎界面
 */
public class UIWelcome extends Activity {


	/**欢迎页面是否处于打开状态*/
	public static boolean welcomeActive = false;
	/**是否已开启引导页*/
	public static boolean guideStarted = false;

	private ConfigHelper prefs;
	private int currentVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here and cleared in the onDestroy of UINewGuide or UIPermissionGuideActivity, or in
		// goToMain when no guide opens.
		welcomeActive = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = ConfigHelper.getInstance(getApplicationContext());
		prefs = ConfigHelper.getInstance(getApplicationContext());
		checkVersionAndRoute();
	}

	/**
	 * 检查版本信息并且进行跳转
	 */
	private void checkVersionAndRoute() {
		if (prefs == null) {
			prefs = ConfigHelper.getInstance(getApplicationContext());
		}
		if (shouldShowGuide()) {
			prefs.getInt("version", 0);
			if (prefs.getBoolean("is_first_welcome", true)) {
				prefs.putBoolean("is_first_welcome", false);
				prefs.commit();
			}
			saveVersionInfo();
			goToGuide();
			finish();
		} else {
			goToMain();
		}
	}

	// 隐私授权情况下直接进入主程序
	private void goToMain() {
		startActivity(new Intent(UIWelcome.this, MainActivity.class));
		welcomeActive = false;
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * 启动引导页面
	 */
	private void goToGuide() {
		guideStarted = true;
		startActivity(new Intent(this, UINewGuide.class));
	}

	/**
	 * 保存版本信息
	 */
	private void saveVersionInfo() {
		// This must run after shouldShowGuide, which sets currentVersion. The old stored version
		// moves to lastVersion, and the update-check dates reset to 0.
		int lastVer = prefs.getInt("version", 0);
		prefs.putInt("lastVersion", lastVer);
		prefs.putInt("version",
				currentVersion);
		// 重置更新检测时间
		prefs.putLong(
				"updateCheckDate", 0);
		prefs.putLong("updateHintDate", 0);
		prefs.putLong(
				"updateCheckDate", 0);
		prefs.commit();
	}
	/**
	 * 是否显示引导页
	 */
	private boolean shouldShowGuide() {
		currentVersion = VersionUtils.getVersionCode(this);
		int storedVersion = prefs.getInt("version", 0);
		boolean perUserAccept = prefs.getBoolean("PERMISSION_USER_ACCEPT", false);
		// Example: a fresh install stores 0, so code 5 shows the guide. Stored 5 with code 5 and
		// consent goes to main. Stored 5 with code 5 and no consent still shows the guide.
		return currentVersion > storedVersion || !perUserAccept;
	}

}
