/*
 * Latest-client reply: version id, download link and description, all Strings read by Gson and
 * returned unchanged.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;

/**
 * 客户端的最新版本
 */
public class ClientUpdateResponse extends JsonResponse {

	@Expose
	private String vid;
	@Expose
	private String downloadurl;
	@Expose
	private String description;

	public String getVid() {
		return vid;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public String getDescription() {
		return description;
	}
}
