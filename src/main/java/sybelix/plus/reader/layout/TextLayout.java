package sybelix.plus.reader.layout;

import android.text.TextPaint;

import sybelix.plus.reader.model.PageLayout;

public final class TextLayout {

    // Compute the number of characters for a line.
    public static int countFittingChars(
            final PageLayout layout, final char[] chars, final int index,final int count,
            final float wtotal, final int space, final TextPaint paint) { 

        int i=0;
        int len;

        if (chars == null) {// Empty paragraph
            len = 0;
        } else {
            len = paint.breakText(chars, index, count, wtotal, null);// Count characters that fit the target width.
            if(len <= 0){
                len = 0;
            }else if(space > 0){
                // Count again with the extra spacing added after each character.
                float[] widths= new float[len];
                paint.getTextWidths(chars, index, len, widths);
                float w=0;
                int fitted=0;
                for(;i<len;i++){
                    float next= w + widths[i];
                    if(next > wtotal){
                        break;
                    }
                    fitted++;
                    w= next + space;
                }
                // charWidths is set only on this path. It holds len widths, which can be more than
                // the fitted count.
                layout.charWidths=widths;
                return fitted;
            }
        }
        return len;
    }
}
