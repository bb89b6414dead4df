/*
 * Reads and writes settings through static calls on the private SharedPreferences file
 * "pref_local". Every setter takes a fresh editor from getEditor and commits it at once, and each
 * getter supplies its own default for a key that was never written. Boolean settings are stored as
 * ints, 1 for true and 0 for false, and are read back by comparing with 1. Brightness is split
 * into two keys chosen by the current night-mode flag, so the night-mode setting decides which
 * value a later get or set touches.
 */
package com.drabelix.reader.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.lanlemex.util.APUtil;
import com.drabelix.reader.internal.json.entity.UserInfo;

public final class LocalPrefs {
	/**
	 * Maps a font size index to 20 + index * 2: index 0 gives 20, 15 gives 50 and 30 gives 80. The
	 * index must be 0 to 30, or the array lookup throws.
	 */
	public static final int indexToFontSize(int index) {
		// The lookup table is rebuilt on every call before it is indexed.
		int[] a = new int[31];
		for (int i=0; i<a.length; i++) {
			a[i] = 20+i*2;
		}
		return a[index];
	}
	
	/**
	 * A new editor is returned on each call, and nothing is written until the caller commits or
	 * applies it, which every setter here does with commit().
	 */
	public static SharedPreferences.Editor getEditor(Context context) {
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).edit();
	}
	
	public static void setSpeedSpeech(Context context, int value) {
		// commit() writes synchronously on the calling thread and returns a success flag that is
		// dropped here.
		getEditor(context).putInt("speed_speech", value).commit();
	}
	public static int getSpeedSpeech(Context context) {
		// Reads 50 until a speed has been stored.
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("speed_speech", 50);
	}
	
	public static void setSpeaker(Context context, String speaker) {
		getEditor(context).putString("speaker", speaker).commit();
	}
	public static String getSpeaker(Context context) {
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getString("speaker", "xiaoyan");
	}
	
	public static void setScreenBrightLockMinute(Context context, int value) {
		getEditor(context).putInt("screen_bright_lock_minute", value).commit();
	}
	public static int getScreenBrightLockMinute(Context context) {
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("screen_bright_lock_minute", 0);
	}
	
	public static void setSystemBrightness(Context context, boolean value) {
		// Stored as 1 or 0 in the same way as the other boolean settings.
		getEditor(context).putInt("is_system_brightness", value==true?1:0).commit();
	}
	
	public static void setPagePadding(Context context, int value) {
		getEditor(context).putInt("page_padding", value).commit();
	}
	
	public static void setWordSpacing(Context context, int value) {
		getEditor(context).putInt("word_spacing", value).commit();
	}
	
	public static void setLineSpacing(Context context, int value) {
		getEditor(context).putInt("line_spacing", value).commit();
	}
	
	public static void setBookShelfGrid(Context context, boolean value) {
		getEditor(context).putInt("is_book_shelf_grid", value==true?1:0).commit();
	}
	public static boolean isBookShelfGrid(Context context) {
		// A missing key yields 1, so the shelf starts in grid mode.
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("is_book_shelf_grid", 1) == 1;
	}
	
	public static void setFontSizeIndex(Context context, int value) {
		getEditor(context).putInt("font_size_index", value).commit();
	}
	public static int getFontSizeIndex(Context context) {
		// The default index 11 maps through indexToFontSize to 20 + 11 * 2 = 42.
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("font_size_index", 11);
	}
	
	public static void setNightMode(Context context, boolean value) {
		getEditor(context).putInt("is_night_mode", value==true?1:0).commit();
	}
	public static boolean isNightMode(Context context) {
		// Any stored value other than 1 reads as false.
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("is_night_mode", 0) == 1;
	}
	
	public static void setWallpaperIndex(Context context, int value) {
		getEditor(context).putInt("wallpaper_index", value).commit();
	}
	public static int getWallpaperIndex(Context context) {
		// Returns index 8 when no wallpaper has been chosen.
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("wallpaper_index", 8);
	}
	
	public static void setReaderColorCustomSelected(Context context, boolean value) {
		getEditor(context).putInt("is_reader_color_custom_selected", value==true?1:0).commit();
	}
	public static boolean isReaderColorCustomSelected(Context context) {
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("is_reader_color_custom_selected", 0) == 1;
	}
	
	public static boolean isBoldText(Context context) {
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("bold_text", 0) == 1;
	}
	public static boolean isShadowText(Context context) {
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("shadow_text", 0) == 1;
	}
	
	public static void setBrightness(Context context, int value) {
		// The key depends on the current night-mode flag. With night mode on, a value of 50 goes
		// to "brightness_in_night_mode" and the day value is left unchanged, so night mode must be
		// switched before brightness is set, or the value lands under the other mode.
		if (!isNightMode(context)) {
			getEditor(context).putInt("brightness", value).commit();
		} else {
			getEditor(context).putInt("brightness_in_night_mode", value).commit();
		}
	}
	public static int getBrightness(Context context) {
		if (!isNightMode(context)) {
			// The defaults are 30 by day and 20 in night mode, read from the same key that
			// setBrightness writes for that mode.
			return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("brightness", 30);
		} else {
			return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("brightness_in_night_mode", 20);
		}
	}
	
	public static void setAutoReadSpeed(Context context, int value) {
		getEditor(context).putInt("auto_read_speed", value).commit();
	}
	public static int getAutoReadSpeed(Context context) {
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("auto_read_speed", 60);
	}
	
	public static void setRun(Context context, boolean run) {
		getEditor(context).putInt("is_run", run==true?1:0).commit();
	}
	
	public static void setSpeakTimerMinute(Context context, int minute) {
		getEditor(context).putInt("speak_timer_minute", minute).commit();
	}
	
	public static int getColorReaderText(Context context) {
		// Stored as a packed ARGB int, and it defaults to black text.
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("color_reader_text", Color.BLACK);
	}
	public static int getColorReaderBg(Context context) {
		// Defaults to a white background.
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("color_reader_bg", Color.WHITE);
	}
	
	public static boolean isUpdateOnlyWifi(Context context) {
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("is_update_only_wifi", 0) == 1;
	}
	public static boolean canUpdate(Context context) {
		// True unless the wifi-only flag is set and APUtil.isWifi reports no wifi. With the flag
		// at 0 it is true on any network, and with it at 1 it follows isWifi.
		return !isUpdateOnlyWifi(context) || APUtil.isWifi(context);
	}
	
	public static boolean isReadOrientationPortrait(Context context) {
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("is_read_orientation_portrait", 1) == 1;
	}
	
	public static boolean isFirstIntoShelf(Context context) {
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("is_first_into_shelf", 1) == 1;
	}
	public static boolean isSetPush(Context context) {
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("is_set_push", 1) == 1;
	}
	public static String getToken(Context context) {
		// Returns the empty string when no token was saved.
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getString("token", "");
	}
	
	public static boolean isLoggedIn(Context context) {
		// Login state comes from the stored user record rather than from the token, and an empty
		// or null uid counts as logged out. Each call reads the record again through
		// UserInfo.readFromLocal.
		return !TextUtils.isEmpty(UserInfo.readFromLocal(context).getUid());
	}
	
	public static boolean isReaderFullscreen(Context context) {
		// Full screen is on by default.
		return context.getSharedPreferences("pref_local", Context.MODE_PRIVATE).getInt("is_reader_fullscreen", 1) == 1;
	}
}
