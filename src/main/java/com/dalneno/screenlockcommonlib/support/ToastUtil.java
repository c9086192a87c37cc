/*
 * Shows short or long toasts in a custom centred layout from any thread, each built from the
 * application context of the caller's context.
 */
package com.dalneno.screenlockcommonlib.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneno.screenlockcommonlib.R;

public class ToastUtil {

	public static void showShort(final Context context, final CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showLong(final Context context, final CharSequence message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void show(
			final Context context,
			final CharSequence message,
			final int duration) {
		final Context appContext = context.getApplicationContext();
		// 判断当前线程是否是主线程
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			makeToast(appContext, message, duration).show();
		} else {
			// Off the main thread the toast is built and shown inside a Runnable posted to a
			// main-looper Handler, since a toast needs a thread with a Looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					makeToast(appContext, message, duration).show();
				}
			});
		}
	}

	public static Toast makeToast(Context context, CharSequence message, int duration) {
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must contain a TextView with id message; with a null parent the layout root's
		// own layout params are ignored.
		View view = inflate.inflate(R.layout.transient_notification, null);
		TextView tv = (TextView) view.findViewById(R.id.message);
		tv.setText(message);
		toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

}
