package unnamed;

/** An attachment that a Component holds (field 17/8); no member of it is called. */
public final class Attachment extends HeapObject {
    public Attachment() {
        // Kind 24 is the class id kept in its heap entry.
        super((byte) 24);
    }
}
