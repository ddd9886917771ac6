package unnamed;

/** A drawing layer (kind 3): a value, flags and, when buffered, a display list of its own. */
public final class Layer extends HeapObject {
    private final int value;
    private final int flags;
    private final Buffer buffer;

    public Layer(int value, int flags, boolean buffered) {
        super((byte) 3);
        this.value = value;
        this.flags = flags;
        // A buffered layer gets a list of 128 shorts with base 0.
        buffer = buffered ? new Buffer(0, 128) : null;
    }

    public int getValue() {
        return value;
    }

    public int getFlags() {
        return flags;
    }

    /** Its own display list, or null when the layer is not buffered. */
    public Buffer getBuffer() {
        return buffer;
    }

    /** Its display list once that holds records; null while there is nothing to draw. */
    public Buffer getSource() {
        return buffer != null && buffer.head > 0 ? buffer : null;
    }

    /** Empties its display list. */
    public void reset() {
        if (buffer != null) {
            // The old shorts stay until overwritten; head 0 makes getSource give null.
            buffer.head = 0;
            buffer.blockStart = 0;
        }
    }
}
