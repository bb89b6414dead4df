package sybelix.plus.reader.view;

enum ScrollMode { // Current or target scrolling state
    NoScrolling(false),
    ManualScrolling(false),
    AnimatedScrollingForward(true),
    AnimatedScrollingBackward(true);

    final boolean animated;// true while the animation scrolls by itself
    /**
     * An animated mode blocks startManualScroll, scrollTo and moveManual.
     */
    ScrollMode(boolean animated){
        this.animated = animated;
    }
}
