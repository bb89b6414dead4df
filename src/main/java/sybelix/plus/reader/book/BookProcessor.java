/*
 * Declares a test and a transform on a Book, each taking a paused flag.
 */
package sybelix.plus.reader.book;

public interface BookProcessor {
	boolean accepts(Book book, boolean paused);
	Book process(Book book, boolean paused);
}
