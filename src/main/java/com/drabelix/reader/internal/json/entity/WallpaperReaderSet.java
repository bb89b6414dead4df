/*
 * Saves a list of file-based wallpapers as JSON under "wallpaper_set_external". readFromLocal
 * loads the list and rebuilds each entry's title from its position, because title is not exposed
 * and so is never saved. insert and remove edit the list in memory, and writeIntoLocal saves it.
 */
package com.drabelix.reader.internal.json.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.drabelix.reader.internal.LocalPrefs;

import java.util.ArrayList;
import java.util.List;

public class WallpaperReaderSet {

	/**
	 * Missing data gives an empty set whose list is null.
	 */
	public static WallpaperReaderSet readFromLocal(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("pref_local", Context.MODE_PRIVATE);
		String local = prefs.getString("wallpaper_set_external", "");
		WallpaperReaderSet set = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
				.fromJson(local, WallpaperReaderSet.class);
		if (set == null) {
			set = new WallpaperReaderSet();
		}
		List<WallpaperReader> list = set.getWallpaperList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Numbering starts at 1 from list order, so three stored entries get the suffixes
				// 1, 2 and 3.
				list.get(i).title = "本地图片-" + (i + 1);
			}
		}
		return set;
	}

	@Expose
	private List<WallpaperReader> wallpaperList;

	public List<WallpaperReader> getWallpaperList() {
		return wallpaperList;
	}

	public void insert(String path) {
		if (wallpaperList == null) {
			wallpaperList = new ArrayList<WallpaperReader>();
		}
		WallpaperReader reader = WallpaperReader.fromFile(path);
		// The title is numbered from the size before adding, so with two entries the new one gets
		// suffix 3, the same number readFromLocal would give it after a reload.
		reader.title = "本地图片-" + (wallpaperList.size() + 1);
		wallpaperList.add(reader);
	}

	/**
	 * Removes only the first entry whose path equals the argument. A null or empty path, or a null
	 * list, changes nothing.
	 */
	public void remove(String path) {
		if (!TextUtils.isEmpty(path) && wallpaperList != null) {
			for (int i = 0; i < wallpaperList.size(); i++) {
				if (path.equals(wallpaperList.get(i).path)) {
					wallpaperList.remove(i);
					break;
				}
			}
		}
	}

	public void setWallpaperList(List<WallpaperReader> wallpaperList) {
		this.wallpaperList = wallpaperList;
	}

	/**
	 * Each entry is serialized with only its from and path fields, so titles are rebuilt on the
	 * next read.
	 */
	public void writeIntoLocal(Context context) {
		String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
		LocalPrefs.getEditor(context).putString("wallpaper_set_external", json).commit();
	}
}
