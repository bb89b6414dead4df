/*
 * Splits a book into pages and draws them using three page slots, prevPage, curPage and nextPage.
 * Each slot is a PageState holding a source, a start and end position, and its laid-out lines.
 * drawPage is the entry point: it records the bitmap size and asks getPage for a slot, which may
 * first position an unfilled neighbour from curPage's bounds or from a book supplied by the
 * BookProcessor. It then runs layoutPage and paints the lines with selection highlighting.
 * turnPage rotates the three slot objects instead of allocating new ones, and the settings setters
 * call invalidate so curPage is laid out again. When a neighbour is discarded, its source is not
 * closed if curPage shares it.
 */
package sybelix.plus.reader.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import sybelix.plus.reader.Page.PageIndex;
import sybelix.plus.reader.PageListener;
import sybelix.plus.reader.PageReader;
import sybelix.plus.reader.PageRenderer;
import sybelix.plus.reader.book.Book;
import sybelix.plus.reader.book.BookProcessor;
import sybelix.plus.reader.model.PageLayout;
import sybelix.plus.reader.model.PageSourceFactory;
import sybelix.plus.reader.model.PageState;
import sybelix.plus.reader.model.PaginatorBase;
import sybelix.plus.reader.model.Point;
import sybelix.plus.reader.model.Position;
import sybelix.plus.reader.model.Selection;
import sybelix.plus.reader.model.TextElement;
import sybelix.plus.reader.layout.TextLayout;

/**
 * State codes are used this way: 1 marks a slot that getPage still has to fill and that turnPage
 * will not move into. 2 is set when the book is not STATE_OK. 3 and 4 are positions waiting for
 * forward or backward layout, and 5 is laid out and ready to draw.
 */
public class PageView implements PageController {
    /**
     * Its overlay is reset after every change of page content here, so it must be set before
     * loadBookAt, updateBook, setSelection or moveCursor.
     */
    public PageReader host;
    /**
     * Set by each drawPage call; layoutPage reads the text paint from it, so layoutPage and
     * getPage for a neighbour slot depend on drawPage having run once.
     */
    protected PageRenderer renderContext;
    /**
     * Supplies neighbouring books; while null, hasPage and getPage never go past the bounds of the
     * current book.
     */
    public BookProcessor bookProvider;
    /**
     * Bitmap size from the last drawPage; while it is zero, layoutPage finds no room and leaves
     * pages unlaid.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Notified in order, with onPageSelected(2) after a turn and onPageSelected(3) when updateBook
     * reloads the current book.
     */
    private List<PageListener> listeners = new ArrayList<>();
    /**
     * turnPage swaps these references, so code must read the fields afresh instead of keeping a
     * PageState across a turn.
     */
    public PageState prevPage = new PageState();
    public PageState curPage = new PageState();
    public PageState nextPage = new PageState();
    /**
     * Passed to TextLayout.countFittingChars; any positive value makes drawPage draw and measure
     * with drawRun and measureRun instead of drawChars and measureText.
     */
    private int lineSpacing = 0;
    /**
     * Added to the height of every text line, not only at paragraph ends; with a 40-pixel text
     * size each line takes 59 pixels.
     */
    private int paragraphSpacing = 19;
    /**
     * The left margin is also the x of every drawn line; top and bottom, together with the header
     * and footer heights, shrink the height available for lines.
     */
    private int marginLeft = 30;
    private int marginTop = 0;
    private int marginRight = 30;
    private int marginBottom = 14;
    /**
     * Own copy of the highlighted range; setSelection copies fields into it, so the caller's
     * object is not kept.
     */
    private Selection selection = new Selection();

    /**
     * Resets the page and gives it a fresh source for the book. When book.state is STATE_OK, the
     * page is positioned with applyForward at the first page or with applyBackward at the end of
     * the last page. Otherwise it is marked state 2, which drawPage reports through
     * onBookStateChanged.
     */
    private static void fillPage(PageState page, Book book, boolean fromStart) {
        page.reset();
        PaginatorBase source = new PageSourceFactory(book).getSource();
        page.setSource(source);
        if (book.state == Book.STATE_OK) {
            Position position;
            if (fromStart) {
                position = source.getFirstPage();
                page.applyForward(position);
            } else {
                position = source.getLastPage();
                // An offset equal to the slice length marks the end of the slice, the point where
                // backward layout ends.
                position.setOffset(position.slice.length());
                page.applyBackward(position);
            }
        } else {
            page.state = 2;
        }
    }

