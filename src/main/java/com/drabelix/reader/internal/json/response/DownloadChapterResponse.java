/*
 * Reply holding one chapter's text as a single String.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;

/**
 * 一章的内容
 */
public class DownloadChapterResponse extends JsonResponse {

	@Expose
	private String text;

	public String getText() {
		return text;
	}
}
