package unnamed;

import java.util.Hashtable;

/**
 * The animation clock and sprite images (statics, kind 23). An animation runs a count of frames
 * from a first one, timed from the clock value at its start; a sprite is an Image holding its
 * frames and their sequence.
 */
public final class Sprites {
    /** The frame clock. */
    public static int frame;
    /** int[] {first, count, clock at start} by Integer id. */
    private static final Hashtable animations = new Hashtable();
    private static int[] selected;

    public static void nextFrame() {
        frame++;
    }

    /** Starts animation id over count frames from first, timed from now. */
    public static void start(int id, int first, int count) {
        // Restarting an id replaces its entry. selected keeps the old array until select runs
        // again.
        animations.put(new Integer(id), new int[] {first, count, frame});
    }

    public static void stopAll() {
        animations.clear();
        selected = null;
    }

    /** Selects a started animation; an id not started selects none. */
    public static void select(int id) {
        // Hashtable.get gives null for an id that was never started, and processImage reads null
        // as no selection.
        selected = (int[]) animations.get(new Integer(id));
    }

    /** Sets the clock back to 0. */
    public static void reset() {
        frame = 0;
    }

    /** A sprite showing the first of its frames; null without frames. */
    public static Image createSprite(Image[] frames, int[] sequence) {
        if (frames == null) {
            return null;
        }
        // An empty frames array throws here. The width is passed as a byte, so (byte) 300 arrives
        // as 44.
        Image sprite = new Image(frames[0].pixels, (byte) frames[0].width);
        sprite.frames = frames;
        sprite.sequence = sequence;
        return sprite;
    }

    /** A new still Image with a copy of that frame's pixels. */
    public static Image cloneSprite(Image sprite, int index) {
        Image source = frameOf(sprite, index);
        byte[] pixels = new byte[source.pixels.length];
        System.arraycopy(source.pixels, 0, pixels, 0, pixels.length);
        return new Image(pixels, (byte) source.width);
    }

    public static int getSpriteWidth(Image sprite) {
        return sprite.width;
    }

    public static int getSpriteHeight(Image sprite) {
        return sprite.getHeight();
    }

    /** Writes that frame's pixels into Display2's screen surface with its top-left at x, y. */
    public static void drawSprite(Image sprite, int x, int y, int index) {
        Image source = frameOf(sprite, index);
        for (int i = 0; i < source.pixels.length; i++) {
            // Pixels are row-major, source.width to a row. With width 2, pixel 3 goes to x + 1, y
            // + 1.
            Display2.plot(x + i % source.width, y + i / source.width, source.pixels[i]);
        }
    }

    /**
     * The sprite frame that the selected animation shows at the clock, through the sprite's
     * sequence: the steps wrap when loop is set, else stay on the last; -1 with none selected.
     */
    public static int processImage(Image sprite, boolean loop) {
        if (selected == null) {
            return -1;
        }
        // Clamps at 0 when the clock was reset below the start value.
        int step = Math.max(0, frame - selected[2]);
        // A count of 0 makes the looping modulo throw ArithmeticException. Example: first 0, count
        // 3, four frames on: looping gives step 1, otherwise 2.
        step = loop ? step % selected[1] : Math.min(step, selected[1] - 1);
        int position = selected[0] + step;
        return sprite.sequence == null ? position : sprite.sequence[position];
    }

    private static Image frameOf(Image sprite, int index) {
        // A still Image is its own only frame, so index is ignored.
        return sprite.frames == null ? sprite : sprite.frames[index];
    }
}
