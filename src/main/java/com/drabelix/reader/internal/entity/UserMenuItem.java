/*
 * Plain holder for one menu entry: an id, a title, a subtitle, a checked flag and a mode. Every
 * setter stores its value unchecked, and setChecked works in either mode, so isChecked returns
 * whatever was last set even for an entry that was never put in check mode.
 */
package com.drabelix.reader.internal.entity;

public final class UserMenuItem
{
  /**
   * Starts at 1. setCheckMode raises it to 2, and nothing here lowers it again.
   */
  private int mode = 1;
  
  private int id;
  
  private String title;
  private String subtitle;
  
  /**
   * Defaults to false and is kept apart from mode.
   */
  private boolean checked;
  
  public final int getId()
  {
    return this.id;
  }
  
  public final void setId(int id)
  {
    this.id = id;
  }
  
  public final void setTitle(String title)
  {
    this.title = title;
  }
  
  public final void setChecked(boolean checked)
  {
    this.checked = checked;
  }
  
  public final String getTitle()
  {
    return this.title;
  }
  
  public final void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
  }
  
  public final String getSubtitle()
  {
    return this.subtitle;
  }
  
  public final int getMode()
  {
    return this.mode;
  }
  
  public final void setCheckMode()
  {
    this.mode = 2;
  }
  
  public final boolean isChecked()
  {
    return this.checked;
  }
}
