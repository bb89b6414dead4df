/*
 * Holds the state shared by one reader: the Android context, tap zones, a text renderer, a bitmap
 * holder, the reading direction (right to left by default) and an enabled flag. The renderer and
 * the bitmap holder get this object when built, and setOverlay and setView hand it to the
 * component they attach before storing it.
 */
package sybelix.plus.reader;

import android.content.Context;

import sybelix.plus.reader.view.PageBitmaps;
import sybelix.plus.reader.view.PageController;
import sybelix.plus.reader.view.PageHost;

public final class PageReader {
	public PageReader(Context context) {
		// context must be assigned before the renderer is built, because PageRenderer's
		// constructor reads owner.context to scale its default text size.
		this.context = context;
		this.enabled = true;
		this.drawer = new PageBitmaps(this);
		this.zones = new PageZones();
		this.renderer = new PageRenderer(this);
		this.direction = Page.Direction.rightToLeft;
	}
	
	public Context context;
	public PageZones zones;
	public PageRenderer renderer;
	public Page.Direction direction;
	
	private PageHost overlay;
	public final PageHost getOverlay() {
		return this.overlay;
	}
	/**
	 * bind runs before the field is stored, so a null argument throws and leaves the old overlay
	 * in place.
	 */
	public final void setOverlay(PageHost overlay) {
		overlay.bind(this);
		this.overlay = overlay;
	}
	
	private PageController view;
	public final PageController getView() {
		return this.view;
	}
	public final void setView(PageController newView) {
		newView.setHost(this);
		this.view = newView;
	}
	
	public PageBitmaps drawer;
	
	private boolean enabled;
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public final boolean isEnabled() {
		return this.enabled;
	}
}
