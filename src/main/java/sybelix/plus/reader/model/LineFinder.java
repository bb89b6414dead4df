/*
 * Splits a paginator's byte range into lines ended by the encoding's break bytes and builds a
 * Position for a line. findPage and findPrevPage scan the paginator's shared buffer chunk by chunk
 * via readChunk to find a line's byte bounds, then extractPage reads those bytes with readBytes,
 * drops a leading BOM and the trailing break, and hands the rest to the subclass's buildPage to
 * decode.
 */
package sybelix.plus.reader.model;

abstract class LineFinder {

    final PaginatorBase source;
    private byte[] crlf;
    private byte[] lf;
    private byte[] bom;

    /**
     * The break and BOM bytes are cached here, before the subclass constructor has run, so the
     * getters must return constants and must not use subclass fields.
     */
    public LineFinder(PaginatorBase source) {
        this.source = source;
        lf = getLf();
        crlf = getCrlf();
        bom = getBom();
    }

    public abstract byte[] getLf();

    public abstract byte[] getCrlf();

    public abstract byte[] getBom();

    public abstract Position buildPage(byte[] bytes, int start, int end, int offset);

    // Reads [start, end), strips a leading BOM and a trailing line break, then decodes the rest.
    private Position extractPage(int start, int end, int offset) {
        Position page = null;
        if (start >= end) {
            return page;
        }
        int bytesCount = end - start;
        byte[] data = source.readBytes(start, bytesCount);
        int len = bytesCount;

        int range = len;
        int off = 0;
        // offset turns from an absolute byte position into one relative to start, kept within the
        // line; findPrevPage passes an offset past the line, which lands on its last byte.
        offset = Math.max(0, Math.min(range - 1, offset - start));
        // A BOM is looked for only at the very start of the source and dropped only if every byte
        // matches.
        if (source.isAtStart(start) && bom != null && len >= bom.length) {
            int i = 0;
            while (i < bom.length && data[i] == bom[i]) {
                i++;
            }
            if (i >= bom.length) {
                off += bom.length;
                range = len - off;
                offset = Math.max(0, offset - bom.length);
            }
        }
        boolean isCrlf = false;
        // CRLF is tried before LF so that a CRLF ending is removed whole rather than leaving its
        // first byte in the text.
        if (crlf != null && range >= crlf.length) {
            int i = len - 1;
            int j = crlf.length - 1;
            while (i >= 0 && j >= 0) {
                if (data[i] == crlf[j]) {
                    i--;
                    j--;
                } else {
                    break;
                }
            }
            if (j < 0) {
                isCrlf = true;
                len -= crlf.length;
                range = len - off;
                offset = Math.max(0, Math.min(range - 1, offset));
            }
        }

        if (lf != null && range >= lf.length && !isCrlf) {
            int i = len - 1;
            int j = lf.length - 1;
            while (i >= 0 && j >= 0) {
                if (data[i] == lf[j]) {
                    i--;
                    j--;
                } else {
                    break;
                }
            }
            if (j < 0) {
                len -= lf.length;
                range = len - off;
                offset = Math.max(0, Math.min(range - 1, offset));
            }
        }

        // Nothing left after trimming, as for a blank line, gives a Position with a null char
        // slice and offset 0 instead of calling buildPage.
        if (off == len) {
            TextElement span = new TextElement(null, start, end);
            page = new Position();
            page.source = source;
            page.slice = span;
            page.setOffset(0);
        } else {
            byte[] bys;
            if (off == 0 && len == end - start) {
                bys = data;
            } else {
                bys = new byte[range];
                System.arraycopy(data, off, bys, 0, range);
            }
            page = buildPage(bys, start, end, offset);
        }
        return page;
    }

    /**
     * Finds the line holding offset: it scans back to just after the previous break, then forward
     * to just past the next break, or to the source's ends. For an empty source only offset ==
     * start gives a result, an empty line; an offset outside [start, end) gives null.
     */
    public final Position findPage(int offset) {
        Position page = null;
        if (lf == null) {
            return null;
        } else if (source.end - source.start <= 0) {
            if (offset == source.start) {
                TextElement span = new TextElement(null, source.start, source.end);
                page = new Position();
                page.source = source;
                page.slice = span;
                page.setOffset(0);
            }
            return page;
        } else if (offset < source.start || offset >= source.end) {
            return page;
        }

        boolean isComplete = false;
        int pageStart;
        int pageEnd;
        if (source.isAtStart(offset)) {
            pageStart = offset;
        } else {
            // scan backwards for the line break before offset
            pageEnd = offset;
            while (!isComplete) {
                // Each pass reads up to a buffer's worth of bytes ending at pageEnd and tests,
                // from the last byte down, whether a whole break ends at that byte; a match sets j
                // to the byte just after it, the line start.
                int length = source.readChunk(pageEnd, false);
                if (length <= 0) {
                    break;
                }
                int i = length - 1;
                int j;
                while (true) {
                    if (i < 0) {
                        j = pageEnd;
                        break;
                    }
                    int k = lf.length - 1;
                    int r = i;
                    while (k >= 0 && r >= 0) {
                        if (source.buffer[r] == lf[k]) {
                            r--;
                            k--;
                        } else {
                            break;
                        }
                    }
                    if (k < 0) {
                        isComplete = true;
                        j = pageEnd - (length - i - 1);
                        break;
                    }
                    i--;
                }
                if (i >= 0) {
                    pageEnd = j;
                    continue;
                } else {
                    pageEnd = j - length;
                    if (source.isAtStart(pageEnd)) {
                        break;
                    } else {
                        // With no break in the chunk, the next chunk ends lf.length bytes past
                        // this one's start, so a break split across two reads still matches; with
                        // a two-byte break, pageEnd 20000 and start 0, the next read ends at
                        // 11810.
                        pageEnd = j - (length - Math.min(length, lf.length));
                    }
                }
            }
            pageStart = pageEnd;
        }
        if (source.isAtEnd(offset)) {
            pageEnd = offset;
        } else {
            // scan forwards for the line break ending the page
            isComplete = false;
            pageEnd = offset;
            while (!isComplete) {
                // Each pass reads up to a buffer's worth of bytes from pageEnd and tests, from the
                // first byte up, whether a whole break starts there, backing off by the break
                // length between chunks.
                int length = source.readChunk(pageEnd, true);
                if (length <= 0) {
                    break;
                }
                int i = 0;
                while (i < length) {
                    int r = i;
                    int k;
                    for (k = 0; k < lf.length && r < length; k++, r++) {
                        if (source.buffer[r] == lf[k]) {
                        } else {
                            break;
                        }
                    }
                    if (k >= lf.length) {
                        isComplete = true;
                        // pageEnd moves just past the break, so the line's range includes it; a
                        // two-byte break at chunk index 50 with pageEnd 100 gives 152.
                        pageEnd += lf.length + i;
                        break;
                    }
                    i++;
                }
                if (i >= length) {
                    pageEnd += length;
                    if (source.isAtEnd(pageEnd)) {
                        break;
                    } else {
                        pageEnd -= Math.min(length, lf.length);
                    }
                }
            }
        }
        return extractPage(pageStart, pageEnd, offset);
    }

