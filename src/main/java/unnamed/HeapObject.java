package unnamed;

/** Base class of every native object: registering it with the VM heap gives its handle. */
public class HeapObject {
    public short handle;

    protected HeapObject(byte kind) {
        // Registers during construction, before the subclass's fields are set, so Interpreter.vm
        // must already exist.
        handle = Interpreter.vm.heap.register(kind, this, null);
    }

    HeapObject(byte kind, Object array) {
        handle = Interpreter.vm.heap.register(kind, this, array);
    }

    /** Drops this object, and any array it holds, from the heap's tables. */
    public void free() {
        Interpreter.vm.heap.release(handle);
    }
}
