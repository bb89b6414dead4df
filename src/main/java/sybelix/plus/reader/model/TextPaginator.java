/*
 * Pages through a book's in-memory text by encoding it as UTF-16LE bytes, which carry no BOM, and
 * serving them to a Utf16LeLineFinder from that array. When the book has no text, bytes and finder
 * stay null and every page lookup yields null.
 */
package sybelix.plus.reader.model;

import sybelix.plus.reader.book.Book;

public final class TextPaginator extends PaginatorBase {

	private byte[] bytes;
	private LineFinder finder;

	public Book book;

	public TextPaginator(Book book) {
		super(book);
		this.book = book;
		if (book.getText() != null) {
			try {
				this.bytes = book.getText().getBytes("UTF-16LE");
				this.start = 0;
				this.end = this.bytes.length;
				this.finder = new Utf16LeLineFinder(this);
			} catch (Exception ignore) {
			}
		}
	}

	@Override
	public final void close() {
		/* EMPTY */
	}

	public final LineFinder getLineFinder() {
		return finder;
	}

	@Override
	public final boolean isSameSource(PaginatorBase paginator) {
		// Never reports the same source, even for the same book.
		return false;
	}

	@Override
	protected final byte[] readBytes(int start, int len) {
		byte[] buffer = null;
		if (start >= this.start && start < this.end && start + len <= this.end) {
			buffer = new byte[len];
			System.arraycopy(this.bytes, start, buffer, 0, len);
		}

		return buffer;
	}

	@Override
	protected final int readChunk(int offset, boolean forward) {
        int length = 8192;
        if (forward) {
            length = this.end - offset;
            if (length > 8192) {
                length = 8192;
            }
        } else {
            length = offset - this.start;
            if (length > 8192) {
                length = 8192;
            }
            // Same chunking as FilePaginator: a backward read copies the bytes ending at offset,
            // so for a 6-byte text offset 6 copies bytes 0 to 5.
            offset -= length;
        }

        if (length <= 0) {
            length = 0;
        } else {
            System.arraycopy(this.bytes, offset, this.buffer, 0, length);
        }

        return length;
	}
}
