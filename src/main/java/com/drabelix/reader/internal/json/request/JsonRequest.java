/*
 * Base for API calls: the constructor fills the exposed common fields, and performRequest
 * serializes the object, posts it and parses the reply into the given class. An empty token first
 * triggers an install request, and onPreExecute then lets a subclass adjust fields before
 * serialization. A JsonResponse reply carrying the success code and a token has that token saved
 * to LocalPrefs.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;
import android.text.TextUtils;

import com.lanlemex.http.HttpHunter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.LocalPrefs;
import com.drabelix.reader.internal.json.response.JsonResponse;

/**
 * 执行一个请求或接口调用
 */
public abstract class JsonRequest {
	protected Context context;
	@Expose private String action;
	@Expose private String pid;
	@Expose private String mobiletype;
	@Expose private String token;
	
	public JsonRequest(Context context) {
		this.context = context;
		// getAction runs here, before subclass field initializers, so an implementation must not
		// depend on subclass fields.
		this.action = getAction(); // 需要子类实现。提供action
		this.pid = "2.0";
		this.mobiletype = "android";
		this.token = LocalPrefs.getToken(context);
	}
	/**
	 * 获得请求的action
	 */
	public abstract String getAction();
	/**
	 * 在执行请求前调用
	 */
	public abstract void onPreExecute();
	
	/**
	 * 执行请求，并获得响应内容
	 */
	@SuppressWarnings("unchecked")
	public <T> T performRequest(Class<T> clazz) {
		if (TextUtils.isEmpty(token)) { // token为空，可能需要处理
			requestToken();
		}
		onPreExecute();
		// Only @Expose fields are written, so context stays out of the JSON, and Gson skips null
		// fields by default.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String json = gson.toJson(this);
		String response = HttpHunter.postString(context.getSharedPreferences("pref_local", Context.MODE_PRIVATE)
				.getString("api_url", "http://api.novelreader.example/app.php"), json); // 服务器地址可设置
		if (response == null) {
			return null;
		}
		T result = gson.fromJson(response, clazz);
		if (!(result instanceof JsonResponse)) {
			return result; // 返回的并非JsonResponse子类。
		}
		JsonResponse jsonResponse = (JsonResponse) result;
		// For example, a login reply with ret "0" and a token stores nothing, because those three
		// actions need "1"; every other action needs "0".
		String successRet; // 成功状态
		if ("regkuaiting".equals(getAction()) 
				|| "loginkuaiting".equals(getAction()) 
				|| "modifyuserinfo".equals(getAction())) { // 注册/登录/修改用户信息
			successRet = "1";
		} else {
			successRet = "0";
		}
		if (successRet.equals(jsonResponse.getRet()) && !TextUtils.isEmpty(jsonResponse.getToken())) {
			String newToken = jsonResponse.getToken();
			LocalPrefs.getEditor(context).putString("token", newToken).commit();
		}
		return result;
	}
	
	/**
	 * 信息未填充时，在performRequest执行时，通过安装请求自动填充token.
	 */
	private void requestToken() {
		if (!"installedinfo".equals(getAction())) { // 避免无限递归
			InstalledInfoRequest request = new InstalledInfoRequest(context);
			request.performRequest(JsonResponse.class);
			token = LocalPrefs.getToken(context); // 更新token
		}
	}
}
