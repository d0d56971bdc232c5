/*
 * Shows a message in a titled Dialog that closes itself after a delay, in the manner of the
 * platform toast. The constructor builds a vertical layout that holds a centred text view and adds
 * it to the dialog. show() opens the dialog and posts a runnable on a Handler made with the
 * object; once the given milliseconds pass, the runnable calls cancel(). Separate static helpers
 * read a system property through the getprop shell command.
 */
package com.fenvevex.cloudapps.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;

/**
 * Toast类
 * 仿android.widget.Toast
 */
public class Toast {

	/**
	 * Durations in milliseconds for the time argument; show() uses the value as the delay before
	 * cancel().
	 */
	public static final int LENGTH_LONG = 3000;
	public static final int LENGTH_SHORT = 1500;

	private LinearLayout mView;
	static PopupWindow mPopupWindow;
	private WindowManager.LayoutParams params;
	private boolean close = false;
	Dialog dialog;
	private double time;
	private Timer timer;
	android.widget.Toast toast;
	private Context activity;
	private Handler handler;

	/**
	 * The delayed post in show() uses this runnable, and the dialog's cancel listener calls the
	 * same cancel() directly.
	 */
	private Runnable cancelRunable = new Runnable() {
		public void run() {
			cancel();
		}
	};

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so construct on a thread that
	 * has one, normally the UI thread.
	 */
	public Toast(Context activity, String message, int time) {
		this.time = time;
		this.activity = activity;
		dialog = new Dialog(activity);
		mView = new LinearLayout(activity);
		mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mView.setOrientation(LinearLayout.VERTICAL);
		TextView messageTextView = new TextView(activity);
		messageTextView.setText(message);
		messageTextView.setTextSize(16);
		messageTextView.setGravity(Gravity.CENTER);
		// Full width and a fixed height of 160 pixels for the message text.
		android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 160);
		messageTextView.setLayoutParams(layoutParams);
		mView.addView(messageTextView);
		dialog.addContentView(mView, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setTitle("操作提示");
		handler = new Handler();
	}


	public static Toast makeText(Context context, String message, int time) {
		return new Toast(context, message, time);
	}

	public static Toast makeText(Context context, int id, int time) {
		return new Toast(context, context.getResources().getString(id), time);
	}

	public void show() {
		
		dialog.show();
		// time holds the constructor's int widened to double and is cast back for the delay, e.g.
		// LENGTH_SHORT gives a 1500 ms wait.
		handler.postDelayed(cancelRunable, (long) time);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel();
			}
		});

		try {
			// Pauses the calling thread for 500 ms before returning; an interrupt or other
			// exception from the sleep is ignored.
			Thread.sleep(500);
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭此对话框
	 */
	public void cancel() {
		// Dismisses only while mView is attached, which holds after addContentView; exceptions
		// from dismiss are swallowed.
		if (mView != null && mView.getParent() != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the first output line of getprop for the name, or null if starting the process or
	 * reading throws IOException.
	 */
	private static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}

	/**
	 * True only when the property read gives a non-empty line; a null or empty result counts as
	 * false.
	 */
	public static boolean isMIUIRom() {
		return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
	}

}
