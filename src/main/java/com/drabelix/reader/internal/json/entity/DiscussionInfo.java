/*
 * Holds one forum post or reply read from JSON, with a nested Author for the poster. Counts,
 * times, type and floor all arrive as Strings and are handed out without conversion, so a caller
 * wanting numbers parses them and must cope with null when a key is missing.
 */
package com.drabelix.reader.internal.json.entity;

import com.google.gson.annotations.Expose;

/**
 * 论坛的帖子或回复。时间均为秒数。
 */
public class DiscussionInfo {

	/**
	 * The field name is the JSON key Gson matches, since no other name is given, so its spelling
	 * must stay as it is or this value stops being read.
	 */
	@Expose
	private String disscussid;
	@Expose
	private Author author;
	@Expose
	private String title;
	@Expose
	private String text;
	@Expose
	private String createdtime;
	@Expose
	private String updatedtime;
	@Expose
	private String type;
	/**
	 * Gson leaves this null, not zero, when the reply has no such key.
	 */
	@Expose
	private String clickcount;
	@Expose
	private String replycount;
	@Expose
	private String floor;

	public String getDisscussid() {
		return disscussid;
	}

	public Author getAuthor() {
		return author;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getCreatedtime() {
		return createdtime;
	}

	public String getUpdatedtime() {
		return updatedtime;
	}

	public String getType() {
		return type;
	}

	public String getClickcount() {
		return clickcount;
	}

	public String getReplycount() {
		return replycount;
	}

	public String getFloor() {
		return floor;
	}

	/**
	 * 发帖/回复的用户
	 */
	public static class Author {
		/**
		 * Filled from the nested object under the author key and reached only through getAuthor.
		 */
		@Expose
		private String image;
		@Expose
		private String nickname;
		@Expose
		private String level;

		public String getImage() {
			return image;
		}

		public String getNickname() {
			return nickname;
		}

		public String getLevel() {
			return level;
		}
	}
}
