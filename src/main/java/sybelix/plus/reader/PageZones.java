/*
 * Splits a view into tap zones and maps a touch point to a zone code. layoutZones must run before
 * zoneAt can match anything; until then, or for a point outside every rectangle, zoneAt returns
 * the centre code 2.
 */
package sybelix.plus.reader;

public final class PageZones {
	private java.util.List<PageZone> zones = new java.util.ArrayList<PageZone>();
	
	public PageZones() {
	}
	
	// zone codes: 1 = left zone, 2 = centre zone, 3 = right zone
	public final void layoutZones(int width, int height) {
		zones.clear();
		PageZone zone = new PageZone();
		zone.bounds = new android.graphics.Rect(0, 0, width / 2, height / 4);
		zone.type = 1;
		zones.add(zone);
		zone = new PageZone();
		zone.bounds = new android.graphics.Rect(width / 2, 0, width, height / 4);
		zone.type = 3;
		zones.add(zone);
		zone = new PageZone();
		zone.bounds = new android.graphics.Rect(0, height / 4, width / 4, height / 4 * 3);
		zone.type = 1;
		zones.add(zone);
		zone = new PageZone();
		zone.bounds = new android.graphics.Rect(width / 4, height / 4, width / 4 * 3, height / 4 * 3);
		zone.type = 2;
		zones.add(zone);
		zone = new PageZone();
		zone.bounds = new android.graphics.Rect(width / 4 * 3, height / 4, width, height / 4 * 3);
		zone.type = 3;
		zones.add(zone);
		zone = new PageZone();
		zone.bounds = new android.graphics.Rect(0, height / 4 * 3, width / 2, height);
		zone.type = 1;
		zones.add(zone);
		zone = new PageZone();
		zone.bounds = new android.graphics.Rect(width / 2, height / 4 * 3, width, height);
		zone.type = 3;
		zones.add(zone);
	}
	
	public final int zoneAt(int x, int y) {
		int i;
		int count = zones.size();
		for (i = 0; i < count; i ++) {
			PageZone zone = zones.get(i);
			// Rect.contains excludes the right and bottom edges, so x equal to width or y equal to
			// height falls through to the default.
			if (zone.bounds.contains(x, y)) return zone.type;
		}
		return 2;
	}
}
