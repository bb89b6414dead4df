/*
 * One page of forum posts as DiscussionInfo entries, plus the nextpage marker used to decide on
 * further paging.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.DiscussionInfo;

import java.util.List;

/**
 * 帖子列表。nextpage为空时没有更多
 */
public class GeneralDiscussListResponse extends JsonResponse {

	@Expose
	private List<DiscussionInfo> discusslist;
	@Expose
	private String nextpage;

	public List<DiscussionInfo> getDiscusslist() {
		return discusslist;
	}

	public String getNextpage() {
		return nextpage;
	}
}
