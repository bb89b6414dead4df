/*
 * Wraps one post's content as a single DiscussionInfo, which is null if the reply omits it.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.DiscussionInfo;

/**
 * 帖子内容
 */
public class DiscussContentResponse extends JsonResponse {

	@Expose
	private DiscussionInfo discusscontent;

	public DiscussionInfo getDiscusscontent() {
		return discusscontent;
	}
}
