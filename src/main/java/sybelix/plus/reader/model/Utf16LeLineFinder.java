/*
 * LineFinder for little-endian UTF-16, used both for such files and for TextPaginator's encoded
 * text; buildPage decodes a line and maps its byte offset to a char index.
 */
package sybelix.plus.reader.model;

final class Utf16LeLineFinder extends LineFinder {

    final PaginatorBase source;

	public Utf16LeLineFinder(PaginatorBase paginator) {
		super(paginator);
		this.source = paginator;
	}

	public final byte[] getBom() {
		return new byte[] {(byte) 0xFF, (byte) 0xFE};
	}

	public final byte[] getCrlf() {
		return new byte[] {0xD, 0x0, 0xA, 0x0};
	}

	public final byte[] getLf() {
		return new byte[] {0xA, 0x0};
	}

	public final Position buildPage(byte[] data, int start, int end, int offset) {
	Position page = null;
	try {
		// Halving converts the byte offset to a UTF-16 unit index; byte 5, the second byte of unit
		// 2, maps to 2.
		offset = offset / 2;
		String text = new String(data, "UTF-16LE");
		char[] charArr = PaginatorBase.indentParagraph(text).toCharArray();
		// indentParagraph made each leading pair of spaces one char, so the offset drops by one
		// for each pair before it.
		offset -= Math.min(text.length() - charArr.length, (offset + 1) / 2);
		if (charArr != null) {
			TextElement span = new TextElement(charArr, start, end);
			page = new Position();
			// The clamp keeps the index within the decoded chars, giving 0 when none decode.
			offset = Math.max(Math.min(offset, charArr.length - 1), 0);
			page.source = this.source;
			page.slice = span;
			page.setOffset(offset);
		} else {
			page = null;
		}
	} catch (Exception ignore) {
	}
	return page;
}
}
