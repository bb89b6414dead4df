package sybelix.plus.reader.view;

/**
 * Told by TextPageView when the shutter has turned to the last page and auto reading stops.
 */
public interface PageCallback {
	void onFinished();
}
