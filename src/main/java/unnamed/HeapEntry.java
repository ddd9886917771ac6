package unnamed;

/** The heap's record of one handle. */
public final class HeapEntry {
    /** The class id that getField, setField and invokeInstance switch on. */
    public byte kind;
    /** -1 when the handle is free or released, 0 while it is live. */
    public int state = -1;
    /** The object a wrapper holds, marked released with the wrapper. */
    public HeapObject parent;
}
