package sybelix.plus.reader.model;

// Builds page positions from UTF-8 encoded paragraph bytes.
final class Utf8Cursor extends LineFinder { 
    final PaginatorBase source;

    public Utf8Cursor(PaginatorBase src){
        super(src);
        this.source= src;
    }
    @Override
    public final Position buildPage(byte[] buf,int startPos,int count,int bytesIndex){
        Position p=null;
        String str;
        try {
            // step back from a continuation byte to the lead byte of its sequence
            if((buf[bytesIndex] & 0x80) == 0x80){
                while( 0<bytesIndex && (0xC0 != (buf[bytesIndex] & 0xC0)) )bytesIndex--;
            }
            // Converts the byte index to a char index by decoding the bytes before it. For bytes
            // 61 C3 A9 62 and bytesIndex 2 (on A9), the walk lands on 1 and charIndex is 1. At
            // bytesIndex 3, charIndex is 2.
            int charIndex= bytesIndex>0? new String(buf,0,bytesIndex,"UTF-8").length() : bytesIndex;
            str= new String(buf,"UTF-8");
            char[] chars= this.source.indentParagraph(str).toCharArray();
            // indentParagraph made each leading pair of spaces one char, so the index drops by one
            // for each pair before it.
            charIndex -= Math.min(str.length() - chars.length, (charIndex + 1) / 2);
            if(chars!=null){
                TextElement slice= new TextElement(chars,startPos,count);
                p= new Position();
                // Clamped to the last char, or 0 when there are no chars.
                int offset= Math.max(Math.min(charIndex,chars.length-1),0);
                p.source= this.source;
                p.slice= slice;
                p.setOffset(offset);
            }
        }catch(Exception ignore){}
        return p;
    }
    @Override
    public final byte[] getLf(){
        return new byte[]{0xA};
    }
    @Override
    public final byte[] getCrlf(){
        return new byte[]{0xD,0xA};
    }

    @Override
    public final byte[] getBom(){
        return new byte[]{(byte) 0xEF,(byte)0xBB,(byte)0xBF};
    }
}
