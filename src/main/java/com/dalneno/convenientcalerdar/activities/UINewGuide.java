/*
 * Runs the first-launch guide. onCreate builds a GuideView, attaches its pages and points its
 * start action at MainActivity, then shows the consent dialog if consent is not yet stored.
 * buildPermissionDialog is static so UIPermissionGuideActivity can reuse it. Agreeing stores
 * PERMISSION_USER_ACCEPT, which UIWelcome reads for routing, and then a system permission request
 * runs. onDestroy clears UIWelcome.welcomeActive.
 */
package com.dalneno.convenientcalerdar.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.commonUi.commonDialog.CommonDialog;
import com.dalneno.convenientcalerdar.AppConfig;
import com.dalneno.convenientcalerdar.ConvenientCalendarApp;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.guide.GuideView;
import com.dalneno.convenientcalerdar.permission.PermissionManager;
import com.dalneno.convenientcalerdar.util.SpanUtils;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;

public class UINewGuide extends Activity implements View.OnClickListener{

	private FrameLayout container;

	private GuideView guide;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		guide = new GuideView(context);
		showGuide();

		guide.setupStartPage();

		// onCreate runs on the main thread, so runOnUiThread calls checkPermission at once, and
		// the dialog opens over the guide pages just attached.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				checkPermission();
			}
		});
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Every content view goes into one lazily created full-screen FrameLayout, which is set as the
	 * real content only while it has no parent. A null view, or one that already has a parent, is
	 * ignored, so the second call in showGuide after setupGuide adds nothing. Index 0 puts each
	 * new view beneath the children added before it.
	 */
	@Override
	public void setContentView(View view) {

		if (view != null && view.getParent() == null) {
			if (container == null) {
				container = new FrameLayout(this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				container.setLayoutParams(lp);
			}

			if (container.getParent() == null) {
				super.setContentView(container);
			}

			container.addView(view, 0);
		}

	}

	@Override
	protected void onDestroy() {
		UIWelcome.welcomeActive = false;
		super.onDestroy();
	}
	/**
	 * Any view that uses this activity as its click listener goes straight to MainActivity.
	 */
	@Override
	public void onClick(View v) {
		startMainActivity();
	}

	private void startMainActivity() {
		Intent i = new Intent(UINewGuide.this, MainActivity.class);
		startActivity(i);
		finish();
	}
	private void showGuide() {
		if (guide != null) {
			setupGuide();
			// 添加到窗口
			final View gv = guide.getView();
			if (gv != null) {
				setContentView(gv);
			}
		} else {
			startMainActivity();
		}
	}

	private void setupGuide() {
		guide.inflatePages();

		if (guide.getView() != null) {
			setContentView(guide.getView());
		}

		guide.setStartListener(new GuideView.OnStartListener() {
			@Override
			public void onStart() {
				startMainActivity();
			}
		});

	}

	/**
	 * Builds the dialog but does not show it; the caller calls show(). The message is HTML
	 * rendered through Html.fromHtml, and the dialog is built non-cancelable.
	 */
	public static CommonDialog buildPermissionDialog(Context context, View.OnClickListener listener) {
		String appName = context.getApplicationContext().getResources().getString(R.string.app_name);
		String permissonText = "为了给您提供更优质的服务，"+appName+"客户端将向您申请以下权限和信息："+
				"<h5>读取、添加、修改日历活动和详情</h5>作为懒人日历优化用户日程管理的核心功能，需要用户授予读取、添加、修改日历活动和详情的权限。以提供丰富的日程、事件管理和提醒服务。" +
				"<h5>电话设备信息</h5>提供电话设备信息，保证客户端的核心功能和服务的正常使用。（仅 Android 10.0 以下固件采集）" +
				"<h5>存储</h5>用于信息缓存，页面缓存，优化页面中的展示效果，提升响应速度。<br/><br/>您可以在系统设置中找到“"+appName+"”查看或者修改授权，但可能会影响部分功能的使用。";
		final CommonDialog dialog = new CommonDialog(context)
				.builder().setTitle("欢迎使用" + appName).setCancelable(false)
				.setMessage(Html.fromHtml(permissonText))
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel finishes the hosting activity, but only when the button's context
						// is an Activity, and stores no consent.
						Context itemContext = v.getContext();
						if (itemContext instanceof Activity) {
							Activity activity = (Activity) itemContext;
							activity.finish();
						}
					}
				})
				.setPositiveButton("同意", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Context context = view.getContext();
						// Consent is saved before the listener runs. A later UIWelcome launch with
						// an unchanged version therefore skips the guide. pendingHide makes
						// UpdateHintController skip its hint once.
						ConfigHelper.getInstance(context).putBoolean("PERMISSION_USER_ACCEPT", true);
						PermissionManager.getInstance().autoConfirm = true;
						UpdateHintController.pendingHide = true;
						if (listener != null) {
							listener.onClick(view);
						}
					}
				});

		ColorStateList strColor = context.getApplicationContext().getResources().getColorStateList(R.color.btn_permission_hint);
		dialog.getPositiveButton().setTextColor(strColor);
		dialog.getMessageView().setGravity(Gravity.LEFT);

		CheckBox checkBox = dialog.getCheckBox();
		checkBox.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL);
		checkBox.setButtonDrawable(R.drawable.cb_service);
		checkBox.setLinksClickable(true);
		// The movement method lets the link span on the checkbox label receive taps.
		checkBox.setMovementMethod(LinkMovementMethod.getInstance());

		SpannableString spannableString = new SpannableString("查看并同意《权限说明》");
		SpanUtils.applyLinkSpan(spannableString, "《权限说明》", AppConfig.getInstance().getPermissionUrl());
		checkBox.setText(spannableString);
		return dialog;
	}

	/**
	 * 检查权限
	 */
	private void checkPermission() {
		// The dialog appears only while consent is unstored, so reopening the guide after agreeing
		// requests nothing here.
		if (!ConfigHelper.getInstance(getApplicationContext()).getBoolean("PERMISSION_USER_ACCEPT", false)) {
			buildPermissionDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestPermissions();
				}
			}).show();
		}
	}

	private void requestPermissions() {
		PermissionManager.getInstance().requestPermissions(this, new PermissionManager.PermissionCallback() {

			@Override
			public void onComplete() {
				// Only a completed request reaches the application object; cancel and settings do
				// nothing.
				ConvenientCalendarApp.instance.onPermissionGranted();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onOpenSettings() {
			}

		});
	}

}
