package sybelix.plus.reader.view;

import android.graphics.Bitmap;

import sybelix.plus.reader.Page;
import sybelix.plus.reader.PageReader;

/**
 * One bitmap each for the previous, current and next page, drawn by the reader's view on first
 * use after clear, setSize or a turn.
 */
public final class PageBitmaps {
	public final PageReader reader;
	private final Bitmap[] bitmaps = new Bitmap[3];
	private final boolean[] drawn = new boolean[3];
	private int width, height;

	public PageBitmaps(PageReader reader) {
		this.reader = reader;
	}

	public final Bitmap get(Page.PageIndex index) {
		int i = index.ordinal();
		if (this.bitmaps[i] == null) {
			this.bitmaps[i] = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
			this.drawn[i] = false;
		}
		if (!this.drawn[i]) {
			this.reader.renderer.setBitmap(this.bitmaps[i]);
			this.reader.getView().drawPage(this.reader.renderer, index);
			this.drawn[i] = true;
		}
		return this.bitmaps[i];
	}

	public final void clear() {
		for (int i = 0; i < 3; i++) {
			this.drawn[i] = false;
		}
	}

	/**
	 * Follows the view's turn: the page turned to becomes current and the one that falls off is
	 * reused, undrawn, for the new neighbour.
	 */
	public final void turnPage(boolean next) {
		int from = next ? 0 : 2, to = next ? 2 : 0, step = next ? 1 : -1;
		Bitmap b = this.bitmaps[from];
		for (int i = from; i != to; i += step) {
			this.bitmaps[i] = this.bitmaps[i + step];
			this.drawn[i] = this.drawn[i + step];
		}
		this.bitmaps[to] = b;
		this.drawn[to] = false;
	}

	public final void setSize(int width, int height) {
		if (width != this.width || height != this.height) {
			this.width = width;
			this.height = height;
			for (int i = 0; i < 3; i++) {
				this.bitmaps[i] = null;
			}
		}
		this.clear();
	}
}
