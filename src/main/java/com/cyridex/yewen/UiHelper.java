/*
 * Static UI helpers: toasts that can be requested from any thread, opening the sign-in screen from
 * any kind of context, and hiding the soft keyboard.
 */
package com.cyridex.yewen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cyridex.yewen.activity.registe.SignInActivity;

/**
 * Toasts, the sign-in screen and the soft keyboard
 */
public class UiHelper {

	/**
	 * Bound to the main looper, so runnables posted from background threads run on the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void show(final String text) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(YeWenApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void show(final int resId) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(YeWenApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void runOnMain(Runnable r) {
		// Runs at once when already on the main thread; otherwise the toast is queued to the main
		// thread. The application context is used, so showing it does not depend on any activity
		// being alive.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	/** Opens the sign-in screen. */
	public static void showLogin(Context context) {
		Intent intent = new Intent(context, SignInActivity.class);
		// Starting an activity from a context that is not an activity needs the new-task flag, or
		// the platform refuses the start.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void hideSoftKeyboard(View view) {
		// A null view is ignored, so callers can pass whatever view currently has focus.
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
