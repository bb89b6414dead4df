/*
 * Groups three enums used for page turning: a reading direction that records whether it runs
 * horizontally, a previous/current/next slot whose neighbour getters step one place and return
 * null past either end, and the kinds of turn animation.
 */
package sybelix.plus.reader;

public final class Page {
	public static enum Direction {
		leftToRight(true),
		rightToLeft(true),
		up(false),
		down(false);
		
		private Direction(boolean isHorizontal) {
            this.IsHorizontal = isHorizontal;
        }
        public final boolean IsHorizontal;
	}
	
	public static enum PageIndex {
		previous, current, next;
		
		public final PageIndex getPrevious() {
			switch (this) {
				case current: return previous;
				case next: return current;
				default: return null;
			}
		}
		public final PageIndex getNext() {
			switch (this) {
				case previous: return current;
				case current: return next;
				default: return null;
			}
		}
	}
	
	public static enum Animation {
		none, curl, slide, slideOldStyle, shift, shutter
	}
}
