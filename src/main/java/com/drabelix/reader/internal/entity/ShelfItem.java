package com.drabelix.reader.internal.entity;

public final class ShelfItem
{
  public ShelfBook book;
  
  public int type;
  public int state;
  
  public boolean selected;
  public boolean checked;
  
  public String unreadCount;
  public String lastChapterTitle;
  
  public String updateCount;
  public int total;
  
  public ShelfItem()
  {
  }
  
  /**
   * Wrapping a book sets state and type to 1. The no-argument constructor leaves both at 0.
   */
  public ShelfItem(ShelfBook book)
  {
    this.book = book;
    this.state = 1;
    this.type = 1;
  }
}
