package com.drabelix.reader.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drabelix.reader.internal.json.entity.StoreBook;
import com.drabelix.reader.internal.reader.book.NativeBook;

/**
 * A book on the shelf, either from the store catalogue (sourceType 0) or from a local file
 * (sourceType 1). It is parcelable, but tag is not carried through the parcel.
 */
public class ShelfBook implements Parcelable
{
  /**
   * Android looks this field up by name, so it must stay public, static and called CREATOR.
   */
  public static final Parcelable.Creator<ShelfBook> CREATOR = new ShelfBookCreator();
  
	private String bookId;
	private String title;
	private String author;
	private String description;
	private String image;
	private String finishFlag;
	private String categoryName;
	private String star;
	private String totalViews;
	private String wordCount;
	private String lastUpdate;
	
	private String localPath;
	private String extra;
	
	private int readChapter;
	private int readPage;
	
	private int sourceType;
	private int status;
	/** The stored catalogue text; kept in memory only, neither parcelled nor read with the book. */
	private String catalog;
	
	// not written to the parcel
	private String tag;
	
	public ShelfBook()
	{

	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. A field added or moved in one
	 * place must be matched in the other, or every later field is read wrongly. tag is not read,
	 * so it comes back null.
	 */
	public ShelfBook(Parcel parcel)
	{
	  bookId         = parcel.readString();
    title          = parcel.readString();
    author         = parcel.readString();
    description    = parcel.readString();
    image          = parcel.readString();
    finishFlag     = parcel.readString();
    categoryName   = parcel.readString();
    star           = parcel.readString();
    totalViews     = parcel.readString();
    wordCount      = parcel.readString();
    lastUpdate     = parcel.readString();
    
    localPath      = parcel.readString();
    extra          = parcel.readString();
    
    readChapter    = parcel.readInt();
    readPage       = parcel.readInt();
    
    sourceType     = parcel.readInt();
    status         = parcel.readInt();
	}
	
	/**
	 * Copies only the catalogue fields. localPath and status keep their defaults (null and 0), and
	 * reading progress starts at chapter 0, page 0.
	 */
	private ShelfBook(StoreBook storeBook)
	{
	  bookId       = storeBook.getBookid();
    title        = storeBook.getTitle();
    author       = storeBook.getAuthor();
    description  = storeBook.getDescription();
    image        = storeBook.getImage();
    finishFlag   = storeBook.getFinishflag();
    categoryName = storeBook.getCategoryname();
    star         = storeBook.getStar();
    totalViews   = storeBook.getTotalviews();
    wordCount    = storeBook.getWordcount();
    lastUpdate   = storeBook.getLastupdate();
    
    extra = null;
    
    readChapter  = 0;
    readPage     = 0;
    
    // 0 marks a store book, as opposed to 1 for a local file.
    sourceType   = 0;
	}

	public static ShelfBook fromStoreBook(StoreBook storeBook)
	{
	  return new ShelfBook(storeBook);
	}
	
	/**
	 * Returns null for a null or empty path. Otherwise the key and title come from the path, and
	 * author, image and the other catalogue fields stay null.
	 */
	public static ShelfBook fromLocalPath(String filepath)
  {
	  ShelfBook shelfBook = null;
	  
	  if (!TextUtils.isEmpty(filepath))
	  {
	    String bookId = NativeBook.createKey(filepath);
	    String title  = NativeBook.createTitle(filepath);
	    
	    shelfBook = new ShelfBook();
	    
	    shelfBook.bookId = bookId;
	    shelfBook.title  = title;
	    
	    shelfBook.localPath = filepath;
	    
	    shelfBook.readChapter = 0;
	    shelfBook.readPage = 0;
	    
	    // 1 marks a local book, matching the getSourceType docs.
	    shelfBook.sourceType = 1;
	  }
	  
	  return shelfBook;
  }

	/**
	 * @return the bookId
	 */
	public final String getBookId()
	{
		return bookId;
	}

	/**
	 * @param bookId the bookId to set
	 */
	public final void setBookId(String bookId)
	{
		this.bookId = bookId;
	}

	/**
	 * @return the title
	 */
	public final String getTitle()
	{
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public final void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * @return the author
	 */
	public final String getAuthor()
	{
		return author;
	}

	/**
	 * @param author the author to set
	 */
	public final void setAuthor(String author)
	{
		this.author = author;
	}

	/**
	 * @return the description
	 */
	public final String getDescription()
	{
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public final void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * @return the image
	 */
	public final String getImage()
	{
		return image;
	}

	/**
	 * @param image the image to set
	 */
	public final void setImage(String image)
	{
		this.image = image;
	}

	/**
	 * @return the finishFlag
	 */
	public final String getFinishFlag()
	{
		return finishFlag;
	}

	/**
	 * @param finishFlag the finishFlag to set
	 */
	public final void setFinishFlag(String finishFlag)
	{
		this.finishFlag = finishFlag;
	}

	/**
	 * @return the categoryName
	 */
	public final String getCategoryName()
	{
		return categoryName;
	}

	/**
	 * @param categoryName the categoryName to set
	 */
	public final void setCategoryName(String categoryName)
	{
		this.categoryName = categoryName;
	}

	/**
	 * @return the star
	 */
	public final String getStar()
	{
		return star;
	}

	/**
	 * @param star the star to set
	 */
	public final void setStar(String star)
	{
		this.star = star;
	}

	/**
	 * @return the totalViews
	 */
	public final String getTotalViews()
	{
		return totalViews;
	}

	/**
	 * @param totalViews the totalViews to set
	 */
	public final void setTotalViews(String totalViews)
	{
		this.totalViews = totalViews;
	}

	/**
	 * @return the wordCount
	 */
	public final String getWordCount()
	{
		return wordCount;
	}

	/**
	 * @param wordCount the wordCount to set
	 */
	public final void setWordCount(String wordCount)
	{
		this.wordCount = wordCount;
	}

	/**
	 * @return the lastUpdate
	 */
	public final String getLastUpdate()
	{
		return lastUpdate;
	}

	/**
	 * @param lastUpdate the lastUpdate to set
	 */
	public final void setLastUpdate(String lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}

	/**
	 * @return the localPath
	 */
	public final String getLocalPath()
	{
		return localPath;
	}

	/**
	 * @param localPath the localPath to set
	 */
	public final void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	/**
	 * @return the extra
	 */
	public final String getExtra()
	{
		return extra;
	}

	/**
	 * @param extra the extra to set
	 */
	public final void setExtra(String extra)
	{
		this.extra = extra;
	}

	public final String getTag()
  {
    return tag;
  }

  public final void setTag(String tag)
  {
    this.tag = tag;
  }
  
  /**
   * @return the readChapter
   */
  public final int getReadChapter()
  {
    return readChapter;
  }

  /**
   * @param readChapter the readChapter to set
   */
  public final void setReadChapter(int readChapter)
  {
    this.readChapter = readChapter;
  }

  /**
   * @return the readPage
   */
  public final int getReadPage()
  {
    return readPage;
  }

  /**
   * @param readPage the readPage to set
   */
  public final void setReadPage(int readPage)
  {
    this.readPage = readPage;
  }

  /**
   * <ul>
   * <li>1 - local</li>
   * </ul>
   * @return the sourceType
   */
  public final int getSourceType()
  {
    return sourceType;
  }

  /**
   * @param sourceType the sourceType to set
   */
  public final void setSourceType(int sourceType)
  {
    this.sourceType = sourceType;
  }

  /**
   * @return the status
   */
  public final int getStatus()
  {
    return status;
  }

  /**
   * @param status the status to set
   */
  public final void setStatus(int status)
  {
    this.status = status;
  }

  public final String getCatalog()
  {
    return catalog;
  }

  public final void setCatalog(String catalog)
  {
    this.catalog = catalog;
  }
  
  /**
   * Copies only the catalogue fields. localPath, extra, progress, sourceType, status and tag are
   * dropped, so converting back through fromStoreBook resets progress to 0.
   */
  public final StoreBook toStoreBook()
  {
    StoreBook storeBook = new StoreBook();
    
    storeBook.setBookid(bookId);
    storeBook.setTitle(title);
    storeBook.setAuthor(author);
    storeBook.setDescription(description);
    storeBook.setImage(image);
    storeBook.setFinishflag(finishFlag);
    storeBook.setCategoryname(categoryName);
    storeBook.setStar(star);
    storeBook.setTotalviews(totalViews);
    storeBook.setWordcount(wordCount);
    storeBook.setLastupdate(lastUpdate);
    
    return storeBook;
  }

  /**
   * Only strings and ints are written, so no special contents are reported.
   */
  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * The write order must match the Parcel constructor field for field. tag is deliberately not
   * written.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(bookId);
    dest.writeString(title);
    dest.writeString(author);
    dest.writeString(description);
    dest.writeString(image);
    dest.writeString(finishFlag);
    dest.writeString(categoryName);
    dest.writeString(star);
    dest.writeString(totalViews);
    dest.writeString(wordCount);
    dest.writeString(lastUpdate);
    
    dest.writeString(localPath);
    dest.writeString(extra);
    
    dest.writeInt(readChapter);
    dest.writeInt(readPage);
    
    dest.writeInt(sourceType);
    dest.writeInt(status);
  }
}
