/*
 * Marker interface with no methods; TouchTarget holds one as listener.
 */
package sybelix.plus.reader.touch;

public interface TouchListener {
}
