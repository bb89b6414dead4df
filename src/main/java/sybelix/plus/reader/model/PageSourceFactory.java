package sybelix.plus.reader.model;

import sybelix.plus.reader.book.Book;

public final class PageSourceFactory {
    private Book book;
    private PaginatorBase source;//created on first use
    public PageSourceFactory(Book b) {
        this.book = b;
    }
    /**
     * Created once on first call. book.from FROM_FILE gives a file paginator, FROM_TEXT a text
     * paginator, anything else the base.
     */
    public final PaginatorBase getSource() {
        if (this.source == null) {
            if (Book.FROM_FILE == this.book.from) {
                this.source = new FilePaginator(this.book);
            } else if (Book.FROM_TEXT == this.book.from) {
                this.source = new TextPaginator(this.book);
            } else {
                this.source = new PaginatorBase(this.book);
            }
            // Narrows the range only when both indices differ from -1. Taking max and min means
            // the range can only shrink.
            if (this.book.startByteIndex != -1 && this.book.endByteIndex != -1) {
                this.source.start = Math.max(this.book.startByteIndex, this.source.start);
                this.source.end = Math.min(this.book.endByteIndex, this.source.end);
            }
        }
        return this.source;
    }
}
