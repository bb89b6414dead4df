/*
 * Android view that paints the current page bitmap and drives page-turn animations from taps,
 * drags and calls. bind must run before sizing or drawing, as both use the reader's zones and
 * bitmaps; the controller is fetched from the reader on every draw, and touches are ignored until
 * it is set. Each draw advances the animation one step and reposts itself while it runs by itself;
 * when it stops, the bitmaps and controller are turned. While shutter mode is on, the shutter
 * restarts after each page until no next page is left, then the callback fires and the reader is
 * enabled again.
 */
package sybelix.plus.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import sybelix.plus.reader.Page;
import sybelix.plus.reader.PageListener;
import sybelix.plus.reader.PageReader;

public class TextPageView extends View implements PageHost {

    private PageReader binding;
    private PageCallback callback;
    private PageController controller;
    private PageBitmaps bitmaps;
    private final Paint paint= new Paint();
    private List<PageListener> listeners= new ArrayList<PageListener>();

    //animation state
    private boolean animating;
    private PageAnimation animation;
    private Page.Animation animationType;

    //touch state
    private boolean touchDown,handledTouch;
    private int downX,downY;

    public TextPageView(Context context) {
        super(context);
        this.initView();
    }
    public TextPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    /**
     * Keeps the existing instance while the type stays the same, so its scroll state survives; a
     * new type builds a fresh one, so switching between slide and shutter discards the old one's
     * state.
     */
    private PageAnimation animationFor(Page.Animation type){// change animation type.
        // initialize or reset animation type if different.
        if( this.animation == null || this.animationType != type ){
            this.animationType = type;
            //set animation to use for this render and touch operation.
            switch(type){
                case none:
                    this.animation = new NoAnimation(this.bitmaps);
                    break;
                case curl:
                    this.animation = new CurlAnimation(this.bitmaps);
                    break;
                case shift:
                    this.animation = new ShiftAnimation(this.bitmaps);
                    break;
                case slide:
                    this.animation = new SlideAnimation(this.bitmaps);
                    break;
                case shutter:
                    this.animation = new ShutterAnimation(this.bitmaps);
                    break;
            }
        }
        return this.animation;
	}

    /**
     * Draws at the view's top-left without scaling.
     */
    private void drawPage(Canvas canvas) {//display bitmap (current)
        canvas.drawBitmap(this.bitmaps.get(Page.PageIndex.current),0,0,this.paint);//left top
    }

    /**
     * Turns only toward an existing page other than current; anything else resets the animation
     * and repaints. Repainting is posted only if scrollTo actually started an animated turn.
     */
    private void startPageTurn(Page.PageIndex page,int x,int y,Page.Direction direction){
        PageAnimation anim= this.currentAnimation();
        if( page != Page.PageIndex.current && this.controller.hasPage(page)){
            anim.configure(direction,this.getWidth(),this.getHeight());
            anim.scrollTo(page, x, y);

            if(anim.getScrollState().animated){
                this.postInvalidate();
            }
        }else{
            anim.reset();
            this.postInvalidate();
        }
    }

    private void initView(){
        this.setFocusableInTouchMode(true);
        this.setDrawingCacheEnabled(false);//Disable default bit map cache
    }

	/**
	 * Shutter while shutter mode is on, slide otherwise; each switch recreates the animation
	 * through animationFor.
	 */
	private PageAnimation currentAnimation(){
        return this.animating ? this.animationFor(Page.Animation.shutter) : this.animationFor(Page.Animation.slide);
    }

