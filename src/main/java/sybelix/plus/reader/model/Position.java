/*
 * A place in paginated text: the source, a slice of its characters and an offset into that slice.
 * Start and end tests ask the source about the slice bounds and then check the offset; with no
 * source or slice they report true for both.
 */
package sybelix.plus.reader.model;

public final class Position{
    public PaginatorBase source;
    public TextElement slice;
    public int offset;
    public Position(){}
    /**
     * Clamps to 0..text length, e.g. with length 10, 15 becomes 10 and -3 becomes 0; with no slice
     * or text it is always 0.
     */
    public final Position setOffset(int i){
        this.offset= Math.min(i,this.slice != null && this.slice.text != null ? this.slice.text.length : 0);
        this.offset= Math.max(this.offset,0);
        return this;
    }
    public final Position copyFrom(Position src){
        this.source= src.source; this.slice= src.slice;
        this.setOffset(src.offset);
        return this;
    }
    public final void clear(){
        this.source= null;
        this.slice= null;
        this.offset= 0;
    }
    public final boolean isAtStart(){
        return (this.slice == null || this.source==null)? true:
            ((this.source.isAtStart(this.slice.start)) && this.offset<=0);
    }
    public final boolean isAtEnd(){
        return (this.slice == null || this.source==null)? true:
           ((this.source.isAtEnd(this.slice.end)) && this.offset >= this.slice.length());
    }
    public final Position getNext(){
        return this.source ==null ? null : this.source.getNextPage(this.slice.end);
    }
    public final boolean isEmpty(){
        return this.slice == null || this.source==null;
    }
}
