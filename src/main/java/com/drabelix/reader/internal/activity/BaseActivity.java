/*
 * Base class for the app's activities. On each pause and resume it lets the superclass run first,
 * logs the concrete class name, and forwards the event to the StatService and MobclickAgent
 * analytics.
 */
package com.drabelix.reader.internal.activity;

import com.lanlemex.util.LogUtil;
import com.lanlemex.widget.APActivity;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类.
 * <p>
 * 为各活动类统一接入统计
 * </p>
 */
public class BaseActivity extends APActivity {

	@Override
	protected void onPause() {
		super.onPause();
		// 调用友盟和百度统计
		LogUtil.i(getClass().getSimpleName() + " onPause");
		StatService.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 调用友盟和百度统计
		LogUtil.i(getClass().getSimpleName() + " onResume");
		StatService.onResume(this);
		MobclickAgent.onResume(this);
	}

}
