/*
 * Describes one reader background taken from a resource, one color, two colors or a file, as
 * selected by the from code. Each static factory sets from plus only the fields that kind uses.
 * Only from and path are @Expose, so an exposing-only Gson round trip keeps those two and resets
 * resId, title and both colors to 0 or null.
 */
package com.drabelix.reader.internal.json.entity;

import com.google.gson.annotations.Expose;

public class WallpaperReader {
	
	public static final int FROM_RESOURCE = 0x01;
	public static final int FROM_COLOR = 0x02;
	public static final int FROM_FILE = 0x03;
	public static final int FROM_DOUBLE_COLOR = 0x04;
	
	public static WallpaperReader fromColor(int color) {
		WallpaperReader reader = new WallpaperReader();
		reader.from = FROM_COLOR;
		// A single color goes into colorText, and colorBg stays 0.
		reader.colorText = color;
		return reader;
	}
	
	public static WallpaperReader fromDoubleColor(int colorText,int colorBg) {
		WallpaperReader reader = new WallpaperReader();
		reader.from = FROM_DOUBLE_COLOR;
		reader.colorText = colorText;
		reader.colorBg = colorBg;
		return reader;
	}
	
	public static WallpaperReader fromFile(String path) {
		WallpaperReader reader = new WallpaperReader();
		reader.from = FROM_FILE;
		reader.path = path;
		return reader;
	}
	
	public static WallpaperReader fromResource(int id) {
		WallpaperReader reader = new WallpaperReader();
		reader.from = FROM_RESOURCE;
		reader.resId = id;
		return reader;
	}

	@Expose
	public int from;
	public int resId;
	public String title;
	public int colorText;
	public int colorBg;
	@Expose
	public String path;
}
