package sybelix.plus.reader.model;

final class AsciiLineFinder extends LineFinder {

    final PaginatorBase source;

    public AsciiLineFinder(PaginatorBase paginator) {
        super(paginator);
        this.source = paginator;
    }

    /**
     * In ASCII one byte is one char, so the byte offset is used as the char offset, less one for
     * each pair of leading spaces before it that indentParagraph turns into one char.
     */
    public final Position buildPage(byte[] data, int start, int end, int offset) {
        Position page = null;
        try {
            String text = new String(data, "US-ASCII");
            char[] charArr = PaginatorBase.indentParagraph(text).toCharArray();
            offset -= Math.min(text.length() - charArr.length, (offset + 1) / 2);
            if (charArr != null) {
                TextElement span = new TextElement(charArr, start, end);
                page = new Position();
                offset = Math.max(Math.min(offset, charArr.length - 1), 0);
                page.source = this.source;
                page.slice = span;
                page.setOffset(offset);
            }
        } catch (Exception ignore) {
        }
        return page;
    }

    @Override
    public final byte[] getLf() {
        return new byte[] { 0xA };
    }

    @Override
    public final byte[] getCrlf() {
        return new byte[] { 0xD, 0xA };
    }

    /**
     * No BOM, so extractPage never strips a prefix.
     */
    @Override
    public final byte[] getBom() {
        return null;
    }
}
