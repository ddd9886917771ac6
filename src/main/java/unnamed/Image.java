package unnamed;

/**
 * A paletted image (kind 7): one palette index a byte, in rows of width pixels. A sprite made by
 * Sprites is an Image that also holds its frames and their sequence.
 */
public final class Image extends HeapObject {
    byte[] pixels;
    int width;
    Image[] frames;
    int[] sequence;

    public Image(byte[] pixels, byte width) {
        super((byte) 7);
        this.pixels = pixels;
        // & 0xFF undoes the sign: (byte) 200 is -56 and comes back as 200.
        this.width = width & 0xFF;
    }

    /** The number of pixels. */
    public int getSize() {
        return pixels.length;
    }

    int getHeight() {
        return pixels.length / width;
    }

    /** The pixels as RGB bytes, three a pixel, through Display2's current palette. */
    public byte[] convertPixels() {
        int[] palette = Game.display.palette;
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            // & 0xFF gives indices 0..255, and the palette needs an entry for each one used.
            // 0xFF8040 gives the bytes FF, 80, 40.
            int color = palette[pixels[i] & 0xFF];
            rgb[3 * i] = (byte) (color >> 16);
            rgb[3 * i + 1] = (byte) (color >> 8);
            rgb[3 * i + 2] = (byte) color;
        }
        return rgb;
    }
}
