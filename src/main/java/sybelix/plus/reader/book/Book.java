/*
 * Holds one book for the reader, either a file path with an encoding or an in-memory string, and
 * carries it across Android parcels. Setting a path or a text records the source in from and
 * updates state: a text always gives STATE_OK, while a path gives it only if it names an existing
 * regular file at that moment. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package sybelix.plus.reader.book;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class Book implements Parcelable {

	public static final int FROM_TEXT = 2;
	public static final int FROM_FILE = 1;
	public int from;

	public static final int STATE_NULL = 1;
	public static final int STATE_OK = 2;
	public static final int STATE_OTHER = 3;
	public int state;

	private String id;
	private String title;
	private String filePath;
	private String encoding;
	public int startByteIndex;
	public int endByteIndex;
	private String text;

	public static final Creator<Book> CREATOR = new BookCreator();

	/**
	 * A new book has no source yet: state is STATE_NULL and both region bounds are -1.
	 */
	public Book(String id) {
		setId(id);
		this.state = STATE_NULL;
		this.startByteIndex = -1;
		this.endByteIndex = -1;
	}

	public Book(Parcel in) {
		this.id = in.readString();
		this.title = in.readString();
		this.filePath = in.readString();
		this.encoding = in.readString();
		this.text = in.readString();
		this.startByteIndex = in.readInt();
		this.endByteIndex = in.readInt();
		this.from = in.readInt();
		this.state = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * True only for a non-empty path naming an existing regular file; a directory or missing file
	 * gives false.
	 */
	public boolean exists() {
		boolean result = false;
		if (!TextUtils.isEmpty(filePath)) {
			File f = new File(filePath);
			if (f.exists() && f.isFile()) {
				result = true;
			}
		}
		return result;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * State reflects the file only at this call; a file created or deleted later is not seen until
	 * the path is set again.
	 */
	public void setFilePath(String filePath) {
		this.from = FROM_FILE;
		this.filePath = filePath;
		if (exists()) {
			this.state = STATE_OK;
		} else {
			this.state = STATE_NULL;
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRegion(int startByteIndex, int endByteIndex) {
		this.startByteIndex = startByteIndex;
		this.endByteIndex = endByteIndex;
	}

	public void setText(String text) {
		this.from = FROM_TEXT;
		this.text = text == null ? "" : text;
		this.state = STATE_OK;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.filePath);
		dest.writeString(this.encoding);
		dest.writeString(this.text);
		dest.writeInt(this.startByteIndex);
		dest.writeInt(this.endByteIndex);
		dest.writeInt(this.from);
		dest.writeInt(this.state);
	}
}
