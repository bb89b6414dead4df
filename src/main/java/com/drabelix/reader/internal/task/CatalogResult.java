/*
 * Pairs a book id with its catalog for UpdateCatalogTask's progress notifications.
 */
package com.drabelix.reader.internal.task;

import com.drabelix.reader.internal.reader.book.BookCatalog;

public final class CatalogResult {

    public BookCatalog catalog;
    public String bookId;
}
