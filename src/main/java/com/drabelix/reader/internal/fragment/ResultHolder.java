package com.drabelix.reader.internal.fragment;

final class ResultHolder
{
    final BookShelfFragment session;
    public String title;
    public String subtitle;


    ResultHolder(BookShelfFragment bookshelfFragment)
    {
        this.session = bookshelfFragment;
            
    }
}
