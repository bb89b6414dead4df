/*
 * Application start-up: the speech library is set up with an app id from string resources before
 * the base onCreate runs, and the book update service is started only when the push setting is on.
 */
package com.drabelix.reader.internal.activity;

import android.app.Application;
import android.content.Intent;

import com.iflytek.cloud.SpeechUtility;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.StringIds;
import com.drabelix.reader.internal.component.UpdateBooksService;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		SpeechUtility.createUtility(this, "appid=" + getString(StringIds.speech_app_id));
		super.onCreate();
		if(LocalPrefs.isSetPush(this)) {
			Intent intent = new Intent(this,UpdateBooksService.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(intent);
		}
	}
}
