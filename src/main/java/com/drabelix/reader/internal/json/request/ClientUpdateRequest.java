/*
 * Sends the device model and a vid string in a client update request; both stay null until set,
 * and this class supplies no default values.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class ClientUpdateRequest extends SimpleRequest {
	@Expose private String model;
	@Expose private String vid;
	
	public ClientUpdateRequest(Context context) {
		super(context);
	}

	public String getModel() {
		return model;
	}

	public String getVid() {
		return vid;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}
}
