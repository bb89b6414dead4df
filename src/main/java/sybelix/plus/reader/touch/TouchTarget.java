/*
 * A node in a tree of rectangular touch regions, each placed relative to its parent. On a press it
 * picks the first child whose rectangle, moved to its absolute position, holds the point, and then
 * passes that press and every later event of the gesture to that child. A move of at least slop
 * pixels on either axis clears the pressed flag.
 */
package sybelix.plus.reader.touch;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public final class TouchTarget {
    protected int x,y,w,h,dx,dy;

    protected boolean enabled;
    protected TouchTarget parent;

    //touch info
    protected boolean pressed;
    protected TouchTarget pressedChild;
    protected TouchListener listener;
    protected Rect bounds= new Rect();
    protected Rect hitRect= new Rect();
    protected int slop= 10;
    protected List<TouchTarget> children= new ArrayList<TouchTarget>();
    private int childCount(){
        return this.children.size();
    }

    /**
     * Sums x up the parent chain, e.g. x 5 under a parent at 20 under a root at 0 gives 25.
     */
    private int absoluteLeft(){
        return this.parent != null ? this.x + this.parent.absoluteLeft() : this.x;
    }
    private int absoluteTop(){
        return this.parent != null ? this.y + this.parent.absoluteTop() : this.y;
    }

    public final void deactivate(){
        this.enabled= false;
    }

    /**
     * Drops every child, so the targets of an earlier draw no longer take touches.
     */
    public final void clear(){
        this.children.clear();
        this.pressedChild= null;
    }

    public final boolean isEmpty(){
        return this.children.isEmpty();
    }



    /**
     * Returns true only for a press inside bounds; up and move always return false, and the
     * child's result is ignored.
     */
    public final boolean handleTouch(MotionEvent event){
        boolean inside=false;
        int x=(int)event.getX();
        int y=(int)event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                this.pressed= true;
            	this.dx= x;
                this.dy= y;
                this.pressedChild=null;
                if(this.childCount() > 0){
                    for(int index=0;index < this.childCount();index++){
                        TouchTarget child=null;
                        if(index<this.children.size())
                            child=this.children.get(index);
                        this.hitRect.set(0,0,child.w,child.h);//(left,top,right,bottom)
                        this.hitRect.offset(child.absoluteLeft(),child.absoluteTop());
                        if(this.hitRect.contains(x,y)){
                            this.pressedChild= child;
                            // Stops at the first hit, so an earlier child wins where children
                            // overlap.
                            break;
                        }
                    }
                }
                inside= this.bounds.contains(x,y);
                break;
            case MotionEvent.ACTION_UP:
            	if(this.pressed && ( this.pressedChild ==null || this.pressedChild.listener==null) && this.listener != null ){
                }
                break;
            case MotionEvent.ACTION_MOVE:
            	// E.g. press at (100,100), move to (105,112): y moved 12, at least 10, so pressed
            	// clears and the reference point moves.
            	if(this.pressed && ( Math.abs(x- this.dx)>=this.slop || Math.abs(y- this.dy)>=this.slop)){
                    this.pressed= false;
                    this.dx=x;
                    this.dy=y;
                }
                break;
        }
        if(this.pressedChild != null){
            this.pressedChild.handleTouch(event);
        }
        return inside;
    }
    public final boolean isEnabled(){
        return this.enabled;
    }
}
