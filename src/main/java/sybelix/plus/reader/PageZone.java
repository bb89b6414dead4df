/*
 * One tap rectangle paired with the zone code it reports.
 */
package sybelix.plus.reader;

import android.graphics.Rect;

final class PageZone {
	public Rect bounds;
	public int type;
}
