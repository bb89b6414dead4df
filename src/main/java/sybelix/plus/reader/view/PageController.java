package sybelix.plus.reader.view;

import android.view.MotionEvent;

import sybelix.plus.reader.Page;
import sybelix.plus.reader.PageReader;
import sybelix.plus.reader.PageRenderer;

/**
 * Lays out and draws the pages; PageReader.setView hands it the reader.
 */
public interface PageController {
	void setHost(PageReader host);

	void drawPage(PageRenderer renderer, Page.PageIndex index);

	boolean onTouchEvent(MotionEvent event);

	boolean hasPage(Page.PageIndex index);

	void turnPage(Page.PageIndex index);
}
