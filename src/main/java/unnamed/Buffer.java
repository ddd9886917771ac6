package unnamed;

import java.util.Vector;

/**
 * A display list (kind 2) of short records, each led by its tag: 0 layer, 1 four values, 2 colour,
 * 3 quad, 4 poly, 5 line, 6 effect, 7 op code, 8 text, 9 sound quad, 10 opens a block, 11 closes
 * it. Values are narrowed to short. When a record does not fit, data grows by 128.
 */
public final class Buffer extends HeapObject {
    public short[] data;
    public int head;
    public int capacity;
    /** Index of the word that holds the enclosing block's start. */
    public int blockStart;
    public int base;
    public int size;
    private final Vector layers = new Vector();

    /** size is the first capacity in shorts; base is added to the layer indices handed out. */
    public Buffer(int base, int size) {
        super((byte) 2);
        this.base = base;
        this.size = size;
        capacity = size;
        data = new short[size];
    }

    /** Adds room for count more shorts. */
    public void grow(int count) {
        // Only the first head shorts hold records, so only they are copied.
        short[] bigger = new short[capacity + count];
        System.arraycopy(data, 0, bigger, 0, head);
        data = bigger;
        capacity += count;
    }

    /** The layer's position in this list's layer table, added on first use, plus base. */
    public int registerLayer(Layer layer) {
        int index = layers.indexOf(layer);
        if (index < 0) {
            index = layers.size();
            layers.addElement(layer);
        }
        // With base 100 the first new layer gets 100 and the next 101; a layer seen before keeps
        // its number.
        return base + index;
    }

    /** A colour, as its high and low 16 bits. */
    public void addEntry(int color) {
        reserve(3);
        put(2);
        // 0x12345678 is stored as 0x1234 then 0x5678, since put keeps the low 16 bits.
        put(color >> 16);
        put(color);
    }

    public void addQuad(int x, int y, int width, int height) {
        addFour(3, x, y, width, height);
    }

    public void addPoly(int x, int y, int width, int height) {
        addFour(4, x, y, width, height);
    }

    public void addLine(int x1, int y1, int x2, int y2) {
        addFour(5, x1, y1, x2, y2);
    }

    public void addEffect(int x, int y, int width, int height, int effect, int value) {
        addSix(6, x, y, width, height, effect, value);
    }

    public void addOpCode(int x, int y, int width, int height, int op, int value) {
        addSix(7, x, y, width, height, op, value);
    }

    /**
     * A text by handle, placed by MIDP anchor flags (1 HCENTER, 2 VCENTER, 8 RIGHT, 32 BOTTOM;
     * else left and top) with the width and height that the metrics give.
     */
    public void addText(JString text, Property metrics, int x, int y, int anchor) {
        int width = metrics.lookup(text);
        int height = metrics.size();
        // Anchor 3 (HCENTER|VCENTER) at 100, 50 with width 40 and height 10 starts the text at 80,
        // 45.
        if ((anchor & 1) != 0) x -= width / 2;
        if ((anchor & 8) != 0) x -= width;
        if ((anchor & 2) != 0) y -= height / 2;
        if ((anchor & 32) != 0) y -= height;
        reserve(6);
        put(8);
        put(text.handle);
        put(x);
        put(y);
        put(width);
        put(height);
    }

    /** A quad that plays part of a sound: its position and length, then the four values. */
    public void addSubQuad(Sound sound, int x, int y, int width, int height) {
        reserve(7);
        put(9);
        put(sound.getPosition());
        put(sound.getLength());
        put(x);
        put(y);
        put(width);
        put(height);
    }

    /**
     * Opens a nested block at x, y within r. Its first word holds the enclosing blockStart, which
     * the closing record (tag 11) restores.
     */
    public void openBlock(int x, int y, Rectangle r) {
        reserve(8);
        put(10);
        // start indexes the word after the tag, which holds the outer blockStart. From an empty
        // list the tag goes at 0, the link at 1, and blockStart becomes 1.
        int start = head;
        put(blockStart);
        blockStart = start;
        put(x);
        put(y);
        put(r.x);
        put(r.y);
        put(r.width);
        put(r.height);
    }

    private void addFour(int tag, int a, int b, int c, int d) {
        reserve(5);
        put(tag);
        put(a);
        put(b);
        put(c);
        put(d);
    }

    private void addSix(int tag, int a, int b, int c, int d, int e, int f) {
        reserve(7);
        put(tag);
        put(a);
        put(b);
        put(c);
        put(d);
        put(e);
        put(f);
    }

    /**
     * One grow of 128 is enough, because no record needs more than 8 shorts.
     */
    private void reserve(int count) {
        if (head + count > capacity) {
            grow(128);
        }
    }

    private void put(int value) {
        // Values outside -32768..32767 wrap.
        data[head++] = (short) value;
    }
}
