/*
 * Request with no parameters, whose action SimpleRequest derives as categorylist.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

/**
 * 书城分类列表
 */
public class CategoryListRequest extends SimpleRequest {

	public CategoryListRequest(Context context) {
		super(context);
	}
}