    /**
     * Forward means curPage.next is not at the end, backward that curPage.current is not at the
     * start. getPage lays curPage out before calling this; hasPage does not.
     */
    private boolean hasContent(boolean forward) {
        return forward?!this.curPage.next.isAtEnd():!this.curPage.current.isAtStart();
    }

    /**
     * Needs curPage.source to be set; false without a provider.
     */
    private boolean canFetchBook(boolean forward) {
        return this.bookProvider != null?this.bookProvider.accepts(this.curPage.source.book, forward):false;
    }

    /**
     * Prev and next are closed first, each only when its source is neither the same object as
     * curPage's nor equivalent to it, because the comparison needs curPage.source still in place.
     * Then curPage's source is closed and all three slots are reset.
     */
    private void releasePages() {
        if(this.prevPage.source != null && this.prevPage.source != this.curPage.source && !this.prevPage.source.isSameSource(this.curPage.source)) {
            this.prevPage.source.close();
        }

        this.prevPage.reset();
        if(this.nextPage.source != null && this.nextPage.source != this.curPage.source && !this.nextPage.source.isSameSource(this.curPage.source)) {
            this.nextPage.source.close();
        }

        this.nextPage.reset();
        if(this.curPage.source != null) {
            this.curPage.source.close();
        }

        this.curPage.reset();
    }

    /**
     * Hook for a block drawn above the text of a page that begins at the very start of a source.
     * layoutPage counts its height, and backward layout drops it when it would not fit. It returns
     * null here, so no block is shown.
     */
    public PageDecoration createDecoration(PageState state) {
        return null;
    }

    /**
     * Called by drawPage when the bitmap size differs from the last one; discards the neighbours
     * and marks curPage for a fresh forward layout.
     */
    public void onSizeChanged() {
        this.invalidate();
    }

