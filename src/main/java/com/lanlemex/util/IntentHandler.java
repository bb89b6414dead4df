package com.lanlemex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class IntentHandler {
	/**
	 * True when some activity resolves for this intent with no lookup flags.
	 */
	public static boolean isActivityExists(Context context, Intent intent) {
		ResolveInfo info = context.getPackageManager()
				.resolveActivity(intent, 0);
		return info != null;
	}

	public static IntentHandler with(Context ctx) {
		return new IntentHandler(ctx);
	}

	private Context context;

	private Intent intent;

	public IntentHandler(Context context) {
		super();
		this.context = context;
	}

	public IntentHandler setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}

	/**
	 * Reuses the intent given to setIntent, or one created here, across calls. cls must be a fully
	 * qualified class name. Returns false if the class can't be loaded, no activity resolves or the
	 * context is not an activity.
	 */
	public boolean startActivity(String cls) {
		if (intent == null) {
			intent = new Intent();
		}

		try {
			Class<?> clz = Class.forName(cls);
			intent.setClass(context, clz);
		} catch (Exception e) {
			return false;
		}

		if (isActivityExists(context, intent)) {
			if (context instanceof Activity) {
				((Activity) context).startActivity(intent);
				return true;
			}
		}

		return false;
	}

	/**
	 * Same lookup rules as startActivity, with requestCode passed through.
	 */
	public boolean startActivityForResult(String cls, int requestCode) {
		if (intent == null) {
			intent = new Intent();
		}

		try {
			Class<?> clz = Class.forName(cls);
			intent.setClass(context, clz);
		} catch (Exception e) {
			return false;
		}

		if (isActivityExists(context, intent)) {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent,
						requestCode);
				return true;
			}
		}

		return false;
	}
}
