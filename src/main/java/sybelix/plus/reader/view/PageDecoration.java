package sybelix.plus.reader.view;

import sybelix.plus.reader.PageRenderer;
import sybelix.plus.reader.model.PageState;

/**
 * A header, footer or first-page title drawn around the text; getHeight is the room it takes.
 */
public interface PageDecoration {
	int getHeight();

	void draw(PageRenderer renderer, PageState page);
}
