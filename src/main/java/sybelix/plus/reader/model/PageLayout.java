package sybelix.plus.reader.model;

/**
 * Plain data holder for one page's layout; it has no behaviour.
 */
public final class PageLayout {
	public TextElement span;
	public float[] charWidths;
	public int lineCount;
	public int marginLeft;
	public int marginTop;
}
