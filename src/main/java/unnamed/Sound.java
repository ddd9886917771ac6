package unnamed;

/** A sound clip (kind 4) as its creator gives it: its position and length. */
public final class Sound extends HeapObject {
    /**
     * Both values are fixed at creation, and no method changes them.
     */
    private final int position;
    private final int length;

    public Sound(int position, int length) {
        super((byte) 4);
        this.position = position;
        this.length = length;
    }

    public int getPosition() {
        return position;
    }

    public int getLength() {
        return length;
    }
}
