/*
 * Maps layout resource names to the int ids in the generated R. ShelfListAdapter and
 * StoreBookListAdapter pass some of these ids to LayoutInflater.inflate. Fields mix
 * constant-style, camelCase and snake_case names, and a field's name need not match its resource's
 * name, so check the right side before reusing one. The fields do not depend on each other, and
 * there is no state or required order of use.
 */
package com.drabelix.reader.internal;

/**
 * Layout resources. Compile-time constants taken from the generated R: callers embed the values and
 * need recompiling when the resources change. The field R hides the class R in this class, so the
 * class is named in full.
 */
public final class LayoutIds2 {
	/**
	 * FRAG_BOOK_SHELF points at frag_book_shelf, a different resource from the fragment_* layouts
	 * further down.
	 */
	public static final int FRAG_BOOK_SHELF = com.drabelix.reader.internal.R.layout.frag_book_shelf;
	public static final int I = com.drabelix.reader.internal.R.layout.color_picker_dialog;
	public static final int K = com.drabelix.reader.internal.R.layout.related_book_item;
	public static final int L = com.drabelix.reader.internal.R.layout.shelf_grid_item;
	public static final int N = com.drabelix.reader.internal.R.layout.catalog_item;
	public static final int O = com.drabelix.reader.internal.R.layout.category_item;
	public static final int P = com.drabelix.reader.internal.R.layout.review_item;
	public static final int Q = com.drabelix.reader.internal.R.layout.file_item;
	/**
	 * A field named R is in scope across this whole class body, so Java reads a bare R in any
	 * initializer here, above or below this line, as this int field rather than the class.
	 * R.layout would then not compile, so every line must keep the full package name.
	 */
	public static final int R = com.drabelix.reader.internal.R.layout.rank_item;
	public static final int activity_about = com.drabelix.reader.internal.R.layout.activity_about;
	public static final int activity_add_comment = com.drabelix.reader.internal.R.layout.activity_add_comment;
	public static final int activity_add_reply = com.drabelix.reader.internal.R.layout.activity_add_reply;
	public static final int activity_add_thread = com.drabelix.reader.internal.R.layout.activity_add_thread;
	public static final int activity_book_catalog = com.drabelix.reader.internal.R.layout.activity_book_catalog;
	public static final int activity_book_category = com.drabelix.reader.internal.R.layout.activity_book_category;
	public static final int activity_book_comment_list = com.drabelix.reader.internal.R.layout.activity_book_comment_list;
	public static final int activity_book_history = com.drabelix.reader.internal.R.layout.activity_book_history;
	public static final int activity_book_import = com.drabelix.reader.internal.R.layout.activity_book_import;
	public static final int activity_book_rank = com.drabelix.reader.internal.R.layout.activity_book_rank;
	public static final int activity_book_search_result = com.drabelix.reader.internal.R.layout.activity_book_search_result;
	public static final int activity_crop_image = com.drabelix.reader.internal.R.layout.activity_crop_image;
	public static final int activity_forum = com.drabelix.reader.internal.R.layout.activity_forum;
	/**
	 * camelCase names such as blockItem map to snake_case resources such as block_item, which is
	 * the form the resource names themselves use.
	 */
	public static final int blockItem = com.drabelix.reader.internal.R.layout.block_item;
	public static final int bookDetail = com.drabelix.reader.internal.R.layout.book_detail;
	public static final int discussionItem = com.drabelix.reader.internal.R.layout.discussion_item;
	public static final int downloadNotification = com.drabelix.reader.internal.R.layout.download_notification;
	public static final int fragmentEditProfile = com.drabelix.reader.internal.R.layout.fragment_edit_profile;
	public static final int fragmentLogin = com.drabelix.reader.internal.R.layout.fragment_login;
	public static final int fragmentRegister = com.drabelix.reader.internal.R.layout.fragment_register;
	public static final int fragment_book_list = com.drabelix.reader.internal.R.layout.fragment_book_list;
	public static final int fragment_category_list = com.drabelix.reader.internal.R.layout.fragment_category_list;
	public static final int fragment_community = com.drabelix.reader.internal.R.layout.fragment_community;
	public static final int fragment_discussion = com.drabelix.reader.internal.R.layout.fragment_discussion;
	public static final int fragment_rank_list = com.drabelix.reader.internal.R.layout.fragment_rank_list;
	public static final int fragment_recommended_book = com.drabelix.reader.internal.R.layout.fragment_recommended_book;
	public static final int fragment_search = com.drabelix.reader.internal.R.layout.fragment_search;
	public static final int fragment_user_center = com.drabelix.reader.internal.R.layout.fragment_user_center;
	public static final int gridPage = com.drabelix.reader.internal.R.layout.grid_page;
	public static final int header_book_comment_list = com.drabelix.reader.internal.R.layout.header_book_comment_list;
	public static final int item_wallpaper = com.drabelix.reader.internal.R.layout.item_wallpaper;
	public static final int l = com.drabelix.reader.internal.R.layout.l;
	public static final int list_divider = com.drabelix.reader.internal.R.layout.list_divider;
	public static final int replyItem = com.drabelix.reader.internal.R.layout.reply_item;
	/**
	 * ShelfListAdapter inflates this layout for each shelf row, with the parent given and
	 * attachToRoot false. It then looks up coverImage, localIcon, titleText, progressLayout,
	 * progressText, progressBar, unreadText, updateText and badge, so the layout must keep all of
	 * those view ids.
	 */
	public static final int shelfItem = com.drabelix.reader.internal.R.layout.shelf_item;
	public static final int signLayout = com.drabelix.reader.internal.R.layout.sign_layout;
	public static final int splashLayout = com.drabelix.reader.internal.R.layout.splash_layout;
	/**
	 * StoreBookListAdapter inflates this layout with a null parent. It then looks up coverImage,
	 * titleText, finishFlagText, authorText, wordCountText and descriptionText, and findViewById
	 * returns null for any id the layout lacks.
	 */
	public static final int storeBookItem = com.drabelix.reader.internal.R.layout.store_book_item;
	public static final int tabHostLayout = com.drabelix.reader.internal.R.layout.tab_host_layout;
	public static final int textItem = com.drabelix.reader.internal.R.layout.text_item;
	public static final int threadDetailLayout = com.drabelix.reader.internal.R.layout.thread_detail_layout;
	public static final int threadReplyList = com.drabelix.reader.internal.R.layout.thread_reply_list;
}