    /**
     * Finds the line ending where offset's line starts and positions it at its last byte. Returns
     * null when offset's line is the first or offset is at the source start; an empty source gives
     * an empty line only for offset == end.
     */
    public final Position findPrevPage(int offset) {
        Position page = null;
        if (lf == null) {
            return null;
        } else if (source.end - source.start <= 0) {
            if (offset != source.end) {
                return null;
            }
            TextElement span = new TextElement(null, source.start, source.end);
            page = new Position();
            page.source = source;
            page.slice = span;
            page.setOffset(0);
            return page;
        } else if (source.isAtStart(offset)) {
            return null;
        }

        boolean isComplete = false;
        int pageStart;
        int pageEnd;
        // At the end, the previous line ends at offset; otherwise the first scan moves pageStart
        // back to the start of offset's line, which becomes the previous line's end.
        if (source.isAtEnd(offset)) {
            pageStart = offset;
        } else {
            pageStart = offset;
            while (!isComplete) {
                int length = source.readChunk(pageStart, false);
                if (length <= 0) {
                    break;
                }
                int i;
                for (i = length - 1; i >= 0; i--) {
                    int k = lf.length - 1;
                    int r = i;
                    while (k >= 0 && r >= 0) {
                        if (source.buffer[r] == lf[k]) {
                            r--;
                            k--;
                        } else {
                            break;
                        }
                    }
                    if (k < 0) {
                        isComplete = true;
                        // pageStart becomes the byte after the break; when offset is already a
                        // line start, the break ends at the chunk's last byte and pageStart does
                        // not move.
                        pageStart -= length - i - 1;
                        break;
                    }
                }
                if (i < 0) {
                    pageEnd = pageStart - length;
                    if (source.isAtStart(pageEnd)) {
                        pageStart = pageEnd;
                        break;
                    } else {
                        pageStart -= length - Math.min(length, lf.length);
                    }
                }
            }
            // Reaching the source start without a break means offset's line is the first, so there
            // is nothing before it.
            if (!isComplete) {
                return null;
            }
        }
        // The second scan looks back from pageStart for the break before the previous line;
        // pageEnd here names that line's start, not its end.
        if (source.isAtStart(pageStart)) {
            pageEnd = pageStart;
        } else {
            isComplete = false;
            pageEnd = pageStart;
            while (!isComplete) {
                int length = source.readChunk(pageEnd, false);
                if (length <= 0) {
                    break;
                }
                int i = length - 1;
                int j;
                while (true) {
                    if (i < 0) {
                        j = pageEnd;
                        break;
                    }
                    int k = lf.length - 1;
                    int r = i;
                    while (k >= 0 && r >= 0) {
                        if (source.buffer[r] == lf[k]) {
                            r--;
                            k--;
                        } else {
                            break;
                        }
                    }
                    if (k < 0) {
                        // a line break directly before the page end belongs to the previous page itself
                        if (i == length - 1 && pageEnd == pageStart) {
                            i -= lf.length;
                        } else {
                            isComplete = true;
                            j = pageEnd - (length - i - 1);
                            break;
                        }
                    } else {
                        i--;
                    }
                }
                if (i >= 0) {
                    pageEnd = j;
                    continue;
                } else {
                    pageEnd = j - length;
                    if (source.isAtStart(pageEnd)) {
                        break;
                    } else {
                        pageEnd = j - (length - Math.min(length, lf.length));
                    }
                }
            }
        }
        // With one-byte breaks and text ab, break, cd, break, offset 3 keeps pageStart 3, the
        // second scan skips the break at byte 2 and reaches 0, and extractPage(0, 3, 3) drops the
        // break and lands on byte 1.
        return extractPage(pageEnd, pageStart, offset);
    }
}
