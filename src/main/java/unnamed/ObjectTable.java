package unnamed;

/** The scene table that Game.scene holds; no member of it is called. */
public final class ObjectTable extends HeapObject {
    public ObjectTable() {
        // Kind 25 is the class id kept in its heap entry.
        super((byte) 25);
    }
}
