package com.drabelix.reader.internal.entity;

public final class ShelfItem
{
  public ShelfBook book;
  
  public int position;
  public int group;
  
  public boolean selected;
  public boolean checked;
  
  public String subtitle;
  public String footer;
  
  public String label;
  public int total;
  
  public ShelfItem()
  {
  }
  
  /**
   * Wrapping a book sets group and position to 1. The no-argument constructor leaves both at 0.
   */
  public ShelfItem(ShelfBook book)
  {
    this.book = book;
    this.group = 1;
    this.position = 1;
  }
}
