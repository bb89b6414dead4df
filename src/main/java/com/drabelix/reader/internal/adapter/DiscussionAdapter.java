/*
 * Renders discussion threads as rows with the author's avatar and nickname, a relative creation
 * time, a pinned badge, the title, colored view and reply counts and a formatted last-reply time.
 * Each getView resets and refills every field, so recycled rows carry nothing over from earlier
 * items. Server times arrive as strings of epoch seconds and are multiplied by 1000 before Date
 * and SimpleDateFormat use them.
 */
package com.drabelix.reader.internal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

public final class DiscussionAdapter extends BaseAdapter {
  protected Context context;
  private List<DiscussionInfo> discussions;
  /**
   * Created once and shared by all rows for the last-reply time; every call uses the same
   * year/month/day hour:minute pattern.
   */
  private SimpleDateFormat dateFormat;
  private LayoutInflater inflater;

  public DiscussionAdapter(Context context, List<DiscussionInfo> discussions) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.discussions = discussions;
    this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
  }

  @Override
  public final int getCount() {
    return this.discussions != null ? this.discussions.size() : 0;
  }

  @Override
  public final Object getItem(int position) {
    return this.discussions.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    DiscussionInfo discussionInfo = (DiscussionInfo) getItem(position);
    if (null == convertView)
      convertView = this.inflater.inflate(LayoutIds2.discussionItem, null);
    ImageView avatarImage = (ImageView) convertView.findViewById(ViewIds.avatarImage);
    TextView authorText = (TextView) convertView.findViewById(ViewIds.authorText);
    TextView timeText = (TextView) convertView.findViewById(ViewIds.timeText);
    TextView topBadge = (TextView) convertView.findViewById(ViewIds.topBadge);
    TextView titleText = (TextView) convertView.findViewById(ViewIds.titleText);
    TextView clickCountText = (TextView) convertView.findViewById(ViewIds.clickCountText);
    TextView replyCountText = (TextView) convertView.findViewById(ViewIds.replyCountText);
    TextView lastReplyText = (TextView) convertView.findViewById(ViewIds.lastReplyText);
    String imageUrl = "";
    if ((discussionInfo.getAuthor() != null) && (discussionInfo.getAuthor().getImage() != null))
      imageUrl = discussionInfo.getAuthor().getImage();
    // The default avatar is set first so a recycled row never shows the previous author's picture
    // while the new one loads.
    avatarImage.setImageDrawable(this.context.getResources().getDrawable(DrawableIds.defaultAvatar));
    // An empty URL is handed to Picasso as null rather than as an empty string; skipMemoryCache
    // makes each bind load the avatar again instead of reading it from the memory cache.
    Picasso.with(this.context).load(TextUtils.isEmpty(imageUrl) ? null : imageUrl).noPlaceholder().skipMemoryCache().into(avatarImage);
    if ((discussionInfo.getAuthor() != null) && (discussionInfo.getAuthor().getNickname() != null))
      authorText.setText(discussionInfo.getAuthor().getNickname());
    else
      authorText.setText("");
    String timeStr = discussionInfo.getCreatedtime();
    String timeLabel = "";
    // Relative time from the largest calendar field that differs
    if (!TextUtils.isEmpty(timeStr)) {
      // createdtime must be a numeric string of epoch seconds; parseLong throws
      // NumberFormatException otherwise.
      long createTime = Long.parseLong(timeStr) * 1000L;
      long now = System.currentTimeMillis();
      long age = now - createTime;
      // A creation time equal to or later than now leaves the label empty.
      if (age > 0L) {
        Date createDate = new Date(createTime);
        Date nowDate = new Date(now);
        // Date's field getters read local time, and fields are compared one at a time from year
        // down; e.g. created at 10:50 and shown at 11:05 on the same day gives "1小时前", because the
        // hour field differs before minutes are compared.
        if (nowDate.getYear() > createDate.getYear())
          timeLabel = nowDate.getYear() - createDate.getYear() + "年前";
        else if (nowDate.getMonth() > createDate.getMonth())
          timeLabel = nowDate.getMonth() - createDate.getMonth() + "个月前";
        else if (nowDate.getDate() > createDate.getDate())
          timeLabel = nowDate.getDate() - createDate.getDate() + "天前";
        else if (nowDate.getHours() > createDate.getHours())
          timeLabel = nowDate.getHours() - createDate.getHours() + "小时前";
        else if (nowDate.getMinutes() > createDate.getMinutes())
          timeLabel = nowDate.getMinutes() - createDate.getMinutes() + "分钟前";
        else if (nowDate.getSeconds() > createDate.getSeconds())
          timeLabel = nowDate.getSeconds() - createDate.getSeconds() + "秒前";
        else
          timeLabel = "刚刚";
      }
    }
    timeText.setText(timeLabel);
    String type = discussionInfo.getType();
    // Only the exact type "top" shows the pinned badge; null or any other value hides it.
    if ("top".equals(type))
      topBadge.setVisibility(View.VISIBLE);
    else
      topBadge.setVisibility(View.GONE);
    titleText.setText(discussionInfo.getTitle());
    // clickcount must be non-null, since its length sets where the red span ends.
    String clickcount = discussionInfo.getClickcount();
    String clickCountLabel = new StringBuilder("查看: ").append(clickcount).toString();
    SpannableString clickCountSpan = new SpannableString(clickCountLabel);
    int clickPrefixLength = "查看: ".length();
    // The label is gray and the count red, e.g. "查看: 128" colors characters 4 to 7.
    clickCountSpan.setSpan(new ForegroundColorSpan(Color.GRAY), 0, clickPrefixLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    clickCountSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4040")), clickPrefixLength, clickcount.length() + clickPrefixLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    clickCountText.setText(clickCountSpan);
    String replycount = discussionInfo.getReplycount();
    String replyCountLabel = new StringBuilder("回复: ").append(replycount).toString();
    SpannableString replyCountSpan = new SpannableString(replyCountLabel);
    int replyPrefixLength = "回复: ".length();
    replyCountSpan.setSpan(new ForegroundColorSpan(Color.GRAY), 0, replyPrefixLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Same split as the view count: prefix gray, reply count red.
    replyCountSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4040")), replyPrefixLength, replycount.length() + replyPrefixLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    replyCountText.setText(replyCountSpan);
    // updatedtime must be a numeric string of epoch seconds, or parseLong throws.
    long updateTime = Long.parseLong(discussionInfo.getUpdatedtime()) * 1000L;
    lastReplyText.setText("最后回复: " + this.dateFormat.format(new Date(updateTime)));
    return convertView;
  }
}
