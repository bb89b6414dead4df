/*
 * Holds a BookShelfFragment together with two text values, an unread count and a last chapter
 * title.
 */
package com.drabelix.reader.internal.fragment;

final class ResultHolder
{
    final BookShelfFragment fragment;
    public String unreadCount;
    public String lastChapterTitle;


    ResultHolder(BookShelfFragment fragment)
    {
        this.fragment = fragment;
            
    }
}
