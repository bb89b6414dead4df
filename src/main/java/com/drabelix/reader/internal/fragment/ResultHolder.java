package com.drabelix.reader.internal.fragment;

final class ResultHolder
{
    final BookShelfFragment fragment;
    public String title;
    public String subtitle;


    ResultHolder(BookShelfFragment fragment)
    {
        this.fragment = fragment;
            
    }
}
