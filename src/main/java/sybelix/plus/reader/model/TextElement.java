package sybelix.plus.reader.model;

/**
 * One paragraph slice of the source: its decoded chars, or null for an empty paragraph, and the
 * byte range [start, end) it was read from in the paginator's source, line break included.
 */
public final class TextElement {
	public final char[] text;
	public final int start;
	public final int end;

	public TextElement(char[] text, int start, int end) {
		this.text = text;
		this.start = start;
		this.end = end;
	}

	public final int length() {
		return this.text == null ? 0 : this.text.length;
	}

	/**
	 * Two reads of the same paragraph give different objects with the same byte range.
	 */
	public final boolean isSameAs(TextElement other) {
		return other != null && other.start == this.start && other.end == this.end;
	}
}