    /**
     * A listener already registered is ignored, so each is notified once per event.
     */
    public final void addListener(PageListener listener) {
        if(!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    /**
     * Refills the one slot that failed to load (state 2) and whose book has the same id as the
     * argument. It checks prevPage, then curPage, then nextPage, and stops at the first match. A
     * previous slot is filled from the book's end, the others from its start. Replacing curPage
     * discards all slots first and notifies listeners with 3. A null book or one without an id is
     * ignored.
     */
    public final void updateBook(Book book) {
        if(book != null && book.getId() != null) {
            List<PageListener> l;
            int i;
            PageListener listener;
            if(this.prevPage.source != null && this.prevPage.state == 2 && book.getId().equals(this.prevPage.source.book.getId())) {
                // Close the old source only when curPage does not use it; fillPage then gives the
                // slot a new one.
                if(this.prevPage.source != this.curPage.source && !this.prevPage.source.isSameSource(this.curPage.source)) {
                    this.prevPage.source.close();
                }
                fillPage(this.prevPage, book, false);
                this.host.getOverlay().resetPage();
            } else if(this.curPage.source != null && this.curPage.state == 2 && book.getId().equals(this.curPage.source.book.getId())) {
                this.releasePages();
                fillPage(this.curPage, book, true);
                this.host.getOverlay().resetPage();
                if(this.listeners.size() > 0) {
                    l = this.listeners;

                    for(i = 0; i < l.size(); ++i) {
                        listener = l.get(i);
                        listener.onPageSelected(3);
                    }
                }
            } else if(this.nextPage.source != null && this.nextPage.state == 2 && book.getId().equals(this.nextPage.source.book.getId())) {
                if(this.nextPage.source != this.curPage.source && !this.nextPage.source.isSameSource(this.curPage.source)) {
                    this.nextPage.source.close();
                }
                fillPage(this.nextPage, book, true);
                this.host.getOverlay().resetPage();
            }
        }

    }

    /**
     * Replaces all slots with one book and positions curPage at global: x is passed to getNextPage
     * to find a slice and y becomes the offset in it. A null global, or a lookup that returns null
     * or an empty position, falls back to the first page. A book that is not STATE_OK leaves
     * curPage in state 2, which updateBook can refill.
     */
    public final void loadBookAt(Book book, Point global) {
        this.releasePages();
        PageState curPage = this.curPage;
        curPage.reset();
        PaginatorBase source = new PageSourceFactory(book).getSource();
        curPage.setSource(source);
        if(book.state == Book.STATE_OK) {
            Position position = null;
            if(global != null) {
                position = source.getNextPage(global.x);
                if(position != null && !position.isEmpty()) {
                    position.setOffset(global.y);
                } else {
                    position = null;
                }
            }

            if(position == null) {
                position = source.getFirstPage();
            }

            curPage.applyForward(position);
        } else {
            curPage.state = 2;
        }

        this.host.getOverlay().resetPage();
    }

    public final void setBookProvider(BookProcessor provider) {
        this.bookProvider = provider;
    }

    /**
     * Copies element, start and end from the argument; null clears the highlight. drawPage
     * compares start and end with each line's character offsets, so a selection spanning several
     * lines is highlighted on each of them.
     */
    public final void setSelection(Selection selection) {
        this.selection.clear();
        Selection sel = this.selection;
        sel.clear();
        if(selection != null) {
            sel.element = selection.element;
            sel.start = selection.start;
            sel.end = selection.end;
        }

        this.host.getOverlay().resetPage();
    }

    /**
     * Repositions curPage within its own source at point, with x and y meaning the same as in
     * loadBookAt. Nothing happens unless curPage is in state 5 and the lookup succeeds.
     */
    public final void moveCursor(Point point) {
        if(this.curPage.state == 5) {
            Position position = null;
            if(point != null) {
                position = this.curPage.source.getNextPage(point.x);
                if(position != null && !position.isEmpty()) {
                    position.setOffset(point.y);
                } else {
                    position = null;
                }
            }

            if(position != null) {
                if(this.prevPage.source != null && this.prevPage.source != this.curPage.source && !this.prevPage.source.isSameSource(this.curPage.source)) {
                    this.prevPage.source.close();
                }

                this.prevPage.reset();
                if(this.nextPage.source != null && this.nextPage.source != this.curPage.source && !this.nextPage.source.isSameSource(this.curPage.source)) {
                    this.nextPage.source.close();
                }

                this.nextPage.reset();
                // The source stays the same and only the position changes; the neighbours were
                // dropped because their bounds came from the old position.
                this.curPage.applyForward(position);
                this.host.getOverlay().resetPage();
            }
        }

    }

    @Override
    public final void setHost(PageReader host) {
        this.host = host;
    }

    /**
     * Overridable; drawPage calls it after layout and before any text, so the text is painted over
     * it.
     */
    protected void drawBackground(PageRenderer renderer) {
        renderer.getCanvas().drawColor(Color.WHITE);
    }

    /**
     * Draws one slot into the renderer's bitmap. Lines are stacked from marginTop plus the header
     * height plus any decoration, each advancing y by its height. A page in state 2 is not drawn
     * but reported through onBookStateChanged. Header and footer are drawn last whatever the page
     * state.
     */
    @Override
    public final synchronized void drawPage(PageRenderer renderer, PageIndex pageIndex) {
        this.renderContext = renderer;
        int right = renderer.getBitmapWidth();
        int bottom = renderer.getBitmapHeight();
        // Layout depends on the bitmap size, so any change discards the prepared neighbours and
        // forces curPage to be laid out again.
        if(this.viewWidth != right || this.viewHeight != bottom) {
            this.viewWidth = right;
            this.viewHeight = bottom;
            this.onSizeChanged();
        }

        PageState page = this.getPage(pageIndex);
        // Touch targets of this slot are cleared on every draw, before layout and decorations.
        page.touchRoot.clear();
        this.layoutPage(page);
        this.drawBackground(renderer);
        if(page.state == 5) {
            PageDecoration header = this.getHeader();
            Paint.FontMetrics fontMetrics = this.renderContext.textPaint.getFontMetrics();
            int x = this.marginLeft;
            int top = this.marginTop;
            int descent = (int)fontMetrics.descent;
            // Text starts below the header band, and the header itself is drawn over that band at
            // the end.
            int y = (header != null ? header.getHeight() : 0) + top;
            if(page.view != null) {
                page.view.draw(this.renderContext, page);
                y += page.view.getHeight();
            }

            List<PageLayout> lines = page.lines;

            for(int i = 0; i < lines.size(); ++i) {
                PageLayout item = lines.get(i);
                // item.height holds the line's height in pixels, so the baseline sits descent
                // above the line's bottom. Example: y 100, height 59 and descent 9 give baseline
                // 150.
                int baseline = item.height + y - descent;
                TextElement span = item.span;
                // Empty spans, laid out for empty slices, only take up vertical space.
                if(span != null && span.length() > 0) {
                    boolean drawn = false;
                    TextPaint paint = this.renderContext.textPaint;
                    int drawX;
                    if(this.selection.element != null && this.selection.element.isSameAs(span)) {
                        // item.start and item.end hold the line's first and end
                        // character offsets in span.text.
                        int start = item.start;
                        int end = item.end;
                        int selStart = this.selection.start;
                        int selEnd = this.selection.end;
                        // The selection overlaps this line when it ends after the line start and
                        // begins before the line end; the line is then drawn in up to three runs.
                        // Example: a line from 10 to 40 with selection 15 to 25 gives plain 10 to
                        // 15, accent 15 to 25 and plain 25 to 40. A selection from 5 to 50 gives a
                        // single accent run from 10 to 40.
                        if(selEnd > start && selStart < end) {
                            TextPaint selectionPaint = this.renderContext.accentPaint;
                            // clamp the selection to this line
                            int offset = start;
                            if(selStart >= start && selStart < end) {
                                offset = selStart;
                            }

                            // The end of the highlighted run is clamped to the line end; this
                            // reuses the variable that held the bitmap width, which is not read
                            // again.
                            right = end;
                            if(selEnd > start && selEnd <= end) {
                                right = selEnd;
                            }

                            // When offset is past the line start it equals selStart, so the plain
                            // text before it spans selStart minus item.start characters, and drawX
                            // advances by its measured width.
                            if(offset > start) {
                                if(this.lineSpacing > 0) {
                                    this.renderContext.drawRun(item, 0, selStart - item.start, x, baseline, this.lineSpacing, paint);
                                    drawX = (int)(x + PageRenderer.measureRun(item, 0, selStart - item.start, this.lineSpacing, paint));
                                } else {
                                    this.renderContext.drawChars(item.span.text, item.start, selStart - item.start, x, baseline, paint);
                                    drawX = (int)(x + paint.measureText(item.span.text, item.start, selStart - item.start));
                                }
                            } else {
                                drawX = x;
                            }

                            // Highlighted run, drawn with the accent paint starting at drawX.
                            if(offset < right) {
                                if(this.lineSpacing > 0) {
                                    this.renderContext.drawRun(item, offset - item.start, right - offset, drawX, baseline, this.lineSpacing, selectionPaint);
                                    drawX = (int)(drawX + PageRenderer.measureRun(item, offset - item.start, right - offset, this.lineSpacing, paint));
                                } else {
                                    this.renderContext.drawChars(item.span.text, offset, right - offset, drawX, baseline, selectionPaint);
                                    drawX = (int)(drawX + selectionPaint.measureText(item.span.text, offset, right - offset));
                                }
                            }

                            if(right < end) {
                                if(this.lineSpacing > 0) {
                                    this.renderContext.drawRun(item, right - item.start, end - right, drawX, baseline, this.lineSpacing, paint);
                                } else {
                                    this.renderContext.drawChars(item.span.text, right, end - right, drawX, baseline, paint);
                                }
                            }

                            // Marks the line as fully drawn so the plain pass below is skipped.
                            drawn = true;
                        } else {
                            drawX = x;
                        }
                    } else {
                        drawX = x;
                    }

                    if(!drawn) {
                        if(this.lineSpacing > 0) {
                            this.renderContext.drawRun(item, 0, item.end - item.start, drawX, baseline, this.lineSpacing, paint);
                        } else {
                            this.renderContext.drawChars(item.span.text, item.start, item.end - item.start, drawX, baseline, paint);
                        }
                    }
                }

                // y advances by the full line height even for empty spans, matching the sums
                // layoutPage used to decide what fits.
                y = item.height + y;
            }
        } else if(page.state == 2) {
            this.onBookStateChanged(page.source.book.state);
        }

        if(this.getHeader() != null) {
            this.getHeader().draw(renderer, page);
        }

        if(this.getFooter() != null) {
            this.getFooter().draw(renderer, page);
        }

    }

    /**
     * Routes touches to the current page's touch targets, which drawPage clears before each
     * layout; false when there are none.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return !this.curPage.touchRoot.isEmpty()?this.curPage.touchRoot.handleTouch(event):false;
    }

    /**
     * True when curPage has text left in that direction or the provider accepts a neighbouring
     * book. Any index other than next is treated as previous.
     */
    @Override
    public final boolean hasPage(PageIndex pageIndex) {
        boolean forward = pageIndex == PageIndex.next;
        boolean result = this.hasContent(forward);
        if(!result) {
            result = this.canFetchBook(forward);
        }

        return result;
    }

    /**
     * Overridable; a non-null header's height is taken from the text area, and the header is drawn
     * over the top band after the page.
     */
    public PageDecoration getHeader() {
        return null;
    }

    /**
     * Rotates the slots so the neighbour becomes current and the old current becomes the opposite
     * neighbour; the third object is reset and reused as the new unfilled slot. Nothing happens
     * while the target slot is unfilled (state 1), so getPage for it must have run first. The
     * dropped slot's source is closed unless curPage shares it.
     */
    @Override
    public final synchronized void turnPage(PageIndex pageIndex) {
        switch(pageIndex) {
            case previous:
                if(this.prevPage.state != 1) {
                    if(this.nextPage.source != null && this.nextPage.source != this.curPage.source && !this.nextPage.source.isSameSource(this.curPage.source)) {
                        this.nextPage.source.close();
                    }

                    PageState recycled = this.nextPage;
                    this.nextPage = this.curPage;
                    this.curPage = this.prevPage;
                    this.prevPage = recycled;
                    this.prevPage.reset();
                    if(this.listeners.size() > 0) {
                        List<PageListener> l = this.listeners;

                        for(int i = 0; i < l.size(); ++i) {
                            PageListener listener = l.get(i);
                            // Listeners receive 2 for a turn in either direction.
                            listener.onPageSelected(2);
                        }
                    }
                }
                break;
            case next:
                if(this.nextPage.state != 1) {
                    if(this.prevPage.source != null && this.prevPage.source != this.curPage.source && !this.prevPage.source.isSameSource(this.curPage.source)) {
                        this.prevPage.source.close();
                    }

                    PageState recycled = this.prevPage;
                    this.prevPage = this.curPage;
                    this.curPage = this.nextPage;
                    this.nextPage = recycled;
                    this.nextPage.reset();
                    if(this.listeners.size() > 0) {
                        List<PageListener> l = this.listeners;

                        for(int i = 0; i < l.size(); ++i) {
                            PageListener listener = l.get(i);
                            listener.onPageSelected(2);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    public final void removeListener(PageListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Lays out a page in state 3 forward from page.current, or in state 4 backward from page.next.
     * It fills page.lines, stores the other bound in page.next or page.current, and sets state 5.
     * Any other state, an empty start position, or no room left after margins, header and footer
     * leaves the page unchanged.
     */
    public final void layoutPage(PageState page) {
        if(page.state == 5) {
            return;
        }

        if(page.state == 3) {
            // lay out forward, starting at the page's current position
            if(page.state == 5) {
                return;
            }

            Position from = new Position();
            if(page.state == 3) {
                from.copyFrom(page.current);
            }

            if(from.isEmpty()) {
                return;
            }

            PageDecoration header = this.getHeader();
            PageDecoration footer = this.getFooter();
            // Example: an 800-pixel-high bitmap with the default margins and no header or footer
            // leaves 786 pixels, enough for 13 lines of 59 pixels (767), since the fourteenth
            // would reach 826.
            int contentWidth = this.viewWidth - this.marginLeft - this.marginRight;
            int contentHeight = this.viewHeight - this.marginTop - this.marginBottom - (header != null?header.getHeight():0) - (footer != null?footer.getHeight():0);
            if(contentWidth <= 0 || contentHeight <= 0) {
                return;
            }

            List<PageLayout> lines = page.lines;
            lines.clear();
            page.view = null;
            TextPaint textPaint = this.renderContext.textPaint;
            // Base line height is the text size rounded to the nearest pixel.
            int lineHeight = (int)(textPaint.getTextSize() + 0.5F);
            int contentUsed = 0;
            // The decoration goes only on a page that begins at the very start of the source, and
            // its height counts against the text area.
            if(from.isAtStart()) {
                page.view = this.createDecoration(page);
                if(page.view != null) {
                    contentUsed = page.view.getHeight();
                }
            }

            while(true) {
                TextElement slice = from.slice;
                int linePos = from.offset;
                int length = slice.length();
                Position nextPos;
                // nextPos is fetched before the slice is consumed so the loop can move past it;
                // null at the end of the source.
                if(from.isAtEnd()) {
                    nextPos = null;
                } else {
                    nextPos = from.getNext();
                }

                if(slice.length() != 0) {
                    // A slice already consumed up to its end, as when the page starts there, adds
                    // nothing and layout moves to the next slice.
                    if(linePos == length) {
                        if(nextPos != null && !nextPos.isEmpty()) {
                            from.copyFrom(nextPos);
                            continue;
                        }
                        break;
                    }

                    PageLayout line;
                    // The loop update moves linePos to each placed line's end, so after a break
                    // linePos still points at the first character not placed.
                    for(; linePos < length; linePos = line.end) {
                        line = new PageLayout();
                        int composed = TextLayout.countFittingChars(line, slice.text, linePos, length - linePos, contentWidth, this.lineSpacing, textPaint);
                        // If not even one character fits, the rest of the slice is treated as
                        // consumed so the loop cannot stall.
                        if(composed <= 0) {
                            linePos = length;
                            break;
                        }

                        line.span = slice;
                        line.start = linePos;
                        line.end = composed + linePos;
                        line.height = this.paragraphSpacing + lineHeight;
                        contentUsed = line.height + contentUsed;
                        // The overflowing line is not added, and the next page begins with it.
                        if(contentUsed > contentHeight) {
                            break;
                        }

                        lines.add(line);
                    }

                    // The slice did not fit, so the page ends inside it at linePos, which becomes
                    // page.next.
                    if(linePos < length) {
                        from.setOffset(linePos);
                        break;
                    }

                    from.setOffset(length);
                } else {
                    // An empty slice becomes a blank line of half the base height; if it does not
                    // fit, from stays on it so the next page starts there.
                    PageLayout line = new PageLayout();
                    line.span = slice;
                    line.start = linePos;
                    line.end = length;
                    line.height = lineHeight / 2;
                    contentUsed += line.height;
                    if(contentUsed > contentHeight) {
                        break;
                    }

                    lines.add(line);
                }

                if(nextPos == null || nextPos.isEmpty()) {
                    break;
                }

                from.copyFrom(nextPos);
            }

            // page.next records where this page stops, and getPage starts the next slot from it.
            page.next.copyFrom(from);
            page.state = 5;
            return;
        } else if(page.state == 4 && page.state != 5) {
            // lay out backward, ending at the page's next position
            Position from = new Position();
            if(page.state == 4) {
                from.copyFrom(page.next);
            }

            if(from.isEmpty()) {
                return;
            }

            PageDecoration header = this.getHeader();
            PageDecoration footer = this.getFooter();
            int contentWidth = this.viewWidth - this.marginLeft - this.marginRight;
            int contentHeight = this.viewHeight - this.marginTop - this.marginBottom - (header != null?header.getHeight():0) - (footer != null?footer.getHeight():0);
            if(contentWidth <= 0 || contentHeight <= 0) {
                return;
            }

            List<PageLayout> lines = page.lines;
            lines.clear();
            // Lines of the current slice are composed from its start, so the line breaks do not
            // depend on where the page ends.
            List<PageLayout> candidates = new ArrayList<>();
            page.view = null;
            TextPaint textPaint = this.renderContext.textPaint;
            int lineHeight = (int)(textPaint.getTextSize() + 0.5F);
            int contentUsed = 0;

            while(true) {
                TextElement slice = from.slice;
                int linePos = from.offset;
                Position prevPos;
                // prevPos is the previous slice positioned at its end, looked up through the
                // source by this slice's start; null at the start of the source or without a
                // source.
                if(from.isAtStart()) {
                    prevPos = null;
                } else {
                    if(from.source == null) {
                        prevPos = null;
                    } else {
                        prevPos = from.source.getPrevPage(from.slice.start);
                    }

                    if(prevPos != null && !prevPos.isEmpty()) {
                        prevPos.setOffset(prevPos.slice.length());
                    }
                }

                if(slice.length() != 0) {
                    // Nothing of this slice precedes the page end, so layout moves to the end of
                    // the previous slice.
                    if(linePos == 0) {
                        if(prevPos != null && !prevPos.isEmpty()) {
                            from.copyFrom(prevPos);
                            continue;
                        }
                        break;
                    }

                    candidates.clear();
                    int pos;
                    PageLayout line;
                    for(pos = 0; pos < linePos; pos = line.end) {
                        line = new PageLayout();
                        int composed = TextLayout.countFittingChars(line, slice.text, pos, linePos - pos, contentWidth, this.lineSpacing, textPaint);
                        if(composed <= 0) {
                            break;
                        }

                        line.span = slice;
                        line.start = pos;
                        line.end = composed + pos;
                        line.height = this.paragraphSpacing + lineHeight;
                        candidates.add(line);
                    }

                    // If composition stalled before reaching linePos, the page starts at the
                    // beginning of the slice and layout stops.
                    if(pos < linePos) {
                        from.setOffset(0);
                        break;
                    }

                    // take lines from the end of the paragraph while they fit
                    int index = candidates.size() - 1;
                    // Tracks the start of the earliest line taken; if it is still linePos
                    // afterwards, no line fit.
                    int firstStart = linePos;
                    // Lines are taken from the end of the candidates and prepended, so page.lines
                    // stays in reading order.
                    for(; contentUsed <= contentHeight && index >= 0; --index) {
                        PageLayout candidate = candidates.get(index);
                        contentUsed += candidate.height;
                        if(contentUsed > contentHeight) {
                            break;
                        }

                        lines.add(0, candidate);
                        firstStart = candidate.start;
                    }

                    // Not one line fit, so the page begins at from.getNext() and this slice is
                    // left to the previous page.
                    if(firstStart == linePos) {
                        from.copyFrom(from.getNext());
                        break;
                    }

                    // Only the tail of the paragraph fits, so the page starts mid-slice at the
                    // first line taken.
                    if(firstStart > 0) {
                        from.setOffset(firstStart);
                        break;
                    }

                    // The whole slice fit; layout continues with the previous slice.
                    from.setOffset(0);
                } else {
                    Position endPos = page.next;
                    // An empty slice on which the page's end position lies belongs to the
                    // following page, so it is skipped.
                    if(!from.isEmpty() && !endPos.isEmpty() && from.slice.start == endPos.slice.start && from.offset == endPos.offset) {
                        if(prevPos != null && !prevPos.isEmpty()) {
                            from.copyFrom(prevPos);
                            continue;
                        }
                        break;
                    }

                    PageLayout line = new PageLayout();
                    line.span = slice;
                    line.start = 0;
                    line.end = linePos;
                    line.height = lineHeight / 2;
                    contentUsed += line.height;
                    if(contentUsed > contentHeight) {
                        // An empty slice that no longer fits is left to the previous page, so the
                        // page starts at the slice after it.
                        from.copyFrom(from.getNext());
                        break;
                    }

                    lines.add(0, line);
                }

                if(prevPos == null || prevPos.isEmpty()) {
                    break;
                }

                from.copyFrom(prevPos);
            }

            page.current.copyFrom(from);
            // In backward layout the decoration is added only if it fits under the lines already
            // taken, so text is never dropped to make room for it.
            if(page.current.isAtStart() && contentUsed < contentHeight) {
                PageDecoration decoration = this.createDecoration(page);
                if(decoration != null && decoration.getHeight() + contentUsed <= contentHeight) {
                    page.view = decoration;
                }
            }

            page.state = 5;
            return;
        }

    }

    /**
     * Returns the slot for the index, first filling an unfilled (state 1) neighbour. curPage is
     * laid out so its bounds are known. If text lies beyond them, the neighbour shares curPage's
     * source and is positioned to end at curPage.current or to start at curPage.next. Otherwise,
     * or when curPage's book failed to load, the provider may supply the adjacent book, which is
     * opened at its end or start; a null book leaves the slot as it was. current is returned as
     * is, and any other index gives null.
     */
    public final PageState getPage(PageIndex pageIndex) {
        PageState page;
        Book book;
        BookProcessor provider;
        switch(pageIndex) {
            case previous:
                page = this.prevPage;
                if(this.prevPage.state != 1) {
                    break;
                }

                this.layoutPage(this.curPage);
                if(this.curPage.state == 5) {
                    if(this.hasContent(false)) {
                        this.prevPage.setSource(this.curPage.source);
                        this.prevPage.applyBackward(this.curPage.current);
                        break;
                    }

                    if(this.canFetchBook(false) && this.bookProvider != null) {
                        provider = this.bookProvider;
                        book = provider.process(this.curPage.source.book, false);
                        if(book != null) {
                            fillPage(this.prevPage, book, false);
                        }
                    }
                    break;
                } else if(this.curPage.state == 2 && this.canFetchBook(false) && this.bookProvider != null) {
                    provider = this.bookProvider;
                    book = provider.process(this.curPage.source.book, false);
                    if(book != null) {
                        fillPage(this.prevPage, book, false);
                    }
                }
                break;
            case current:
                page = this.curPage;
                break;
            case next:
                page = this.nextPage;
                if(this.nextPage.state != 1) {
                    break;
                }

                this.layoutPage(this.curPage);
                if(this.curPage.state == 5) {
                    if(this.hasContent(true)) {
                        this.nextPage.setSource(this.curPage.source);
                        this.nextPage.applyForward(this.curPage.next);
                        break;
                    }

                    if(this.canFetchBook(true) && this.bookProvider != null) {
                        provider = this.bookProvider;
                        book = provider.process(this.curPage.source.book, true);
                        if(book != null) {
                            fillPage(this.nextPage, book, true);
                        }
                    }
                    break;
                } else if(this.curPage.state == 2 && this.canFetchBook(true) && this.bookProvider != null) {
                    provider = this.bookProvider;
                    book = provider.process(this.curPage.source.book, true);
                    if(book != null) {
                        fillPage(this.nextPage, book, true);
                    }
                }
                break;
            default:
                page = null;
        }

        return page;
    }

    public PageDecoration getFooter() {
        return null;
    }

    /**
     * A laid-out curPage goes back to state 3, so the next layout runs forward from its current
     * position, and the decoration is cleared in every state. A page laid out backward is
     * therefore laid out again forward, and its end may move.
     */
    public final void invalidate() {
        if(this.prevPage.source != null && this.prevPage.source != this.curPage.source && !this.prevPage.source.isSameSource(this.curPage.source)) {
            this.prevPage.source.close();
        }

        this.prevPage.reset();
        if(this.nextPage.source != null && this.nextPage.source != this.curPage.source && !this.nextPage.source.isSameSource(this.curPage.source)) {
            this.nextPage.source.close();
        }

        this.nextPage.reset();
        PageState curPage = this.curPage;
        if(curPage.state == 5) {
            curPage.state = 3;
            curPage.lines.clear();
        }

        curPage.view = null;
    }

    /**
     * Hook called by drawPage with the book's state for a page whose book failed to load; empty
     * here.
     */
    public void onBookStateChanged(int state) {
    }

    /**
     * Width of the last bitmap drawn; zero before the first drawPage.
     */
    public final int getWidth() {
        return this.viewWidth;
    }

    /**
     * Sets both side margins and invalidates, because the line width changes.
     */
    public final void setHorizontalMargin(int margin) {
        this.marginLeft = margin;
        this.marginRight = margin;
        this.invalidate();
    }

    public final int getHeight() {
        return this.viewHeight;
    }

    /**
     * Negative values are ignored; any accepted value invalidates the layout.
     */
    public final void setLineSpacing(int spacing) {
        if(spacing >= 0) {
            this.lineSpacing = spacing;
            this.invalidate();
        }

    }

    public final int getMarginLeft() {
        return this.marginLeft;
    }

    /**
     * Negative values are ignored; any accepted value invalidates the layout.
     */
    public final void setParagraphSpacing(int spacing) {
        if(spacing >= 0) {
            this.paragraphSpacing = spacing;
            this.invalidate();
        }

    }

    public final int getMarginRight() {
        return this.marginRight;
    }
}
