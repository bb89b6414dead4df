/*
 * Immutable RGB colour with each channel kept in 0 to 255, compared and hashed by its three
 * channels.
 */
package sybelix.plus.reader.view;

public final class RgbColor {
    public final short red;
    public final short green;
    public final short blue;

    /**
     * Only the low eight bits of each argument are kept, so 256 becomes 0, 300 becomes 44 and -1
     * becomes 255.
     */
    public RgbColor(int r, int g, int b) {
        this.red = (short)(r & 255);
        this.green = (short)(g & 255);
        this.blue = (short)(b & 255);
    }

    @Override
    public final boolean equals(Object o) {
        boolean flag = true;
        if(o == this) {
            return flag;
        } else if(!(o instanceof RgbColor)) {
            return false;
        } else {
            RgbColor c = (RgbColor)o;
            if(c.red != this.red || c.green != this.green || c.blue != this.blue) {
                flag = false;
            }

            return flag;
        }
    }

    @Override
    public final int hashCode() {
        // Packs the channels into 24 bits; since each is under 256, distinct colours get distinct
        // hashes.
        return (this.red << 16) + (this.green << 8) + this.blue;
    }

    @Override
    public final String toString() {
        return "ZLColor(" + String.valueOf(this.red) + ", " + String.valueOf(this.green) + ", " + String.valueOf(this.blue) + ")";
    }
}
