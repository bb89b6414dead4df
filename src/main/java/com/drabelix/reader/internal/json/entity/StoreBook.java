/*
 * Book record that Gson fills from twelve exposed string fields and that Android can pass between
 * components as a Parcelable. writeToParcel writes those twelve strings, the Parcel constructor
 * reads them back in the same order, and CREATOR lets the framework rebuild single instances and
 * arrays. lastmodify is neither exposed nor parceled, so it lives only on the object it was set
 * on.
 */
package com.drabelix.reader.internal.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class StoreBook implements Parcelable {

	@Expose
	private String bookid;
	@Expose
	private String title;
	@Expose
	private String author;
	@Expose
	private String description;
	@Expose
	private String image;
	@Expose
	private String finishflag;
	@Expose
	private String categoryname;
	@Expose
	private String star;
	@Expose
	private String totalviews;
	@Expose
	private String wordcount;
	@Expose
	private String lastupdate;
	@Expose
	private String wordtotal;
	private long lastmodify;

	/**
	 * Leaves every string null and lastmodify 0, so instances can be built through setters alone.
	 */
	public StoreBook() {

	}

	/**
	 * This must read the same twelve strings in the same order writeToParcel writes them. Any
	 * field added to one side must be added to the other at the same position, or every later
	 * field shifts.
	 */
	public StoreBook(Parcel in) {
		// Parcel.readString returns null where writeString wrote null, so null fields survive the
		// round trip unchanged.
		bookid = in.readString();
		title = in.readString();
		author = in.readString();
		description = in.readString();
		image = in.readString();
		finishflag = in.readString();
		categoryname = in.readString();
		star = in.readString();
		totalviews = in.readString();
		wordcount = in.readString();
		lastupdate = in.readString();
		wordtotal = in.readString();
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getAuthor() {
		return author;
	}

	public String getBookid() {
		return bookid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public String getDescription() {
		return description;
	}

	public String getFinishflag() {
		return finishflag;
	}

	public String getImage() {
		return image;
	}

	public long getLastmodify() {
		return lastmodify;
	}

	public String getLastupdate() {
		return lastupdate;
	}

	public String getStar() {
		return star;
	}

	public String getTitle() {
		return title;
	}

	public String getTotalviews() {
		return totalviews;
	}

	public String getWordcount() {
		return wordcount;
	}

	public String getWordtotal() {
		return wordtotal;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFinishflag(String finishflag) {
		this.finishflag = finishflag;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLastmodify(long lastmodify) {
		this.lastmodify = lastmodify;
	}

	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalviews(String totalviews) {
		this.totalviews = totalviews;
	}

	public void setWordcount(String wordcount) {
		this.wordcount = wordcount;
	}

	public void setWordtotal(String wordtotal) {
		this.wordtotal = wordtotal;
	}

	/**
	 * The write order here defines the parcel layout that the Parcel constructor reads back,
	 * starting with bookid and ending with wordtotal.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookid);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(description);
		dest.writeString(image);
		dest.writeString(finishflag);
		dest.writeString(categoryname);
		dest.writeString(star);
		dest.writeString(totalviews);
		dest.writeString(wordcount);
		dest.writeString(lastupdate);
		dest.writeString(wordtotal);
	}

	/**
	 * Parcelable needs a public static field with exactly this name, which the framework looks up
	 * to unparcel instances.
	 */
	public static final Parcelable.Creator<StoreBook> CREATOR = new Creator<StoreBook>() {

		@Override
		public StoreBook createFromParcel(Parcel source) {
			return new StoreBook(source);
		}

		@Override
		public StoreBook[] newArray(int size) {
			// Returns an array of the requested size filled with nulls, used when a parcel carries
			// an array of these books.
			return new StoreBook[size];
		}
	};
}
