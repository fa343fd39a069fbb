package com.norvabex.sspsdk.internal;

public abstract class ImageSniffer {
    /** "GIF8" at the start. */
    public static boolean isGif(byte[] bytes, int length) {
        return length >= 4 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8';
    }

    /** A WebP ("RIFF....WEBPVP8X") whose extended header has the animation flag. */
    public static boolean isAnimated(byte[] bytes, int length) {
        return length >= 21 && bytes[0] == 'R' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == 'F'
                && bytes[8] == 'W' && bytes[9] == 'E' && bytes[10] == 'B' && bytes[11] == 'P'
                && bytes[12] == 'V' && bytes[13] == 'P' && bytes[14] == '8' && bytes[15] == 'X'
                && (bytes[20] & 0x02) != 0;
    }
}
