package sybelix.plus.reader;

/**
 * Maps a touch point to a zone code. Call layoutZones before zoneAt; until then zoneAt always
 * returns 2.
 */
public final class PageZones {
	private java.util.List<PageZone> zones = new java.util.ArrayList<PageZone>();
	
	public PageZones() {
	}
	
	// zone codes: 1 = left zone, 2 = centre zone, 3 = right zone
	public final void layoutZones(int width, int height) {
		zones.clear();
		PageZone l = new PageZone();
		l.bounds = new android.graphics.Rect(0, 0, width / 2, height / 4);
		l.type = 1;
		zones.add(l);
		l = new PageZone();
		l.bounds = new android.graphics.Rect(width / 2, 0, width, height / 4);
		l.type = 3;
		zones.add(l);
		l = new PageZone();
		l.bounds = new android.graphics.Rect(0, height / 4, width / 4, height / 4 * 3);
		l.type = 1;
		zones.add(l);
		l = new PageZone();
		l.bounds = new android.graphics.Rect(width / 4, height / 4, width / 4 * 3, height / 4 * 3);
		l.type = 2;
		zones.add(l);
		l = new PageZone();
		l.bounds = new android.graphics.Rect(width / 4 * 3, height / 4, width, height / 4 * 3);
		l.type = 3;
		zones.add(l);
		l = new PageZone();
		l.bounds = new android.graphics.Rect(0, height / 4 * 3, width / 2, height);
		l.type = 1;
		zones.add(l);
		l = new PageZone();
		l.bounds = new android.graphics.Rect(width / 2, height / 4 * 3, width, height);
		l.type = 3;
		zones.add(l);
	}
	
	public final int zoneAt(int x, int y) {
		int i;
		int z = zones.size();
		for (i = 0; i < z; i ++) {
			PageZone l = zones.get(i);
			if (l.bounds.contains(x, y)) return l.type;
		}
		// Points on the right or bottom edge fall outside every Rect, because contains excludes
		// those edges, and so count as centre.
		return 2;
	}
}
