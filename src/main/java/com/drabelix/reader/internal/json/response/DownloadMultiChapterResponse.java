/*
 * Reply holding several chapters as a list of ChapterInfo entries. The list is null if the key is
 * absent.
 */
package com.drabelix.reader.internal.json.response;

import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.json.entity.ChapterInfo;

import java.util.List;

/**
 * 多章的内容
 */
public class DownloadMultiChapterResponse extends JsonResponse {

	@Expose
	private List<ChapterInfo> chapterarray;

	public List<ChapterInfo> getChapterarray() {
		return chapterarray;
	}
}
