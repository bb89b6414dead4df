/*
 * Request with no parameters for the ranking lists, whose action is srclist.
 */
package com.drabelix.reader.internal.json.request;

import android.content.Context;

/**
 * 排行榜列表
 */
public class SrcListRequest extends SimpleRequest {

	public SrcListRequest(Context context) {
		super(context);
	}
}
