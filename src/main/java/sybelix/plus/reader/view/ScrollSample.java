/*
 * One drawn frame: touch point, start time in milliseconds and frame length as int.
 */
package sybelix.plus.reader.view;

final class ScrollSample {
    final int startX, startY;
    final long startTime;
    final int duration;

    ScrollSample(int x, int y, long millis, long now) {
        startX = x;
        startY = y;
        startTime = millis;
        duration = (int)(now - millis);
    }
}
