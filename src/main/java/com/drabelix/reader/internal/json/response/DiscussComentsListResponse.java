/*
 * One page of replies to a post as DiscussionInfo entries, with nextpage driving whether another
 * page is fetched.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.DiscussionInfo;

import java.util.List;

/**
 * 帖子的回复列表。nextpage为空时没有更多
 */
public class DiscussComentsListResponse extends JsonResponse {

	@Expose
	private List<DiscussionInfo> commentslist;
	@Expose
	private String nextpage;

	public List<DiscussionInfo> getCommentslist() {
		return commentslist;
	}

	public String getNextpage() {
		return nextpage;
	}
}