	@Override
	public final void resetPage() {// update bitmap after change operation
		this.bitmaps.clear();
		this.postInvalidate();
	}
    /**
     * Only has effect while shutter mode runs the shutter animation.
     */
    public final void setAnimationOffset(int offset){
        if(this.animating){
            PageAnimation anim= this.currentAnimation();
            if(anim instanceof ShutterAnimation){
                ((ShutterAnimation)anim).setOffset(offset);
                this.postInvalidate();
            }
        }
    }
    /**
     * Adding the same listener twice keeps one entry.
     */
    public final void addListener(PageListener listener){
        if( this.listeners.contains(listener) == false ){
            this.listeners.add(listener);
        }
    }
	@Override
	public final void bind(PageReader reader) {
		this.binding = reader;
		this.bitmaps = this.binding.drawer;
	}
    /**
     * Turns started from code use (0,0), which is passed to the animation as its target.
     */
    public final void turnPage(boolean next){
        if(next){
            this.startPageTurn(Page.PageIndex.next,0,0,this.binding.direction);
        }else{
            this.startPageTurn(Page.PageIndex.previous,0,0,this.binding.direction);
        }
    }
    /**
     * Starts only if there is a next page, returning false otherwise with nothing changed. The
     * slide animation is reset first, and the reader is disabled so taps and drags cannot turn
     * pages during the shutter.
     */
    public final boolean startShutter(int offset,PageCallback callback){
        boolean started=false;
        if(this.controller.hasPage(Page.PageIndex.next)){
            this.callback=callback;
            this.currentAnimation().reset();
            PageAnimation anim= this.animationFor(Page.Animation.shutter);
            if(anim instanceof ShutterAnimation){
                this.binding.setEnabled(false);
                this.animating = true;
                anim.configure( this.binding.direction, this.getWidth(), this.getHeight() );
                ((ShutterAnimation)anim).start(this.getHeight(),offset);
                this.postInvalidate();
                started=true;
            }
        }
        return started;
    }
    /**
     * A locked animation is drawn as it is without advancing or reposting, so the shutter holds
     * its current frame.
     */
    public final void finishAnimation(){
        if(this.animating){
            PageAnimation anim= this.currentAnimation();
            if (anim instanceof ShutterAnimation){
                anim.lock();
                this.postInvalidate();
            }
        }
    }

    public final void removeListener(PageListener listener){
        this.listeners.remove(listener);
    }

    /**
     * Ends shutter mode, drops the callback and re-enables the reader.
     */
    public final void cancelPageTurn(){
        this.currentAnimation().reset();
        this.animating= false;
        this.callback= null;
        this.binding.setEnabled(true);
        this.postInvalidate();
    }

