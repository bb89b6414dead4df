/*
 * Reports device details: IMEI, model and a screen pixel string. JsonRequest.requestToken sends
 * one of these, with no setter called, when the stored token is empty, and then reloads the token.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

/**
 * 安装信息
 */
public class InstalledInfoRequest extends SimpleRequest {
	@Expose private String imei;
	@Expose private String model;
	@Expose private String screenpix;
	
	public InstalledInfoRequest(Context context) {
		super(context);
	}

	public String getImei() {
		return imei;
	}

	public String getModel() {
		return model;
	}

	public String getScreenpix() {
		return screenpix;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setScreenpix(String screenpix) {
		this.screenpix = screenpix;
	}
}
