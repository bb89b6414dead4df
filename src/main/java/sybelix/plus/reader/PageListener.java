/*
 * Callback that receives the number of a newly selected page.
 */
package sybelix.plus.reader;

public interface PageListener {
	void onPageSelected(int pageNumber);
}
