/*
 * Base for page-turn animations: it keeps the touch start and current points, the scroll mode and
 * a signed offset that the subclass uses as its step, and leaves drawing, stepping, targeting and
 * hit-testing to subclasses. configure must come before scrollTo or releaseScroll, which switch on
 * the direction. A host then calls advance and drawFrame each frame until the mode returns to
 * NoScrolling.
 */
package sybelix.plus.reader.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.FloatMath;

import java.util.LinkedList;
import java.util.List;

import sybelix.plus.reader.Page;

public abstract class PageAnimation {
	protected int startX,startY,currentX,currentY;
    protected Page.Direction direction;

    protected boolean locked;

    //updated for scrolling and access by subclasses
    protected float scrollOffset;

    // view size
    protected int viewWidth,viewHeight;

    protected ScrollMode scrollState= ScrollMode.NoScrolling;// Operation or target scrolling state


    /**
     * drawFrame keeps at most three samples; releaseScroll reads them for the release speed and
     * then clears them.
     */
    private final List<ScrollSample> samples= new LinkedList<ScrollSample>(); //recent frames, used for the release speed
    private final PageBitmaps bitmaps;

    protected PageAnimation(PageBitmaps bitmaps) {
        this.bitmaps = bitmaps;
    }

    final ScrollMode getScrollState() {
        return scrollState;
    }

    /**
     * Ignored while an animation runs by itself, so a drag cannot restart it midway.
     */
    final void startManualScroll(int x,int y){
        if(scrollState.animated == false){
            this.scrollState = ScrollMode.ManualScrolling;
            currentX = (startX = x);
            currentY = (startY = y);
        }
    }

    /**
     * The sample's time covers only drawContent and is recorded at the current touch point.
     */
    final void drawFrame(Canvas canvas){
        final long millis = System.currentTimeMillis();
        drawContent(canvas);
        this.samples.add(new ScrollSample(currentX,currentY,millis,System.currentTimeMillis()));
        if(this.samples.size() > 3){
        	this.samples.remove(0);
        }
    }

    protected abstract void drawContent(Canvas canvas);


    final void configure(Page.Direction dir,int viewWidth, int viewHeight) {
        this.direction = dir;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Always scrolls forward at 15; e.g. leftToRight or down with next gives +15 and previous -15,
     * and rightToLeft or up flips both signs. Ignored while already animated.
     */
    public final void scrollTo(Page.PageIndex page,final Integer x,final Integer y){
        if(scrollState.animated == false){
            reset();
            scrollState = ScrollMode.AnimatedScrollingForward;

            switch (this.direction) {
                case leftToRight:
                case down:
                    this.scrollOffset = page == Page.PageIndex.next ? 15 : -15;
                    break;
                case rightToLeft:
                case up:
                    this.scrollOffset = page == Page.PageIndex.next ? -15 : 15;
                    break;
            }

            setTarget(x,y);
            beginScroll();
        }
    }

    abstract void advance();// steps the animation before a frame is drawn

    protected abstract void setTarget(Integer x, Integer y);

    /**
     * Also drops the samples, so a new drag's speed starts from fresh frames.
     */
    final void reset(){// clear animation
        this.scrollState= ScrollMode.NoScrolling;
        this.scrollOffset = 0;
        this.samples.clear();
    }

    final void moveManual(int x,int y){// update values
        if(this.scrollState== ScrollMode.ManualScrolling){
            this.currentX=x;
            this.currentY=y;
        }
    }


    protected abstract void beginScroll();
    
    final void releaseScroll(int x,int y){
        if(scrollState == ScrollMode.ManualScrolling && this.pageAt(x,y) != Page.PageIndex.current ){
            // Forward only if the drag along the main axis exceeds 30 pixels; shorter drags
            // animate back.
            boolean forward= Math.abs(this.direction.IsHorizontal? x - startX : y - startY) > 30;
            scrollState= forward? ScrollMode.AnimatedScrollingForward : ScrollMode.AnimatedScrollingBackward;

            float speed=15;
            // Sums distance per millisecond over adjacent samples, averages it and multiplies by
            // the mean frame time, clamped to 15..100; e.g. pairs each 24 px and 12 ms apart with
            // a mean frame of 12 ms give 2 times 12 = 24. A mean frame time of 0 gives 0, so 15
            // applies.
            if(this.samples.size() > 1){
                int duration=0;//ms
                for(ScrollSample sample: this.samples)
                    duration += sample.duration;
                duration= duration/this.samples.size();
                long millis= System.currentTimeMillis();
                this.samples.add(new ScrollSample(x,y,millis,millis + duration));
                float distance=0;
                for(int i=1;i<this.samples.size();i++){
                    ScrollSample sample1=this.samples.get(i-1);ScrollSample sample2=this.samples.get(i);
                    float dx = sample1.startX - sample2.startX;
                    float dy = sample1.startY - sample2.startY;
                    distance += FloatMath.sqrt(dx * dx + dy * dy) / Math.max(1, sample2.startTime - sample1.startTime);
                }
                speed= Math.min(100,Math.max(15,(distance / (this.samples.size() - 1)) * duration));
            }
            this.samples.clear();

            // Releasing over the previous page reverses the sign, so a forward turn toward
            // previous moves the same way scrollTo does for previous.
            if(this.targetPage() == Page.PageIndex.previous){
                forward= !forward;
            }

            switch(this.direction){
                case leftToRight:
                case down:
                    this.scrollOffset = forward? speed : -speed;
                    break;
                case rightToLeft:
                case up:
                    this.scrollOffset = forward? -speed : speed;
                    break;
            }
            beginScroll();
        }
    }

	public abstract Page.PageIndex pageAt(int x,int y);

    final boolean isScrolling(){
        return this.scrollState != ScrollMode.NoScrolling;
    }

    /**
     * Signed drag length along the direction's main axis.
     */
    protected int scrollDistance(){
        return direction.IsHorizontal ? this.currentX - this.startX : this.currentY - this.startY;
    }

    public final void lock(){
        locked=true;
    }
    public final void unlock(){
        locked=false;
    }
    public final boolean isLocked(){
        return locked;
    }

    final Page.PageIndex targetPage(){
        return this.pageAt(this.currentX,this.currentY);
    }
    
    protected final Bitmap currentBitmap(){
        return this.bitmaps.get(Page.PageIndex.current);
    }
    protected final Bitmap targetBitmap(){
        return this.bitmaps.get(targetPage());
    }
    /**
     * Falls back to white when no bitmaps holder was given.
     */
    public final int backgroundColor(){
        return this.bitmaps != null ? this.bitmaps.reader.renderer.paint.getColor() : Color.WHITE;
    }
}
