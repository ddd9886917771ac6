/*
 * Exercises the VM's handle heap through the Interpreter's static entry points, using the fresh
 * VmState that VmTestBase builds for each test. The cases cover releasing objects, type
 * compatibility, and native byte arrays kept as heap entries. Each case writes operand slot
 * numbers with ops, makes a call, then checks vm.stack, vm.objects, vm.arrays and vm.heap.entries.
 * A handle freed earlier in a test is expected to be handed out again by the next allocation.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HeapTest extends VmTestBase {
    @Test
    public void releaseFreesOnceMarksWrapperAndReusesHandle() {
        final int[] frees = new int[1];
        HeapObject o = new HeapObject((byte) 5) {
            public void free() {
                frees[0]++;
                super.free();
            }
        };
        // Releasing twice and then null must still free only once; the overridden free counts
        // calls so the assertion can check this.
        Interpreter.releaseObject(o);
        Interpreter.releaseObject(o);
        Interpreter.releaseObject(null);
        assertEquals(1, frees[0]);
        assertNull(vm.objects[o.handle]);
        // The freed handle is expected to be the next one allocated, so a new Rectangle reuses it.
        assertEquals(o.handle, new Rectangle(0, 0, 1, 1).handle);

        Rectangle other = new Rectangle(0, 0, 1, 1);
        // Releasing a wrapper made by wrapArray clears only the wrapper's own slot, and the
        // wrapped Rectangle stays registered under its handle.
        ArrayFactory wrapper = ArrayFactory.wrapArray((byte) 48, (byte) 5, other);
        assertSame(other, ArrayFactory.unwrap(wrapper));
        Interpreter.releaseObject(wrapper);
        assertSame(other, vm.objects[other.handle]);
        assertNull(vm.objects[wrapper.handle]);
        Rectangle kept = new Rectangle(0, 0, 0, 0);
        assertEquals(wrapper.handle, kept.handle);
        // kept reused the wrapper's handle, so releasing the unrelated other must leave kept's
        // heap entry at state 0.
        Interpreter.releaseObject(other);
        assertEquals(0, vm.heap.entries[kept.handle].state);
        // Once kept is wrapped, releasing kept is expected to leave the wrapper's entry in state
        // -1.
        wrapper = ArrayFactory.wrapArray((byte) 48, (byte) 5, kept);
        Interpreter.releaseObject(kept);
        assertEquals(-1, vm.heap.entries[wrapper.handle].state);
    }

    @Test
    public void compatibleTypes() {
        assertTrue(Interpreter.isCompatibleType((byte) 5, (byte) 0));
        assertTrue(Interpreter.isCompatibleType((byte) 7, (byte) 7));
        // Type 11 accepts each of 12, 13, 14 and 16, but the reverse check below shows the
        // relation runs one way only.
        for (int t : new int[] {12, 13, 14, 16}) {
            assertTrue(Interpreter.isCompatibleType((byte) t, (byte) 11));
        }
        assertFalse(Interpreter.isCompatibleType((byte) 11, (byte) 12));
        assertFalse(Interpreter.isCompatibleType((byte) 5, (byte) 7));
    }

    @Test
    public void nativeArraysLandOnTheHeapAndCopy() {
        put(1, new JString("abc"));
        // With operand slot 2 as the destination, instance method 1 on a JString puts a handle to
        // its bytes in slot 2, and that handle indexes both vm.arrays and a heap entry of kind 1.
        ops(2);
        Interpreter.invokeInstance(1, 1);
        int src = vm.stack[2];
        assertArrayEquals("abc".getBytes(), (byte[]) vm.arrays[src]);
        assertEquals(1, vm.heap.entries[src].kind);
        vm.stack[3] = vm.heap.store((byte) 1, new byte[4]);
        // Storing a null array yields handle 0 rather than a new entry.
        assertEquals(0, vm.heap.store((byte) 1, null));
        vm.stack[4] = 1;
        vm.stack[5] = 2;
        vm.stack[6] = 2;
        // Operands are source, source offset, destination, destination offset and length: 'bc'
        // from offset 1 of 'abc' lands at offset 2 of the zeroed four-byte array.
        ops(2, 4, 3, 5, 6);
        Interpreter.invokeStatic(9, 8);
        assertArrayEquals(new byte[] {0, 0, 'b', 'c'}, (byte[]) vm.arrays[vm.stack[3]]);
    }
}
