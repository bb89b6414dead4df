/*
 * Renders store book rows with a Picasso-loaded cover, the title, a finished or ongoing flag, the
 * author, a word count and a description. Word counts above ten thousand are shortened to units of
 * ten thousand. Each bind overwrites every field, so recycled rows show only the current book.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.json.entity.StoreBook;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class StoreBookListAdapter extends BaseAdapter {
  protected Context context;
  private List<StoreBook> books;
  private LayoutInflater inflater;

  public StoreBookListAdapter(Context context, List<StoreBook> books) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.books = books;
  }

  @Override
  public final int getCount() {
    return this.books != null ? this.books.size() : 0;
  }

  @Override
  public final Object getItem(int position) {
    return this.books.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    StoreBook book = (StoreBook) getItem(position);
    if (null == convertView)
      convertView = this.inflater.inflate(LayoutIds2.storeBookItem, null);
    ImageView coverImage = (ImageView) convertView.findViewById(ViewIds.coverImage);
    // Clearing the cover first keeps a recycled row from showing the previous book's cover until
    // Picasso finishes.
    coverImage.setImageDrawable(null);
    Picasso.with(this.context).load(book.getImage()).into(coverImage);
    TextView titleView = (TextView) convertView.findViewById(ViewIds.titleText);
    titleView.setText(book.getTitle());
    TextView finishView = (TextView) convertView.findViewById(ViewIds.finishFlagText);
    // Only the string "1" means finished; null or any other value is shown as ongoing.
    if ("1".equals(book.getFinishflag())) {
      finishView.setText("[已完结]");
    } else {
      finishView.setText("[连载中]");
    }
    TextView authorView = (TextView) convertView.findViewById(ViewIds.authorText);
    authorView.setText(book.getAuthor());
    TextView wordCountView = (TextView) convertView.findViewById(ViewIds.wordCountText);
    String wordcountStr = book.getWordcount();
    if (!TextUtils.isEmpty(wordcountStr)) {
      // A non-empty wordcount must be numeric, or parseLong throws NumberFormatException.
      long wordcount = Long.parseLong(wordcountStr);
      // Counts above 10000 are shown in units of ten thousand
      if (wordcount > 10000L) {
        wordcount /= 10000L;
        wordcountStr = new StringBuilder(Long.toString(wordcount)).append("万").toString();
      }
    }
    wordCountView.setText("字数: " + wordcountStr);
    TextView descriptionView = (TextView) convertView.findViewById(ViewIds.descriptionText);
    descriptionView.setText(book.getDescription());
    return convertView;
  }
}