    /**
     * Unlike cancelPageTurn, leaves the callback and the reader's enabled flag as they are.
     */
    public final void stopScroll(){
        this.currentAnimation().reset();
        this.animating= false;
        this.postInvalidate();
    }

	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Refreshed on every draw; while null nothing is painted and touches are not handled.
        this.controller = this.binding.getView();
        if(this.controller != null){
            if(this.currentAnimation().isScrolling()){
            	PageAnimation anim= this.currentAnimation();
            	if (anim.isLocked()){
                    anim.drawFrame(canvas);
                }else{
                    // Read before advance, because once the step ends the scroll the mode is
                    // NoScrolling and this is the only record of how it ended.
                    ScrollMode state= anim.getScrollState();
                    anim.advance();
                    if (anim.isScrolling()){
                        anim.drawFrame(canvas);
                        // Only self-running modes repost; a manual drag repaints through its move
                        // events.
                        if(anim.getScrollState().animated){
                            this.postInvalidate();
                        }
            		}else{
            			switch(state){
                            // A finished forward turn shifts the bitmaps toward the target page
                            // and moves the controller there.
                            case AnimatedScrollingForward://page turn finished
                            	Page.PageIndex index= anim.targetPage();
                                if(this.bitmaps!=null){
                                    this.bitmaps.turnPage(index == Page.PageIndex.next);
                                }
                                if(this.controller != null){
                                    this.controller.turnPage(index);
                                }
                                break;
                            // The controller is told to stay on the current page.
                            case AnimatedScrollingBackward://page turn cancelled
                            	if (this.controller != null){
                                    this.controller.turnPage(Page.PageIndex.current);
                                }
                                break;
                        }
                        //the shutter animation goes on while there is a next page
                        if(this.animating){
                            if (anim instanceof ShutterAnimation){
                                // Keeps the same offset for the next round and returns early, so
                                // the page is painted once.
                                if (this.controller.hasPage(Page.PageIndex.next)){
                                    int offset = ((ShutterAnimation)anim).getOffset();
                                    ((ShutterAnimation)anim).start(this.getHeight(),offset);
                                    this.drawPage(canvas);
                                    this.postInvalidate();
                                    return;
                                }else{
                                    // With no next page left, the callback runs before
                                    // cancelPageTurn clears it.
                                    if (this.callback != null){
                                        this.callback.onFinished();
                                    }
                                    this.cancelPageTurn();
                                }
                            }else{
                                if (this.callback != null){
                                    this.callback.onFinished();
                                }
                                this.cancelPageTurn();
                            }
                        }
                        this.drawPage(canvas);
            		}
            	}
            }else{
                this.drawPage(canvas);
            }
        }
	}

    /**
     * Resizes the tap zones and bitmaps to the new size and resets any animation in progress.
     */
    @Override
    protected void onSizeChanged (int w, int h, int ow, int oh){
        super.onSizeChanged(w, h, ow, oh);
        this.binding.zones.layoutZones(w, h);
        this.bitmaps.setSize(w, h);
        if(this.controller!=null && this.controller instanceof PageView){
            ((PageView) this.controller).invalidate();
        }
        this.currentAnimation().reset();
    }

    /**
     * Consumes every event once the controller is set and none before it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        boolean handled=false;
        if(this.controller !=null){
            int x=(int)event.getX();
            int y=(int)event.getY();
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    this.touchDown=true;
                    this.downX=x;this.downY=y;
                    this.handledTouch= false;
                    // If the controller takes the press, it also gets the rest of the gesture and
                    // the view's own tap and drag handling is skipped.
                    this.handledTouch= this.controller.onTouchEvent(event);

                    // Every press reports 4 to each listener, whether or not the controller took
                    // it.
                    if (this.listeners.size() > 0){
                        for(int i=0;i<this.listeners.size();i++)
                            this.listeners.get(i).onPageSelected(4);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.handledTouch){
                        if ( this.controller != null ){
                            this.controller.onTouchEvent(event);
                        }
                    }else{
                        // touchDown still set means the finger never moved past the slop, so this
                        // is a tap.
                        if(this.touchDown){//tap without move
                            boolean enabled=this.binding.isEnabled();
                            int zone= this.binding.zones.zoneAt(x, y);
                            // Zone taps turn pages only when the reader is enabled and that page
                            // exists; otherwise they fall through to the break below.
                            if(zone==1 && this.controller.hasPage(Page.PageIndex.previous) && enabled){
                                this.startPageTurn(Page.PageIndex.previous,x,y, this.binding.direction);
                                break;
                            }
                            if(zone == 3 && this.controller.hasPage(Page.PageIndex.next) && enabled){
                                this.startPageTurn(Page.PageIndex.next,x,y, this.binding.direction);
                                break;
                            }
                            // Zone 2 notifies listeners with 1 regardless of the enabled flag.
                            if (zone == 2 && this.listeners.size() > 0){
                                for(int i=0;i<this.listeners.size();i++)
                                    this.listeners.get(i).onPageSelected(1);
                            }
                            break;
                        }
                        // While disabled a drag ends without a release animation and the animation
                        // is left as it stands.
                        if(this.binding != null && !this.binding.isEnabled()){
                            break;
                        }
                        //release of a manual scroll
                        Page.PageIndex index= this.currentAnimation().pageAt(x,y);
                        // Releasing over an existing page other than current turns the drag into
                        // an animated turn.
                        if (this.controller.hasPage(index) && index != Page.PageIndex.current){
                            PageAnimation anim= this.currentAnimation();
                            if ( !this.controller.hasPage( anim.pageAt(x, y) ) ){
                                anim.reset();
                                this.postInvalidate();
                                break;
                            }
                            // Reconfigured first because the view may have been resized and
                            // releaseScroll switches on the direction.
                            anim.configure( this.binding.direction, this.getWidth(), this.getHeight() );
                            anim.releaseScroll(x,y);
                            this.postInvalidate();
                        }else if(this.currentAnimation().getScrollState() == ScrollMode.ManualScrolling){
                            // Released over the current page or a missing one: the drag is dropped.
                            this.currentAnimation().reset();
                            this.postInvalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if ( this.handledTouch ){
                        this.controller.onTouchEvent( event );
                    }else{
                        if(this.touchDown){//touch to move
                            // Slop comes from the system configuration, scaled for screen density.
                            int touchSlop= ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
                            boolean moved=( Math.abs(this.downX-x) > touchSlop || Math.abs(this.downY-y) > touchSlop );
                            if( moved ){
                                if( this.binding.isEnabled() ){
                                    PageAnimation anim= this.currentAnimation();
                                    anim.configure( this.binding.direction,this.getWidth(), this.getHeight() );
                                    // The drag starts from the press point, so its distance counts
                                    // from where the finger went down, not from where it crossed
                                    // the slop.
                                    anim.startManualScroll(this.downX,this.downY);
                                }
                                // Cleared even when disabled, so the later release is never taken
                                // as a tap.
                                this.touchDown=false;
                            }
                        }
                        if ( !this.touchDown && this.binding.isEnabled() ){
                            PageAnimation anim= this.currentAnimation();
                            // Moves toward a missing page are ignored, e.g. dragging toward
                            // previous when there is none leaves the animation where it was.
                            if(this.controller.hasPage(anim.pageAt(x,y))){
                                anim.moveManual( x, y );
                                this.postInvalidate();
                            }
                        }
                    }
                    break;
            }
            handled=true;
        }
        return handled;
    }
}
