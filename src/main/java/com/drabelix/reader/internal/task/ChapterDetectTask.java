package com.drabelix.reader.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.lanlemex.util.FileDetector;
import com.lanlemex.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabelix.reader.internal.db.BookShelfStore;
import com.drabelix.reader.internal.entity.ShelfBook;
import com.drabelix.reader.internal.reader.book.BookCatalog;
import com.drabelix.reader.internal.reader.book.BookCatalogItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自动章节检测任务
 */
public final class ChapterDetectTask extends BaseTask2 {

  /**
   * 要检测章节的书籍
   */
  public ShelfBook book;

  /**
   * ChapterDetectTask construction
   *
   * @param context 上下文
   * @param book    书籍
   */
  public ChapterDetectTask(Context context, ShelfBook book) {
    super(context);
    this.book = book;
  }

  /**
   * 读取一行数据
   *
   * @param input        输入流
   * @param start        起始位置
   * @param end          结束位置
   * @param includeNewline 是否包含换行符
   * @return 读取到的数据
   */
  private static byte[] readLine(MappedByteBuffer input, int start, int end, boolean includeNewline) {
    // Returns the bytes from start up to and including the first byte 10, or up to end if none is
    // found. With includeNewline one more byte is taken. Example: start 0 and byte 10 at index 4
    // give 5 bytes, or 6 with includeNewline.
    int i = start;
    while (i < end) {
      boolean newline = input.get(i++) == 10;
      if (newline) {
        if (includeNewline) {
          i++;
        }
        break;
      }
    }
    byte[] line = new byte[i - start];
    for (int j = 0; j < line.length; ++j) {
      line[j] = input.get(start + j);
    }
    return line;
  }

  /**
   * 检测章节信息并且保存信息
   *
   * @return 章节列表
   */
  private List<BookCatalogItem> detectChapters() {
    List<BookCatalogItem> items = new ArrayList<BookCatalogItem>();
    String path = this.book.getLocalPath();
    if (TextUtils.isEmpty(path)) {
      return items;
    }
    File file = new File(path);
    if (!file.exists()) {
      return items;
    }
    long fileSize = file.length();
    String encoding = FileDetector.detectEncoding(file);
    // UTF-16LE lines need the byte after each newline so that every line keeps an even byte count.
    boolean utf16 = "UTF-16LE".equals(encoding);
    MappedByteBuffer input = null;
    RandomAccessFile random = null;
    try {
      random = new RandomAccessFile(file, "r");
      // The whole file is mapped read-only. On failure input stays null and an empty list is
      // returned. The mapping stays valid once the file is closed.
      input = random.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, fileSize);
      random.close();
    } catch (Exception e) {
      if (random != null) {
        try {
          random.close();
        } catch (Exception e1) {
          // 忽略异常，不要影响后面的功能
        }
      }
    }

    if (input != null) {
      String line = null;
      int offset = 0;
      List<Integer> offsets = new ArrayList<Integer>();
      // A heading is a line holding 序章, or 第 plus a numeral plus 章, 节 or 集, followed by up to 20
      // more characters.
      Pattern p = Pattern.compile("((序章)|(第[\\d一二三四五六七八九十百千零]+[章节集]))\\s*.{0,20}");
      while (true) {
        try {
          // Any exception ends the scan; chapters found so far are kept.
          byte[] data = readLine(input, offset, (int) fileSize, utf16);
          if (data != null) {
            line = new String(data, encoding);
            if (line.indexOf("\r\n") != -1) {
              line.replaceAll("\r\n", "");
            } else if (line.indexOf("\n") != -1) {
              line.replaceAll("\n", "");
            }
            Matcher matcher = p.matcher(line);
            if (matcher.find()) {
              BookCatalogItem item = new BookCatalogItem();
              // Chapter ids are the zero-based detection order, written as strings.
              item.setChapterId(Integer.toString(items.size()));
              item.setChapterTitle(line.trim());
              // The position is the byte offset where the heading line starts.
              item.setPosition(offset);
              offsets.add(offset);
              items.add(item);
            }
            // Advancing by raw bytes read keeps offsets as byte positions in the file.
            offset += data.length;
            if (offset < fileSize) {
              continue;
            }
          }
        } catch (Exception e) {
          // 不处理异常，不影响其他流程
        }

        // Each chapter spans from its heading to the next heading, and the last one runs to the
        // end of the file. Example: headings at 0 and 300 in a 1000-byte file give lengths 300 and
        // 700.
        if (items.size() > 0) {
          LogUtil.i("kem", "kem detect chapter succed" );
          for (int i = 0; i < items.size(); ++i) {
            if (i >= offsets.size()) {
              break;
            }
            BookCatalogItem item = items.get(i);
            int start = offsets.get(i);
            int end = i < offsets.size() - 1 ? offsets.get(i + 1) : (int) fileSize;
            item.setPosition(start);
            item.setLength(end - start);
          }
        }
        break;
      }
    }
    return items;
  }

  /**
   * 获取当前任务的类型
   *
   * @return 任务类型
   */
  @Override
  public String getType() {
    return "type_detect_chapter";
  }

  @Override
  public void execute() {
    LogUtil.i("kem", "kem detect chapter start" );
    // An empty result is still saved, as a catalog with no chapters.
    List<BookCatalogItem> items = detectChapters();
    LogUtil.i("kem", "kem detect chapter end" );
    BookCatalog catalog = new BookCatalog();
    catalog.setBookId(this.book.getBookId());
    catalog.setChapterList(items);
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    String text = gson.toJson(catalog);
    BookShelfStore.getInstance(this.context).updateCatalog(this.book.getBookId(), text);
  }
}
