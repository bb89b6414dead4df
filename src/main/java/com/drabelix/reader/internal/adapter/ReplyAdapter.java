/*
 * Binds discussion replies to rows with avatar, nickname, formatted date, floor number and body
 * text. The body passes through highlightBookTitles, which wraps each bracketed book title in a
 * BookTitleSpan that points back at this adapter. Tapping such a span uses the adapter's context
 * to start a title search. Every field is reset on each bind, so recycled rows are safe to reuse.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelix.reader.internal.DrawableIds;
import com.drabelix.reader.internal.LayoutIds2;
import com.drabelix.reader.internal.ViewIds;
import com.drabelix.reader.internal.json.entity.DiscussionInfo;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReplyAdapter extends BaseAdapter {
  /**
   * Also read by BookTitleSpan to start the search activity and to resolve its text color.
   */
  protected Context context;
  private LayoutInflater inflater;
  private SimpleDateFormat dateFormat;
  private List<DiscussionInfo> replies;

  public ReplyAdapter(Context context, List<DiscussionInfo> replies) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.replies = replies;
    // One shared formatter gives every row the same year/month/day hour:minute layout.
    this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
  }

  // Makes every 《...》 book title in the text a clickable search link
  private void highlightBookTitles(TextView textView, String text) {
    if (!TextUtils.isEmpty(text)) {
      // Matches a bracketed title that may hold one nested bracketed part, e.g. in "x《A《B》C》y" the
      // whole "《A《B》C》" (characters 1 to 8) is one match.
      Matcher matcher = Pattern.compile("《[^《》]+《*[^《》]*》*[^《》]*》").matcher(text);
      SpannableString spannable = new SpannableString(text);
      while (matcher.find()) {
        int start = matcher.start();
        int end = matcher.end();
        String title = matcher.group();
        if (end <= start)
          continue;
        // Each span receives the full matched text, brackets included; BookTitleSpan strips them
        // on click.
        spannable.setSpan(new BookTitleSpan(this, title), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      }
      textView.setText(spannable);
      // LinkMovementMethod is what delivers taps to the ClickableSpans; without it they show but
      // do nothing.
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    } else {
      textView.setText(text);
    }
  }

  public final int getCount() {
    return this.replies != null ? this.replies.size() : 0;
  }

  public final Object getItem(int position) {
    return this.replies.get(position);
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    DiscussionInfo reply = (DiscussionInfo) getItem(position);
    if (convertView == null)
      convertView = this.inflater.inflate(LayoutIds2.replyItem, parent, false);
    ImageView avatarImage = (ImageView) convertView.findViewById(ViewIds.avatarImage);
    TextView nicknameText = (TextView) convertView.findViewById(ViewIds.nicknameText);
    TextView dateText = (TextView) convertView.findViewById(ViewIds.dateText);
    TextView floorText = (TextView) convertView.findViewById(ViewIds.floorText);
    TextView contentText = (TextView) convertView.findViewById(ViewIds.contentText);
    String imageUrl = "";
    if ((reply.getAuthor() != null) && (reply.getAuthor().getImage() != null))
      imageUrl = reply.getAuthor().getImage();
    avatarImage.setImageDrawable(this.context.getResources().getDrawable(DrawableIds.defaultAvatar));
    Picasso.with(this.context).load(TextUtils.isEmpty(imageUrl) ? null : imageUrl).noPlaceholder().skipMemoryCache().into(avatarImage);
    if ((reply.getAuthor() != null) && (reply.getAuthor().getNickname() != null))
      nicknameText.setText(reply.getAuthor().getNickname());
    else
      nicknameText.setText("");
    // createdtime must be a numeric string of epoch seconds; it is multiplied by 1000 for Date.
    long millis = Long.parseLong(reply.getCreatedtime()) * 1000L;
    Date replyDate = new Date(millis);
    String timeStr = this.dateFormat.format(replyDate);
    dateText.setText(timeStr);
    String floor = reply.getFloor();
    // A floor of "12" is shown as "12#", and an empty or null floor clears the text of the
    // recycled view.
    if (!TextUtils.isEmpty(floor))
      floorText.setText(floor + "#");
    else
      floorText.setText(null);
    String content = reply.getText();
    highlightBookTitles(contentText, content);
    return convertView;
  }
}
