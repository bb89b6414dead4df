package sybelix.plus.reader.model;

/**
 * Plain data holder for the layout of one line of a page; it has no behaviour.
 */
public final class PageLayout {
	public TextElement span;
	public float[] charWidths;
	public int height;
	public int start;
	public int end;
}
