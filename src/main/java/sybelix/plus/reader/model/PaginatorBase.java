/*
 * Base paginator over a book's byte range [start, end); subclasses supply the bytes through
 * readChunk and readBytes plus the LineFinder, and these defaults return null or 0. The four page
 * getters share one synchronized method, so lookups on one paginator run one at a time over the
 * shared buffer.
 */
package sybelix.plus.reader.model;

import sybelix.plus.reader.book.Book;

public class PaginatorBase {

/**
 * Scratch space that readChunk fills and LineFinder scans; its 8192 bytes match the chunk cap in
 * both subclasses.
 */
protected byte[] buffer;
public Book book;
public int end;
public int start;

	public PaginatorBase(Book book) {
		this.book = book;
		this.buffer = new byte[8192];
	}

	public void close() {/* EMPTY */}

	public boolean isSameSource(PaginatorBase paginator) {
		return false;
	}

	public LineFinder getLineFinder() {
		return null;
	}

	protected byte[] readBytes(int start, int len) {
		return null;
	}

	protected int readChunk(int offset, boolean forward) {
		return 0;
	}

	protected static String indentParagraph(String content) {
		if (content != null) {
			char[] chars = content.toCharArray();
			int i = 0;
			int startPos = 0;
			for (i = 0; i < chars.length - 1; ++i) {
				if (chars[i] == ' ' &&
						chars[i + 1] == ' ') {
					++i;
					startPos += 2;
				} else {
					break;
				}
			}
			if (startPos != 0) {
				StringBuilder sb = new StringBuilder();
				int count = startPos / 2;
				for (i = 0; i < count; ++i) {
					sb.append('　');
				}
				if (chars.length - startPos > 0) {
					sb.append(new String(chars, startPos, chars.length - startPos));
				}
				content = sb.toString();
			}
		}

		return content;
	}

	public final boolean isAtEnd(int offset) {
		return offset >= this.end;
	}

	public final boolean isAtStart(int offset) {
		return offset <= this.start;
	}

private synchronized Position findPage(int offset, boolean forward) {
	LineFinder finder = getLineFinder();
	return finder != null ? forward ?
			finder.findPage(offset) :
			finder.findPrevPage(offset) : null;
}

public final Position getFirstPage() {
	return findPage(start, true);
}

public final Position getNextPage(int offset) {
	return findPage(offset, true);
}

public final Position getLastPage() {
	return findPage(end, false);
}

public final Position getPrevPage(int start) {
	return findPage(start, false);
}
}
