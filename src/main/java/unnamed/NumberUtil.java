/*
 * Static helpers for big-endian int and byte conversion, random ranges, maxima, rectangle overlap,
 * zero padding and character checks.
 */
package unnamed;

import java.util.Random;

public class NumberUtil {
    

    
    private static final Random RANDOM = new Random();

    private NumberUtil() {}
    
    /**
     * Reads four bytes as a big-endian int, masking each with 0xFF to stop sign extension; the
     * bytes 00 00 01 02 give 258. Needs pOffset+3 inside the array.
     */
    public static int readInt(byte[] pBuffer, int pOffset) {
        return ((pBuffer[pOffset++] & 0xFF) << 24) + 
            ((pBuffer[pOffset++] & 0xFF) << 16) + 
            ((pBuffer[pOffset++] & 0xFF) << 8) + 
            (pBuffer[pOffset++] & 0xFF );
    }
    public static byte[] toBytes(int value) {



        final byte[] output = new byte[4];
        output[0] = (byte) ((value >> 24)&0xFF);
        output[1] = (byte) ((value >> 16)&0xFF);
        output[2] = (byte) ((value >> 8)&0xFF);
        output[3] = (byte) ((value >> 0)&0xFF);
        return output;
    }

    /**
     * Multiplies x in a loop y times; a y of zero or below returns 1, and results that overflow
     * wrap around without warning.
     */
    public static long power(int x, int y) {
        long n = 1;

        for (int i = 0; i < y; i++) {
            n = n * x;
        }
        return n;
    }

    /**
     * With from 3 and to 7, nextInt()%4 lies in -3..3, abs gives 0..3, so the result is 3..6;
     * equal bounds divide by zero.
     */
    public static int randomRange(int from, int to) {
        return Math.abs(RANDOM.nextInt() % (to - from)) + from;
    }
    
    public static int maxOf(int [] x) {
        // Returns -1 for null or empty input, which matches a real maximum of -1.
        if (x == null || x.length == 0) return -1;
        int target  = x[0];
        for (int i = 0; i< x.length ; i++) {
            target = Math.max(x[i], target);
        }
        return target;
    }
    public static boolean isInsideGameBox(int minX, int width, 
                                          int minY, int height) {
        int [] box = new int [] {
            GameData.getInstance().mapX,
            GameData.getInstance().mapY,
            GameData.getInstance().mapWidth,
            GameData.getInstance().mapHeight
        };
        return isInsideRect( box, minX, width, minY, height, 0);
    }
    
    /**
     * Grows the target box by half of width and height plus offset on every side, then tests the
     * point (minX, minY) against it.
     */
    public static boolean isInsideRect( int[] target, int minX, int width, 
                                        int minY, int height, int offset) {
        int tx, ty , tw, th;
        tx = target[0];
        ty = target[1];
        tw = target[2];
        th = target[3];
        return  (minX >= tx - width / 2 - offset) 
                &&
                (minX <= tx + tw + width / 2 + offset)
                &&
                (minY >= ty - height / 2 - offset)
                &&
                (minY <= ty + th + height / 2 + offset);
    }
    
     
     
    
  
    public static String padLeft(int value, int length) {
        String str = String.valueOf(value);
        while (str.length() < length) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Returns true on the first character outside ASCII digits and letters; null and empty strings
     * give false.
     */
    public static boolean hasSpecialChar(String str) {
        if (
                str != null) {
            for (char c : str.toCharArray()) {
                if (! ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))) {
                    return true;
                }
            }
        }
        return false;
    }
}
