/*
 * Pages through a book file: it resolves the encoding, detecting it when the book names none, maps
 * the file with MappedFileReader and picks the LineFinder for that encoding. The finder calls back
 * into readChunk and readBytes, which copy from the mapped file within [start, end). When the
 * book's file does not exist, no reader or finder is created and getLineFinder returns null, so
 * every page lookup yields null.
 */
package sybelix.plus.reader.model;

import android.text.TextUtils;

import java.io.File;

import sybelix.plus.reader.book.Book;
import sybelix.plus.reader.io.CharsetDetector;
import sybelix.plus.reader.io.MappedFileReader;

public final class FilePaginator extends PaginatorBase {

	private MappedFileReader reader;
	private LineFinder finder;

public Book book;
public String encoding;
public String filePath;
public int fileSize;

	public FilePaginator(Book book) {
		super(book);
		this.book = book;
		this.filePath = book.getFilePath();
		this.encoding = book.getEncoding();

		if (this.book.exists()) {
			File file = new File(this.filePath);
			if (TextUtils.isEmpty(encoding)) {
				this.encoding = CharsetDetector.detectCharset(file);
			}
			this.fileSize = (int) file.length();
			this.start = 0;
			this.end = this.fileSize;

			this.reader = new MappedFileReader(this.filePath);
			// A file that could not be opened or mapped reads as empty.
			if (!this.reader.opened) {
				this.end = this.start;
			}

			// Detection never yields US-ASCII, so the ASCII finder is reached only when the book
			// already names that encoding; any unrecognised name falls back to GBK.
			if ("US-ASCII".equals(this.encoding)) {
				this.finder = new AsciiLineFinder(this);
			} else if ("UTF-16LE".equals(this.encoding)) {
				this.finder = new Utf16LeLineFinder(this);
			} else if ("UTF-16BE".equals(this.encoding)) {
				this.finder = new Utf16BeLineFinder(this);
			} else if ("UTF-8".equals(this.encoding)) {
				this.finder = new Utf8Cursor(this);
			} else if ("GBK".equals(this.encoding)) {
				this.finder = new GbkLineFinder(this);
			} else {
				this.finder = new GbkLineFinder(this);
			}
		}
	}

	public final void close() {
		if (reader != null) {
			reader.close();
			reader = null;
		}
	}

	public final LineFinder getLineFinder() {
		return this.finder;
	}

	@Override
	public final boolean isSameSource(PaginatorBase paginator) {
        boolean result = false;
        if (paginator != null && paginator instanceof FilePaginator) {
            MappedFileReader r = ((FilePaginator) paginator).reader;
            if (reader != null &&
                    r != null &&
                    !TextUtils.isEmpty(reader.path) &&
                    reader.path.equals(r.path)) {
                result = true;
            }
        }
        return result;
	}

	@Override
	protected final byte[] readBytes(int start, int len) {
		byte[] buffer = null;

		// Returns null unless the whole span lies inside [start, end).
		if (start >= this.start && start < this.end && start + len <= this.end) {
			buffer = new byte[len];
			reader.seek(start);
			reader.read(buffer, len);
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
			// A backward read ends at offset: with start 0 and offset 10000 it copies bytes 1808
			// to 9999 into the shared buffer and returns 8192.
			length = offset - this.start;
			if (length > 8192) {
				length = 8192;
			}
			offset -= length;
		}

		if (length <= 0) {
			length = 0;
		} else {
			reader.seek(offset);
			reader.read(this.buffer, length);
		}

		return length;
	}
}
