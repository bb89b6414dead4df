/*
 * Holds a book key and title; each setter returns this, so calls chain, e.g. new
 * BookQuery().setKey(k).setTitle(t).
 */
package com.drabelix.reader.internal.entity;

public final class BookQuery
{
  private String key;
  private String title;
  
  public final BookQuery setKey(String bookKey)
  {
    this.key = bookKey;
    return this;
  }
  
  public final String getKey()
  {
    return key;
  }
  
  public final BookQuery setTitle(String bookTitle)
  {
    this.title = bookTitle;
    return this;
  }
  
  public final String getTitle()
  {
    return title;
  }
}
