/*
 * Writes fixed paragraphs to temporary files and checks the reading model in three layers.
 * CharsetDetector and FilePaginator work on the raw bytes, byte offsets are checked against
 * decoded chars, and PageReader with PageView lays out screen pages. FixedPitchPaint replaces text
 * measuring so line breaks are predictable. turn() repeats the order of steps that ends a page
 * turn. join() rebuilds text from laid-out lines, so page walks can be compared with the source.
 */
package sybelix.plus.reader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sybelix.plus.reader.Page.PageIndex;
import sybelix.plus.reader.PageReader;
import sybelix.plus.reader.book.Book;
import sybelix.plus.reader.io.CharsetDetector;
import sybelix.plus.reader.view.PageView;
import sybelix.plus.reader.view.TextPageView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaginationTest {
    /**
     * The folder and its files are deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Chinese and ASCII share lines, so single-byte and multi-byte chars mix. The empty paragraph
     * checks that a blank line still counts as its own paragraph.
     */
    private static final List<String> PARAGRAPHS = Arrays.asList(
            "第一章　城门",
            "天色将晚，城门口的行人渐渐少了，卖炊饼的老汉收起担子，往西街去了。守门的兵丁打了个哈欠，"
                    + "靠着墙根坐下，看那最后一抹霞光落进护城河里。Some travellers still came, 三三两两，"
                    + "背着包袱，赶在关门之前进城。",
            "",
            "远处传来更鼓声，一下，两下。客栈的灯笼一盏盏亮起来，照着青石板路上的水洼。",
            "最后一行。The end.");

    /**
     * Writes the BOM, then each paragraph followed by lineBreak, the last one included, so the
     * file ends with a break.
     */
    private File write(String charset, byte[] bom, String lineBreak) throws Exception {
        File f = tmp.newFile();
        FileOutputStream out = new FileOutputStream(f);
        out.write(bom);
        for (String p : PARAGRAPHS) {
            out.write((p + lineBreak).getBytes(charset));
        }
        out.close();
        return f;
    }

    private static Book fileBook(File f) {
        Book book = new Book(f.getName());
        book.setFilePath(f.getPath());
        return book;
    }

    /**
     * Each encoding is detected, read by its own line finder, and gives the same paragraphs
     * whether walked from the first one forward or from the last one back.
     */
    @Test
    public void detectsEachEncodingAndFindsItsLinesBothWays() throws Exception {
        // Columns are: the charset to write with, the BOM bytes, the line break, the charset name
        // detection must return, and the line finder FilePaginator must pick. The two UTF-8 rows
        // differ only in BOM and line break.
        Object[][] cases = {
                {"GBK", new byte[0], "\r\n", "GBK", GbkLineFinder.class},
                {"UTF-8", new byte[0], "\n", "UTF-8", Utf8Cursor.class},
                {"UTF-8", new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "\r\n", "UTF-8", Utf8Cursor.class},
                {"UTF-16LE", new byte[] {(byte) 0xFF, (byte) 0xFE}, "\r\n", "UTF-16LE", Utf16LeLineFinder.class},
                {"UTF-16BE", new byte[] {(byte) 0xFE, (byte) 0xFF}, "\n", "UTF-16BE", Utf16BeLineFinder.class},
        };
        for (Object[] c : cases) {
            File f = write((String) c[0], (byte[]) c[1], (String) c[2]);
            // The BOM length tells the two UTF-8 cases apart in failure messages.
            String label = c[0] + " bom " + ((byte[]) c[1]).length;
            assertEquals(label, c[3], CharsetDetector.detectCharset(f));
            FilePaginator source = new FilePaginator(fileBook(f));
            assertEquals(label, c[4], source.getLineFinder().getClass());

            List<String> forward = new ArrayList<String>();
            // Each page here is one paragraph. The next page starts where the previous slice ends,
            // until isAtEnd.
            Position pos = source.getFirstPage();
            forward.add(text(pos));
            while (!source.isAtEnd(pos.slice.end)) {
                pos = source.getNextPage(pos.slice.end);
                forward.add(text(pos));
            }
            // Equality with PARAGRAPHS means breaks are left out of each slice and the empty
            // paragraph comes back as empty text.
            assertEquals(label, PARAGRAPHS, forward);

            List<String> backward = new ArrayList<String>();
            pos = source.getLastPage();
            // Prepending keeps the backward walk in file order, so it compares with the same list.
            backward.add(0, text(pos));
            while (!source.isAtStart(pos.slice.start)) {
                pos = source.getPrevPage(pos.slice.start);
                backward.add(0, text(pos));
            }
            assertEquals(label, PARAGRAPHS, backward);
            source.close();
        }
    }

    /**
     * In each encoding, a byte offset past a paragraph's two pairs of leading spaces, each shown as
     * one full-width space, lands on the char at that offset.
     */
    @Test
    public void anOffsetPastIndentingSpacesLandsOnItsChar() throws Exception {
        for (String cs : new String[] {"GBK", "UTF-8", "UTF-16LE", "UTF-16BE", "US-ASCII"}) {
            // US-ASCII cannot encode the Chinese chars, so it gets ASCII letters.
            String line = "US-ASCII".equals(cs) ? "    abcd" : "    甲乙丙丁";
            File f = tmp.newFile();
            Files.write(f.toPath(), (line + "\n").getBytes(cs));
            Book book = fileBook(f);
            book.setEncoding(cs);
            // The offset is the byte length of the four spaces plus the first char: 6 in GBK, 7 in
            // UTF-8, 10 in UTF-16LE or UTF-16BE, and 5 in US-ASCII. The char at that offset must
            // be the second one after the spaces.
            Position pos = new FilePaginator(book).getNextPage(line.substring(0, 5).getBytes(cs).length);
            assertEquals(cs, line.charAt(5), pos.slice.text[pos.offset]);
        }
    }

    /**
     * Screen pages of a file and of in-memory text join into the whole text with no char lost or
     * repeated, turning forward from the first page and back from the last; a page's saved start
     * (slice start and offset, as the reader stores it) reopens that same page.
     */
    @Test
    public void pagesJoinBothWaysAndASavedPositionReopensItsPage() throws Exception {
        Book text = new Book("text");
        StringBuilder sb = new StringBuilder();
        for (String p : PARAGRAPHS) {
            sb.append(p).append('\n');
        }
        text.setText(sb.toString());
        Book[] books = {fileBook(write("GBK", new byte[0], "\r\n")),
                fileBook(write("UTF-16BE", new byte[] {(byte) 0xFE, (byte) 0xFF}, "\r\n")), text};
        // The paragraphs are joined with no trailing break, matching join(), which adds a break
        // only between paragraphs.
        String whole = String.join("\n", PARAGRAPHS);

        for (Book book : books) {
            PageReader reader = new PageReader(RuntimeEnvironment.getApplication());
            PageView view = new PageView();
            reader.setOverlay(new TextPageView(RuntimeEnvironment.getApplication()));
            reader.setView(view);
            // 20 chars a line, 3 lines a page
            reader.renderer.textPaint = new FixedPitchPaint();
            reader.drawer.setSize(260, 130);
            // A null position opens the book at its start.
            view.loadBookAt(book, null);

            List<List<PageLayout>> pages = new ArrayList<List<PageLayout>>();
            reader.drawer.get(PageIndex.current);
            // Copied, so each entry keeps its page's lines after later turns.
            pages.add(new ArrayList<PageLayout>(view.curPage.lines));
            while (view.hasPage(PageIndex.next)) {
                turn(reader, view, PageIndex.next);
                pages.add(new ArrayList<PageLayout>(view.curPage.lines));
            }
            // More than three pages are required, so the walk crosses several page boundaries.
            assertTrue(book.getId() + " pages " + pages.size(), pages.size() > 3);
            assertEquals(book.getId(), whole, join(pages));

            // Relaid from its start, the last page lays out its predecessors backward.
            view.invalidate();
            reader.getOverlay().resetPage();
            List<List<PageLayout>> back = new ArrayList<List<PageLayout>>();
            reader.drawer.get(PageIndex.current);
            back.add(0, new ArrayList<PageLayout>(view.curPage.lines));
            while (view.hasPage(PageIndex.previous)) {
                turn(reader, view, PageIndex.previous);
                back.add(0, new ArrayList<PageLayout>(view.curPage.lines));
            }
            assertEquals(book.getId(), whole, join(back));

            // Two turns from the first page reach the third. Its slice start and offset are what a
            // reader would save.
            turn(reader, view, PageIndex.next);
            turn(reader, view, PageIndex.next);
            Point saved = new Point(view.curPage.current.slice.start, view.curPage.current.offset);
            String page = join(Arrays.asList(view.curPage.lines));
            view.loadBookAt(book, saved);
            reader.drawer.get(PageIndex.current);
            // Reopened at the saved point, the page must show the same lines.
            assertEquals(book.getId(), page, join(Arrays.asList(view.curPage.lines)));
        }
    }

    /** Robolectric's paint measures no text; this one gives every char 10 px. */
    private static final class FixedPitchPaint extends TextPaint {
        FixedPitchPaint() {
            setTextSize(16);
        }

        @Override
        public int breakText(char[] text, int index, int count, float maxWidth, float[] measured) {
            // Fits one char per 10 px, capped at count. For example, with maxWidth 200 and 35
            // chars left it returns 20. measured is left unfilled.
            return Math.min(count, (int) (maxWidth / 10));
        }
    }

    /** As TextPageView ends a turn: the view moves and the bitmaps follow. */
    private static void turn(PageReader reader, PageView view, PageIndex to) {
        // The target page is drawn before the view turns. Then the drawer shifts its bitmaps
        // forward or back and redraws the new current page.
        reader.drawer.get(to);
        view.turnPage(to);
        reader.drawer.turnPage(to == PageIndex.next);
        reader.drawer.get(PageIndex.current);
    }

    private static String text(Position pos) {
        // A null slice text, as the empty paragraph gives, counts as empty.
        return pos.slice.text == null ? "" : new String(pos.slice.text);
    }

    /** The lines' chars, a line break wherever one paragraph gives way to the next. */
    private static String join(List<List<PageLayout>> pages) {
        StringBuilder sb = new StringBuilder();
        TextElement last = null;
        for (List<PageLayout> lines : pages) {
            for (PageLayout line : lines) {
                // isSameAs tells whether a line continues the previous span, and a break goes in
                // only where a new paragraph starts. For a paragraph, an empty one, then another,
                // the empty paragraph's line adds a second break, as String.join does.
                if (last != null && !last.isSameAs(line.span)) {
                    sb.append('\n');
                }
                last = line.span;
                if (line.span.text != null) {
                    // Appends the line's chars, from start up to end, out of its span's text.
                    sb.append(line.span.text, line.start, line.end - line.start);
                }
            }
        }
        return sb.toString();
    }
}
