/*
 * On process start, the application passes itself to APConfig.config.
 */
package com.lanlemex.widget;

import android.app.Application;

import com.lanlemex.util.APConfig;

public class APApplication extends Application {
	@Override
	public void onCreate() {
		APConfig.config(this);
	}
}
