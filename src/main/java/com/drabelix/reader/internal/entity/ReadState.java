package com.drabelix.reader.internal.entity;

public final class ReadState
{
  /**
   * Starts at 1. upgradeMode raises it to 2, and nothing here lowers it again.
   */
  private int mode = 1;
  
  private int chapterIndex;
  
  private String chapterTitle;
  private String chapterUrl;
  
  private boolean finished;
  
  public final int getChapterIndex()
  {
    return this.chapterIndex;
  }
  
  public final void setChapterIndex(int chapterIndex)
  {
    this.chapterIndex = chapterIndex;
  }
  
  public final void setChapterTitle(String chapterTitle)
  {
    this.chapterTitle = chapterTitle;
  }
  
  public final void setFinished(boolean finished)
  {
    this.finished = finished;
  }
  
  public final String getChapterTitle()
  {
    return this.chapterTitle;
  }
  
  public final void setChapterUrl(String chapterUrl)
  {
    this.chapterUrl = chapterUrl;
  }
  
  public final String getChapterUrl()
  {
    return this.chapterUrl;
  }
  
  public final int getMode()
  {
    return this.mode;
  }
  
  /**
   * One-way: calling it again leaves the mode at 2.
   */
  public final void upgradeMode()
  {
    this.mode = 2;
  }
  
  public final boolean isFinished()
  {
    return this.finished;
  }
}
