/*
 * setSource always resets first, so positions and lines from an earlier source never survive a
 * source change, while reset leaves touchRoot in place. applyForward and applyBackward copy a
 * position only when it has both a source and a slice; otherwise neither the position nor state
 * changes. The copy reclamps the offset to the copied slice.
 */
package sybelix.plus.reader.model;

import java.util.ArrayList;
import java.util.List;

import sybelix.plus.reader.touch.TouchTarget;
import sybelix.plus.reader.view.PageDecoration;

//Pagination state: source, current and next positions and laid-out lines.
public final class PageState { 
    public int state= 1;
    public PaginatorBase source;
    public Position current= new Position();
    public Position next= new Position();
    public List<PageLayout> lines= new ArrayList<PageLayout>();
    public TouchTarget touchRoot= new TouchTarget();
    public PageDecoration view= null;
    public final void reset(){
        this.state= 1;
        this.source= null;
        this.current.clear();
        this.next.clear();
        this.lines.clear();
        this.view= null;
    }
    public final void setSource(PaginatorBase source){
        this.reset();
        this.source= source;
    }
    public final void applyForward(Position current){
        if(current != null && current.isEmpty() == false){
            this.state= 3;
            this.current.copyFrom(current);
        }
    }
    public final void applyBackward(Position next){
        if(next != null && next.isEmpty() == false){
            this.state= 4;
            this.next.copyFrom(next);
        }
    }
}
