package sybelix.plus.reader.view;

import sybelix.plus.reader.PageReader;

/**
 * Shows the pages; PageReader.setOverlay hands it the reader, and resetPage redraws them after a
 * change.
 */
public interface PageHost {
	void bind(PageReader reader);

	void resetPage();
}
