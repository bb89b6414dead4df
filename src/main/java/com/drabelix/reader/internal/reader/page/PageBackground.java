package com.drabelix.reader.internal.reader.page;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.lanlemex.util.BitmapUtil;

import sybelix.plus.reader.PageRenderer;
import sybelix.plus.reader.model.PageState;
import sybelix.plus.reader.view.PageDecoration;
import sybelix.plus.reader.view.PageView;

/**
 * The mode codes are 1 for a resource bitmap, 2 for a plain colour, 3 for an image file and 4 for
 * a fixed colour. Any other value, including the initial 0, draws white.
 */
public final class PageBackground extends PageView {

	protected Context context;
	private HeaderTitleDrawer titleDrawer;
	private StatusBarDrawer statusDrawer;
	private Paint paint;
	private Bitmap background;
	private int resId;
	private Rect srcRect, dstRect;
	private int textColor, dimTextColor;
	private String loadingText;
	private int loadingX, loadingY;
	private int color;
	private int mode;
	private boolean rotated;
	/**
	 * -1 means no value, and StatusBarDrawer then skips the battery. setBattery clamps values to
	 * 0..100.
	 */
	int battery;
	private boolean nightMode;

	public PageBackground(Context ctx) {
		this.context = ctx;
		this.titleDrawer = new HeaderTitleDrawer(this);
		this.statusDrawer = new StatusBarDrawer(this);
		this.textColor = Color.parseColor("#000000");
		this.dimTextColor = Color.parseColor("#999999");
		this.nightMode = false;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.background = null;
		this.resId = -1;
		srcRect = new Rect();
		dstRect = new Rect();
		loadingText = "加载中...";
		battery = -1;
	}

	/**
	 * Header and footer use a dimmed version of color with its alpha kept. Bright values scale V
	 * to 60%, so 1.0 becomes 0.6. Dark values move towards 1, so 0.2 becomes 1 - 0.8 * 0.6 = 0.52.
	 * The indicator gets the undimmed colour.
	 */
	private void applyTheme(int color) {
		int alpha = Color.alpha(color);
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		if (hsv[2] >= 0.5f) {
			hsv[2] *= 0.6f;
		} else {
			hsv[2] = 1 - (1 - hsv[2]) * 0.6f;
		}
		int dimColor = Color.HSVToColor(alpha, hsv);
		host.renderer.paint.setColor(color);
		host.renderer.textPaint.setColor(color);
		// Header and footer paints
		titleDrawer.paint.setColor(dimColor);
		statusDrawer.textPaint.setColor(dimColor);
		statusDrawer.smallPaint.setColor(dimColor);
		statusDrawer.paint.setColor(dimColor);
		host.getOverlay().resetPage();
	}

	@Override
	public final PageDecoration createDecoration(PageState source) {
		return new ChapterTitleDrawer(this, source);
	}

	@Override
	public final void onSizeChanged() {
		int width = getWidth();
		int height = getHeight();
		TextPaint textPaint = renderContext.textPaint;
		// Centres the loading text, using the text size as its height. It is computed here so that
		// onBookStateChanged only has to draw.
		int strWidth = (int) textPaint.measureText(loadingText);
		int strHeight = (int) textPaint.getTextSize();
		loadingX = (width - strWidth) / 2;
		loadingY = (height - strHeight) / 2;
	}

	public final void setBattery(int value) {
		value = Math.min(Math.max(value, 0), 100);
		this.battery = value;
	}

	public final void setFixedColor(int textColor, int bgColor) {
		// Every background setter recycles the previous bitmap before replacing it, then refreshes
		// the view.
		if (this.background != null) {
			this.background.recycle();
			this.background = null;
		}
		mode = 4;
		this.color = bgColor;
		applyTheme(textColor);
		host.getOverlay().resetPage();
	}

	public final void setBackgroundImage(String file) {
		if (this.background != null) {
			this.background.recycle();
			this.background = null;
		}
		mode = 3;
		if (!TextUtils.isEmpty(file)) {
			this.background = BitmapUtil.decodeImage(file);
			// A freshly decoded bitmap is marked rotated, meaning it is taken as already fitting
			// portrait. In landscape, drawBackground turns it by 270.
			rotated = true;
		}
		applyTheme(textColor);
		host.getOverlay().resetPage();
	}

	@Override
	protected final void drawBackground(PageRenderer render) {
		boolean drawn = false;
		Canvas canvas = render.getCanvas();
		if (!nightMode) {
			if (mode == 1 || mode == 3) {
				if (background != null && !background.isRecycled()) {
					// Portrait needs rotated true and landscape needs false. Each orientation
					// switch rotates once, 90 one way and 270 back. The bitmap is then stretched
					// to the whole canvas regardless of aspect ratio.
					if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
						if (!rotated) {
							background = BitmapUtil.rotate(background, 90);
							rotated = true;
						}
					} else {
						if (rotated) {
							background = BitmapUtil.rotate(background, 270);
							rotated = false;
						}
					}
					srcRect.set(0, 0, background.getWidth(), background.getHeight());
					dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
					canvas.drawBitmap(background, srcRect, dstRect, paint);
					drawn = true;
				}
			} else if (mode == 2 || mode == 4) {
				canvas.drawColor(color);
				drawn = true;
			}
			if (!drawn) {
				// Default white background
				canvas.drawColor(Color.WHITE);
			}
		} else {
			// Night drawing overrides every mode with a flat #333333.
			canvas.drawColor(Color.parseColor("#333333"));
		}
	}

	/**
	 * true selects the night background and the dim text colour. false restores the normal text
	 * colour.
	 */
	public final void setNightMode(boolean value) {
		this.nightMode = value;
		if (!this.nightMode) {
			applyTheme(textColor);
		} else {
			applyTheme(dimTextColor);
		}
	}

	@Override
	public final PageDecoration getHeader() {
		return titleDrawer;
	}

	public final void setBackgroundResource(int id) {
		if (this.background != null) {
			this.background.recycle();
			this.background = null;
		}
		mode = 1;
		this.resId = id;
		if (this.resId != -1) {
			Resources res = host.context.getResources();
			BitmapFactory.Options op = new BitmapFactory.Options();
			// RGB_565 uses half the memory per pixel of the default ARGB_8888, at the cost of
			// alpha.
			op.inPreferredConfig = Bitmap.Config.RGB_565;
			this.background = BitmapFactory.decodeResource(res, id, op);
			rotated = true;
		}
		applyTheme(textColor);
		host.getOverlay().resetPage();
	}

	@Override
	public final PageDecoration getFooter() {
		return statusDrawer;
	}

	public final void setPlainColor(int value) {
		if (this.background != null) {
			this.background.recycle();
			this.background = null;
		}
		mode = 2;
		this.color = value;
		applyTheme(textColor);
		host.getOverlay().resetPage();
	}

	@Override
	public final void onBookStateChanged(int state) {
		// Draws the loading text at the position computed in onSizeChanged.
		if (4 == state) {
			TextPaint textPaint = renderContext.textPaint;
			renderContext.drawText(loadingText, loadingX, loadingY, textPaint);
		}
	}

}
