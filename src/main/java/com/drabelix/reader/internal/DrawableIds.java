/*
 * Maps drawable resource names to the int ids in the generated R, one public static final field
 * each, so other code can refer to DrawableIds instead of R. There is no state and there are no
 * methods, and every field is fixed when the class is initialized. One drawable can sit under more
 * than one field name, so different fields can hold equal ids.
 */
package com.drabelix.reader.internal;

/**
 * Drawable resources. Compile-time constants taken from the generated R: callers embed the values and
 * need recompiling when the resources change.
 */
public final class DrawableIds {
	public static final int IC_MENU_ABOUT = R.drawable.ic_menu_about;
	public static final int IC_MENU_UPDATE = R.drawable.ic_menu_update;
	public static final int IC_MENU_VERSION = R.drawable.ic_menu_version;
	public static final int IC_UPDATE = R.drawable.ic_update;
	public static final int IC_UPDATE_CANCEL = R.drawable.ic_update_cancel;
	public static final int a = R.drawable.a;
	public static final int arrow_down = R.drawable.arrow_down;
	public static final int arrow_up = R.drawable.arrow_up;
	public static final int b = R.drawable.b;
	public static final int c = R.drawable.c;
	public static final int custom_wallpaper = R.drawable.custom_wallpaper;
	public static final int d = R.drawable.d;
	/**
	 * defaultAvatar and default_avatar both name the default_avatar resource and hold the same id,
	 * so callers can use either; pointing one of them at another drawable would split them.
	 */
	public static final int defaultAvatar = R.drawable.default_avatar;
	public static final int default_avatar = R.drawable.default_avatar;
	public static final int e = R.drawable.e;
	public static final int f = R.drawable.f;
	public static final int g = R.drawable.g;
	public static final int h = R.drawable.h;
	public static final int ic_catalog_order_normal = R.drawable.ic_catalog_order_normal;
	public static final int ic_catalog_order_reversed = R.drawable.ic_catalog_order_reversed;
	public static final int notificationIcon = R.drawable.notification_icon;
	public static final int p = R.drawable.p;
	public static final int q = R.drawable.q;
	public static final int r = R.drawable.r;
	public static final int s = R.drawable.s;
	public static final int t = R.drawable.default_avatar;
	public static final int v = R.drawable.v;
	public static final int w = R.drawable.w;
}
