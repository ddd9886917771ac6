/*
 * Covers string support: decoding string constants from code bytes, building JString objects from
 * each kind of operand, instance string methods, application properties, console printing and a
 * group of system calls under tag 9. As in the other tests, ops writes operand slot numbers before
 * each call, and text turns a JString handle back into a Java string.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StringTest extends VmTestBase {
    @Test
    public void readStringConstantDecodesTagEight() {
        // From offset 1 the bytes are tag 8, a big-endian count of 2, then two big-endian UTF-16
        // units, 0x0041 and 0x3042.
        byte[] code = {9, 8, 0, 2, 0, 0x41, 0x30, 0x42};
        Interpreter.readStringConstant(vm.stack, 3, code, 1);
        assertEquals("A\u3042", text(3));
        vm.stack[4] = 7;
        // From offset 0 the tag byte is 9, not 8, and the slot is set to 0 in place of its earlier
        // 7.
        Interpreter.readStringConstant(vm.stack, 4, code, 0);
        assertEquals(0, vm.stack[4]);
    }

    @Test
    public void createObjectBuildsStringsFromEachSlotKind() {
        put(1, new JString("copy"));
        // 65601 is 0x10041 and 40000 is beyond the short range, so the expected results show
        // narrowing: 'A' as a char, 65 as a byte, and -25536 (40000 - 65536) as a short.
        vm.stack[2] = 65601;
        vm.stack[3] = 40000;
        vm.stack[4] = vm.heap.store((byte) 2, new char[] {'h', 'i'});
        vm.stack[5] = vm.heap.store((byte) 1, "by".getBytes());
        String[] expected = {"copy", "65601", "A", "65", "-25536", "hi", "true", "by"};
        // Each pair is a constructor number and the slot holding its argument, matched with
        // expected by index.
        int[][] calls = {{3, 1}, {7, 2}, {10, 2}, {11, 2}, {15, 3}, {19, 4}, {20, 3}, {21, 5}};
        for (int i = 0; i < calls.length; i++) {
            ops(calls[i][1]);
            Interpreter.createObject(10, 8, calls[i][0]);
            assertEquals(expected[i], text(10));
        }
        // Constructor 3 builds a new object rather than reusing the source.
        assertNotSame(obj(1), obj(10));
        ops();
        // An unknown constructor number leaves handle 0 in the destination.
        Interpreter.createObject(10, 8, 99);
        assertEquals(0, vm.stack[10]);
    }

    @Test
    public void stringMethods() {
        // Slots 4 and 5 hold the indexes 2 and 7, and slot 6 holds the character 'l'.
        put(1, new JString("  Hello World  "));
        put(2, new JString("o"));
        put(3, new JString("!"));
        vm.stack[4] = 2;
        vm.stack[5] = 7;
        vm.stack[6] = 'l';
        ops(20);
        Interpreter.invokeInstance(1, 2);
        assertEquals("  Hello World  ", new String((char[]) vm.arrays[vm.stack[20]]));
        ops(20);
        Interpreter.invokeInstance(1, 4);
        assertEquals(15, vm.stack[20]);
        // Method 5 with 2 and 7 takes the substring from index 2 up to 7, 'Hello'.
        ops(4, 5, 20);
        Interpreter.invokeInstance(1, 5);
        assertEquals("Hello", text(20));
        // Method 6 with 7 alone gives the rest of the string from index 7.
        ops(5, 20);
        Interpreter.invokeInstance(1, 6);
        assertEquals(" World  ", text(20));
        // 'o' first occurs at index 6, and searching from index 7 finds the one at 9.
        ops(2, 20);
        Interpreter.invokeInstance(1, 8);
        assertEquals(6, vm.stack[20]);
        ops(2, 5, 20);
        Interpreter.invokeInstance(1, 12);
        assertEquals(9, vm.stack[20]);
        ops(6, 20);
        Interpreter.invokeInstance(1, 13);
        assertEquals(4, vm.stack[20]);
        // Searching for 'l' from index 7 skips those at 4 and 5 and finds the one at 11.
        ops(6, 5, 20);
        Interpreter.invokeInstance(1, 23);
        assertEquals(11, vm.stack[20]);
        vm.stack[7] = 8;
        ops(7, 20);
        Interpreter.invokeInstance(1, 17);
        assertEquals('W', vm.stack[20]);
        ops(20);
        Interpreter.invokeInstance(1, 16);
        // The trimmed result from method 16 becomes the receiver in slot 1 for the remaining
        // calls.
        put(1, (JString) obj(20));
        ops(2, 3, 20);
        Interpreter.invokeInstance(1, 14);
        assertEquals("Hello Worldo!", text(20));
        ops(20);
        Interpreter.invokeInstance(1, 18);
        assertEquals("HELLO WORLD", text(20));
        ops(20);
        Interpreter.invokeInstance(1, 22);
        assertEquals("hello world", text(20));
        // Method 9 takes no result slot and changes the receiver itself; the earlier method 14 did
        // not, since slot 1 now reads 'Hello World!' rather than 'Hello Worldo!!'.
        ops(3);
        Interpreter.invokeInstance(1, 9);
        assertEquals("Hello World!", text(1));
    }

    @Test
    public void appPropertyComesFromTheRunningMidlet() {
        put(1, new JString("Example-Greeting"));
        put(2, new JString("No-Such-Key"));
        // Slot 4 is preset to 9 so the check proves a missing key writes 0 rather than leaving the
        // slot alone.
        vm.stack[4] = 9;
        ops(1, 3);
        Interpreter.invokeStatic(9, 1);
        // The value comes from the properties the host MIDlet was started with.
        assertEquals("Hello from the JAD", text(3));
        ops(2, 4);
        Interpreter.invokeStatic(9, 1);
        assertEquals(0, vm.stack[4]);
    }

    @Test
    public void printsWithAndWithoutLineEnd() {
        // System.out is swapped for a buffer and restored in finally, so a failing call cannot
        // leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            put(1, new JString("a"));
            ops(1);
            Interpreter.invokeStatic(9, 4);
            ops(1);
            Interpreter.invokeStatic(9, 2);
        } finally {
            System.setOut(out);
        }
        // Method 4 prints without a line end and method 2 with one, giving 'aa' plus the platform
        // separator.
        assertEquals("aa" + System.getProperty("line.separator"), captured.toString());
    }

    @Test
    public void systemServices() {
        // Two calls to method 3 write different values to slots 1 and 2 while Settings.random
        // stays the same instance.
        ops(1);
        Interpreter.invokeStatic(9, 3);
        java.util.Random shared = Settings.random;
        ops(2);
        Interpreter.invokeStatic(9, 3);
        assertSame(shared, Settings.random);
        assertNotEquals(vm.stack[1], vm.stack[2]);

        // Method 5 reads a little-endian 16-bit value at the given offset: bytes 0x34 and 0x12 at
        // offset 1 give 0x1234.
        vm.stack[3] = vm.heap.store((byte) 1, new byte[] {0, 0x34, 0x12, (byte) 0xFF, (byte) 0xFF});
        vm.stack[4] = 1;
        ops(3, 4, 5);
        Interpreter.invokeStatic(9, 5);
        assertEquals(0x1234, vm.stack[5]);
        // From offset 3 the bytes 0xFF and 0xFF give -1, so the value is read as signed.
        vm.stack[4] = 3;
        ops(3, 4, 5);
        Interpreter.invokeStatic(9, 5);
        assertEquals(-1, vm.stack[5]);

        ops(5);
        Interpreter.invokeStatic(9, 7);
        assertEquals(0, vm.stack[5]);

        vm.stack[6] = -1;
        vm.stack[7] = 1;
        ops(6, 7, 8);
        Interpreter.invokeStatic(9, 11);
        assertEquals(511, vm.stack[8]);

        vm.stack[9] = 100;
        vm.stack[10] = 5;
        ops(9, 10);
        Interpreter.invokeStatic(9, 12);
        assertEquals(0, vm.stack[10]); // the headless device has no vibrator
    }
}
