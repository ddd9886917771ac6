package unnamed;

/**
 * The app's display (kind 6): surfaces of one size, of which surface 0 is the screen where
 * drawing goes, a palette, a colour index and a clip. The statics act on Game.display.
 */
public final class Display2 extends HeapObject {
    Image[] surfaces;
    int[] palette;
    int colorIndex;
    /** Drawing stops at this row. */
    int clipRows;

    public Display2(int surfaceCount, int width, int height) {
        super((byte) 6);
        surfaces = new Image[surfaceCount];
        for (int i = 0; i < surfaceCount; i++) {
            surfaces[i] = new Image(new byte[width * height], (byte) width);
            // The constructor's byte keeps only the low 8 bits; a surface may be wider.
            surfaces[i].width = width;
        }
        // The clip starts at the full height, so nothing is clipped at first.
        clipRows = height;
    }

    public static void setColorIndex(int index) {
        Game.display.colorIndex = index;
    }

    /** Uses the given array as the palette. */
    public static void setPalette(int[] colors) {
        // The array is shared, so later changes by the caller change the colours.
        Game.display.palette = colors;
    }

    /** Copies the given colours into a palette of the display's own. */
    public static void loadPalette(int[] colors) {
        int[] copy = new int[colors.length];
        System.arraycopy(colors, 0, copy, 0, colors.length);
        Game.display.palette = copy;
    }

    /** Drawing stops at the given row until Graphics.clearClip lifts the clip. */
    public static void setClip(int rows) {
        Game.display.clipRows = rows;
    }

    /** Fills a size-by-size block at x, y with the colour index. */
    public static void drawBlock(int x, int y, int size) {
        // A size of 0 or less draws nothing; plot drops any part outside the screen or the clip.
        for (int row = y; row < y + size; row++) {
            for (int col = x; col < x + size; col++) {
                // Only the low 8 bits of the colour index are kept.
                plot(col, row, (byte) Game.display.colorIndex);
            }
        }
    }

    /** The surface at that index, or null for none. */
    public static Image getSurface(int index) {
        Image[] surfaces = Game.display.surfaces;
        // Any index out of range, a negative one included, gives null rather than throwing.
        return index >= 0 && index < surfaces.length ? surfaces[index] : null;
    }

    /** Writes one pixel into the screen surface when it lies inside the surface and the clip. */
    static void plot(int x, int y, byte index) {
        Image screen = Game.display.surfaces[0];
        // The clip limits only the bottom rows; columns stop at the surface width.
        if (x >= 0 && x < screen.width && y >= 0 && y < screen.getHeight()
                && y < Game.display.clipRows) {
            screen.pixels[y * screen.width + x] = index;
        }
    }
}
