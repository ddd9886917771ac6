package unnamed;

/** A link that an Item holds (field 15/1); no member of it is called. */
public final class ItemLink extends HeapObject {
    public ItemLink() {
        super((byte) 22);
    }
}
