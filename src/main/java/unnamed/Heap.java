package unnamed;

/**
 * Hands out object handles. Handle 0 stands for null throughout Interpreter, so entry 0 is never
 * given; released entries are given again.
 */
public final class Heap {
    public HeapEntry[] entries;
    private final VmState vm;

    Heap(VmState vm, int size) {
        this.vm = vm;
        entries = new HeapEntry[size];
        for (int i = 0; i < size; i++) {
            entries[i] = new HeapEntry();
        }
    }

    /** Returns the handle of a new heap array holding array under typeTag, or 0 for null. */
    public int store(byte typeTag, Object array) {
        // A null array gives 0, the null handle, without registering anything.
        return array == null ? 0 : new ArrayFactory(typeTag, array, array).handle;
    }

    /** Gives obj a free handle under kind, with array (or null) in vm.arrays. */
    short register(byte kind, HeapObject obj, Object array) {
        // Starts at 1 so that handle 0 stays null; the lowest free handle is taken first.
        for (int h = 1; h < entries.length; h++) {
            if (entries[h].state == -1) {
                entries[h].kind = kind;
                entries[h].state = 0;
                entries[h].parent = null;
                vm.objects[h] = obj;
                vm.arrays[h] = array;
                return (short) h;
            }
        }
        // Thrown when every entry from 1 up is live.
        throw new OutOfMemoryError("heap full");
    }

    /** Drops the handle's object and array and frees its entry. */
    void release(short handle) {
        vm.objects[handle] = null;
        vm.arrays[handle] = null;
        entries[handle].parent = null;
        // -1 lets register hand out the handle again.
        entries[handle].state = -1;
    }
}
