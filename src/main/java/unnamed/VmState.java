package unnamed;

/**
 * The state that the VM's decoder shares with Interpreter: the code stream, the slot stack, the
 * object and array tables indexed by handle, the heap entries behind them and the type table.
 */
public final class VmState {
    public byte[] code;
    public int savedPc;
    public int[] stack;
    public Object[] objects;
    public Object[] arrays;
    public Heap heap;
    public Opcode[] opcodes;

    /** Sizes the tables; handles run from 1 to heapSize - 1. */
    public VmState(int codeSize, int stackSize, int heapSize, int opcodeCount) {
        // All sizes are fixed here, and nothing in this class grows the tables later.
        code = new byte[codeSize];
        stack = new int[stackSize];
        objects = new Object[heapSize];
        arrays = new Object[heapSize];
        heap = new Heap(this, heapSize);
        opcodes = new Opcode[opcodeCount];
    }
}
