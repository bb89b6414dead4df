package sybelix.plus.reader.model;

/**
 * A run of chars [start, end) in element.text; no element means nothing is selected.
 */
public final class Selection {
	public TextElement element;
	public int start;
	public int end;

	public Selection() {
	}

	public Selection(TextElement element, int start, int end) {
		this.element = element;
		this.start = start;
		this.end = end;
	}

	public final void clear() {
		this.element = null;
		this.start = 0;
		this.end = 0;
	}
}
