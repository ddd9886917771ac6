package unnamed;

/**
 * A script array on the heap: a native array (also in vm.arrays under the same handle), or an
 * object wrapped as an element of an object array.
 */
public final class ArrayFactory extends HeapObject {
    private final Object value;

    /** Holds value under kind; array, when not null, also goes in vm.arrays. */
    ArrayFactory(byte kind, Object value, Object array) {
        // vm.arrays gets array, not value; wrapArray passes null there, so a wrapper has no native
        // array.
        super(kind, array);
        this.value = value;
    }

    /**
     * Wraps obj as an element of a script array of op type (48: object references); the wrapper
     * takes the wrapped object's kind so that type checks see that object's class. The wrapper
     * becomes the parent of obj's entry, so releasing obj marks the wrapper too, while releasing
     * the wrapper leaves obj, which its owner still holds, live.
     */
    public static ArrayFactory wrapArray(byte type, byte kind, HeapObject obj) {
        ArrayFactory wrapper = new ArrayFactory(kind, obj, null);
        // Replaces any earlier parent, so only the latest wrapper of obj is linked.
        Interpreter.vm.heap.entries[obj.handle].parent = wrapper;
        return wrapper;
    }

    /**
     * Also unlinks the wrapped object's entry from this wrapper, so that releasing the object
     * later cannot reach this handle's next holder.
     */
    public void free() {
        if (value instanceof HeapObject) {
            HeapEntry entry = Interpreter.vm.heap.entries[((HeapObject) value).handle];
            // Another wrapper may have taken the link since; it is left alone then.
            if (entry.parent == this) {
                entry.parent = null;
            }
        }
        // Unlinks first, because release frees this handle for reuse.
        super.free();
    }

    /** Gives back the array or object that the wrapper holds; null for handle 0's null. */
    public static Object unwrap(ArrayFactory wrapper) {
        return wrapper == null ? null : wrapper.value;
    }
}
