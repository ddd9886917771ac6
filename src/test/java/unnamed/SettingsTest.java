/*
 * Checks static fields, persistent records, named streams, calendars and seeded random numbers as
 * the Interpreter exposes them, each reached by a numeric tag plus a field, method or constructor
 * number. Operands are passed as stack slot numbers through ops, and results come back in the slot
 * named last. Ints and object handles share the same int slots. The persistence cases use fixed
 * store names, and their expectations (a count of zero at first, a missing name reading as 0)
 * assume nothing is stored under those names when the test starts.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.TimeZone;

import org.junit.Test;

public class SettingsTest extends VmTestBase {
    @Test
    public void constantsAndLiveStaticFields() {
        // Each row is tag, field and expected value, and loadConstant writes the value into the
        // slot given first, here slot 1.
        int[][] literals = {{1, 1, 6}, {2, 4, 16}, {4, 7, 17}, {9, 6, 300}, {14, 2, 3},
            {17, 13, 16711935}, {18, 21, 4}, {23, 10, 102}};
        for (int[] c : literals) {
            Interpreter.loadConstant(1, c[0], c[1]);
            assertEquals(c[2], vm.stack[1]);
        }
        // Values pair index by index with the field numbers under tag 9; ints are stored as
        // themselves and heap objects by handle, which is how checkStoreAndLoad converts them.
        Object[] values = {new Integer(7), new Integer(1), new JString("n"), new Integer(1),
            new Property(1, 2), new Integer(1), new Rectangle(0, 0, 1, 1)};
        int[] fields = {5, 7, 8, 10, 11, 13, 14};
        for (int i = 0; i < fields.length; i++) {
            checkStoreAndLoad(9, fields[i], values[i]);
        }
        checkStoreAndLoad(10, 0, new Display2(1, 2, 2));
        checkStoreAndLoad(10, 1, new ObjectTable());
        checkStoreAndLoad(10, 2, new Game());
        checkStoreAndLoad(10, 3, new Component());
        checkStoreAndLoad(23, 1, new Integer(42));
        // Loading tag 3 field 0 or tag 9 field 99 is expected to leave slot 1 untouched at 5.
        vm.stack[1] = 5;
        Interpreter.loadConstant(1, 3, 0);
        Interpreter.loadConstant(1, 9, 99);
        assertEquals(5, vm.stack[1]);
        // After storing 5 into tag 9 field 6, loading it still gives the literal 300 from the
        // table, so this field does not take stores.
        Interpreter.storeStaticField(9, 6, 1);
        Interpreter.loadConstant(1, 9, 6);
        assertEquals(300, vm.stack[1]);
    }

    /**
     * Stores the value's int or handle from slot 2 into the field, clears slot 3, then loads the
     * field back into slot 3; clearing first means a load that writes nothing fails the comparison
     * unless the value is 0.
     */
    private static void checkStoreAndLoad(int tag, int field, Object value) {
        vm.stack[2] = value instanceof Integer ? ((Integer) value).intValue()
                : ((HeapObject) value).handle;
        Interpreter.storeStaticField(tag, field, 2);
        vm.stack[3] = 0;
        Interpreter.loadConstant(3, tag, field);
        assertEquals("tag " + tag + " field " + field, vm.stack[2], vm.stack[3]);
    }

    @Test
    public void settingsRecordsRoundTrip() {
        // Method 6 with the store name reports a count in slot 2, which is zero before any record
        // is added.
        put(1, new JString("settings-test"));
        ops(1, 2);
        Interpreter.invokeStatic(9, 6);
        assertEquals(0, vm.stack[2]);
        // Method 13 takes bytes, offset and length ('abc' from offset 1 of 'xabc') and returns a
        // positive record id in slot 6.
        vm.stack[3] = vm.heap.store((byte) 1, "xabc".getBytes());
        vm.stack[4] = 1;
        vm.stack[5] = 3;
        ops(4, 3, 5, 6);
        Interpreter.invokeStatic(9, 13);
        int id = vm.stack[6];
        assertTrue(id > 0);
        // Method 9 rewrites record id with length 2 from the same offset, and method 10 reads back
        // 'ab', so the record is replaced, not appended to.
        vm.stack[5] = 2;
        ops(6, 4, 3, 5);
        Interpreter.invokeStatic(9, 9);
        ops(6, 7);
        Interpreter.invokeStatic(9, 10);
        assertArrayEquals("ab".getBytes(), (byte[]) vm.arrays[vm.stack[7]]);
        ops(1, 2);
        Interpreter.invokeStatic(9, 6);
        assertEquals(1, vm.stack[2]);
        // Reading an id one past the only record gives handle 0.
        vm.stack[8] = id + 1;
        ops(8, 7);
        Interpreter.invokeStatic(9, 10);
        assertEquals(0, vm.stack[7]);
    }

    @Test
    public void streamStoresBytesUnderItsName() {
        put(1, new JString("stream-test"));
        ops(1);
        // createObject takes the destination slot, a type tag and a constructor number, here
        // building a stream from the name in slot 1.
        Interpreter.createObject(2, 19, 2);
        // Each write through method 3 reports 1 in slot 4; the later read returns only 'second',
        // so a write replaces the bytes stored under the name.
        for (String s : new String[] {"first", "second"}) {
            vm.stack[3] = vm.heap.store((byte) 1, s.getBytes());
            ops(3, 4);
            Interpreter.invokeInstance(2, 3);
            assertEquals(1, vm.stack[4]);
        }
        ops(1);
        Interpreter.createObject(5, 19, 2);
        ops(6);
        Interpreter.invokeInstance(5, 1);
        assertArrayEquals("second".getBytes(), (byte[]) vm.arrays[vm.stack[6]]);
        // A name that was never written reads back as handle 0.
        put(1, new JString("never-written"));
        ops(1);
        Interpreter.createObject(5, 19, 2);
        ops(6);
        Interpreter.invokeInstance(5, 1);
        assertEquals(0, vm.stack[6]);
    }

    @Test
    public void calendarBuildsAndReadsDates() {
        // Constructor 4 takes year, month, day, hour, minute and second from slots 10 to 15; month
        // 2 is February here, since java.util.Calendar below is set to month 1 for the same date.
        int[] date = {2024, 2, 29, 15, 4, 5};
        for (int i = 0; i < 6; i++) {
            vm.stack[10 + i] = date[i];
        }
        ops(10, 11, 12, 13, 14, 15);
        Interpreter.createObject(1, 20, 4);
        // The expected 2, 5, 29 and 15 come back as the one-based month, the second, the day and
        // the hour.
        int[] methods = {1, 2, 3, 5};
        int[] expected = {2, 5, 29, 15};
        for (int i = 0; i < 4; i++) {
            ops(2);
            Interpreter.invokeInstance(1, methods[i]);
            assertEquals(expected[i], vm.stack[2]);
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(2024, 1, 29, 15, 4, 5);
        ops(2);
        Interpreter.invokeInstance(1, 9);
        // Method 9 gives epoch milliseconds truncated to int, so the check casts the same way.
        assertEquals((int) c.getTime().getTime(), vm.stack[2]);
        ops(2);
        Interpreter.invokeInstance(1, 6);
        // Method 6 is the default zone's offset at that instant.
        assertEquals(TimeZone.getDefault().getOffset(c.getTime().getTime()), vm.stack[2]);

        // Constructor 8 with only year, month and day gives midnight of that date.
        ops(10, 11, 12);
        Interpreter.createObject(3, 20, 8);
        ops(2);
        Interpreter.invokeInstance(3, 9);
        c.set(2024, 1, 29, 0, 0, 0);
        assertEquals((int) c.getTime().getTime(), vm.stack[2]);

        // Constructor 7 takes no operands and uses the current time, checked to fall between clock
        // readings taken before and after it.
        long before = System.currentTimeMillis();
        ops();
        Interpreter.createObject(4, 20, 7);
        long at = ((Calendar) obj(4)).calendar.getTime().getTime();
        assertTrue(at >= before && at <= System.currentTimeMillis());
    }

    @Test
    public void seededRandomNumbers() {
        // Slot 1 holds the seed and slot 2 the exclusive bound passed to method 1.
        vm.stack[1] = 1234;
        vm.stack[2] = 10;
        int[] first = new int[20];
        for (int run = 0; run < 2; run++) {
            ops(1);
            // Method 3 reads back the seed given to constructor 4.
            Interpreter.createObject(3, 21, 4);
            ops(4);
            Interpreter.invokeInstance(3, 3);
            assertEquals(1234, vm.stack[4]);
            boolean varied = false;
            for (int i = 0; i < first.length; i++) {
                ops(2, 4);
                Interpreter.invokeInstance(3, 1);
                assertTrue(vm.stack[4] >= 0 && vm.stack[4] < 10);
                if (run == 0) {
                    first[i] = vm.stack[4];
                }
                // The second run reseeds with 1234 and must reproduce the first run's twenty
                // values exactly, while varied rules out a constant sequence.
                assertEquals(first[i], vm.stack[4]);
                varied |= vm.stack[4] != first[0];
            }
            assertTrue(varied);
        }
        ops(4);
        Interpreter.invokeInstance(3, 3);
        // After values have been drawn, method 3 no longer returns the original seed.
        assertNotEquals(1234, vm.stack[4]);
        long before = System.currentTimeMillis();
        ops();
        // Constructor 2 without a seed is expected to seed from the clock, so the seed lands
        // within a second after before; comparing the int difference still works if the truncated
        // milliseconds wrap.
        Interpreter.createObject(5, 21, 2);
        ops(6);
        Interpreter.invokeInstance(5, 3);
        assertTrue(vm.stack[6] - (int) before >= 0 && vm.stack[6] - (int) before < 1000);
    }
}
