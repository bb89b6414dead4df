/*
 * LineFinder for GBK and fallback text: single-byte breaks, no BOM, and a buildPage that maps the
 * byte offset to a char offset before decoding.
 */
package sybelix.plus.reader.model;

final class GbkLineFinder extends LineFinder {

	final PaginatorBase source;

	public GbkLineFinder(PaginatorBase paginator) {
		super(paginator);
		this.source = paginator;
	}

	public final byte[] getBom() {
		return null;
	}

	public final byte[] getCrlf() {
		return new byte[] {0xD, 0xA};
	}

	public final byte[] getLf() {
		return new byte[] {0xA};
	}

	public final Position buildPage(byte[] data, int start, int end, int offset) {
		Position page = null;
		try {
			int pos = 0;
			int lastPos = 0;
			// A byte with its high bit set is taken as the first of a two-byte char; lastPos stops
			// at the start of the char holding offset, so bytes B0 A1 61 62 with offset 2 give
			// lastPos 2.
			while (pos <= offset) {
				if ((data[pos] & 0x80) == 0x80) {
					lastPos = pos;
					pos += 2;
				} else {
					lastPos = pos;
					pos++;
				}
			}
			// Decoding the bytes before lastPos counts their chars; in that example the two bytes
			// form one char, so offset becomes 1.
			if (lastPos > 0) {
				String text = new String(data, 0, lastPos, "GBK");
				offset = text.length();
			} else {
				offset = lastPos;
			}

			String text = new String(data, "GBK");
			char[] charArr = PaginatorBase.indentParagraph(text).toCharArray();
			// indentParagraph made each leading pair of spaces one char, so the offset drops by one
			// for each pair before it.
			offset -= Math.min(text.length() - charArr.length, (offset + 1) / 2);
			if (charArr != null) {
				TextElement span = new TextElement(charArr, start, end);
				page = new Position();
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
