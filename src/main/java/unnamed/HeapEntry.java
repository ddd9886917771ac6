package unnamed;

/** The heap's record of one handle. */
public final class HeapEntry {
    /** The class id that getField, setField and invokeInstance switch on. */
    public byte kind;
    /** -1 when the handle is free or released, 0 while it is live. */
    public int state = -1;
    /** The wrapper that holds this object, marked released with it. */
    public HeapObject parent;
}
