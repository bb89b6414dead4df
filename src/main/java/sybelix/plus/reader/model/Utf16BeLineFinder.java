/*
 * LineFinder for big-endian UTF-16: break and BOM bytes are two-byte units in that order, and
 * buildPage decodes the line and maps the byte offset to a char offset.
 */
package sybelix.plus.reader.model;

final class Utf16BeLineFinder extends LineFinder {

	final PaginatorBase source;

	public Utf16BeLineFinder(PaginatorBase source) {
		super(source);
		this.source = source;
	}

	public final byte[] getBom() {
		return new byte[] {(byte) 0xFE, (byte) 0xFF};
	}

	public final byte[] getCrlf() {
		return new byte[] {0x0, 0xD, 0x0, 0xA};
	}

	public final byte[] getLf() {
		return new byte[] {0x0, 0xA};
	}

	public final Position buildPage(byte[] data, int start, int end, int offset) {
		Position page = null;
		try {
			// Each UTF-16 unit is two bytes, so byte offset 7 becomes char 3.
			offset = offset / 2;
			String text = new String(data, "UTF-16BE");
			char[] charArr = PaginatorBase.indentParagraph(text).toCharArray();
			// indentParagraph made each leading pair of spaces one char, so the offset drops by one
			// for each pair before it.
			offset -= Math.min(text.length() - charArr.length, (offset + 1) / 2);
			if (charArr != null) {
				TextElement span = new TextElement(charArr, start, end);
				page = new Position();
				// Clamped to the decoded chars, so an empty decode still gives 0.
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
