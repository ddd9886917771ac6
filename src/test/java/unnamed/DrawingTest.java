/*
 * Drives Interpreter calls against the shared vm slots to check rectangles, images and the
 * display, display-list buffers, layers, sounds, text metrics, graphics and forms, and tile maps.
 * Each check loads input slots, passes operand slots through ops, and then runs createObject,
 * invokeStatic, invokeInstance, getField or setField with a class number or object slot and a
 * member number. It reads the result back from a slot or from the Java object. Slots 10 and up
 * hold inputs written by set, and slot 20 is scratch for assertRect. Objects placed earlier in a
 * test are reused by later calls, so the steps within a test depend on their order.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DrawingTest extends VmTestBase {
    /**
     * Writes the values into consecutive slots starting at 10, so set(10, 20, 30, 40) fills slots
     * 10 to 13; a later set overwrites only as many slots as it is given.
     */
    private static void set(int... values) {
        for (int i = 0; i < values.length; i++) {
            vm.stack[10 + i] = values[i];
        }
    }

    /**
     * Reads fields 1 to 4 one by one through scratch slot 20; the expected order width, y, x,
     * height is the field numbering, so assertRect(1, 10, 20, 30, 40) expects 30, 20, 10, 40.
     */
    private static void assertRect(int slot, int x, int y, int width, int height) {
        int[] got = new int[4];
        for (int field = 1; field <= 4; field++) {
            Interpreter.getField(20, slot, field);
            got[field - 1] = vm.stack[20];
        }
        assertArrayEquals(new int[] {width, y, x, height}, got);
    }

    @Test
    public void rectangles() {
        set(10, 20, 30, 40);
        // Slots 10 to 13 hold 10, 20, 30, 40; constructor 2 of class 5 takes them as x, y, width,
        // height and leaves the new rectangle's handle in slot 1.
        ops(10, 11, 12, 13);
        Interpreter.createObject(1, 5, 2);
        assertRect(1, 10, 20, 30, 40);
        ops(1);
        // Constructor 11 builds, from the rectangle in slot 1, a distinct object that the static
        // comparison below finds equal, giving 1.
        Interpreter.createObject(2, 5, 11);
        assertNotSame(obj(1), obj(2));
        ops(1, 2, 3);
        Interpreter.invokeStatic(5, 1);
        assertEquals(1, vm.stack[3]);
        ops(1, 3);
        Interpreter.invokeInstance(2, 5);
        assertEquals(1, vm.stack[3]);
        // Setting fields 1 to 4 to 1, 2, 3, 4 gives width 1, y 2, x 3, height 4, which assertRect
        // states as x 3, y 2.
        for (int field = 1; field <= 4; field++) {
            vm.stack[4] = field;
            Interpreter.setField(2, field, 4);
        }
        assertRect(2, 3, 2, 1, 4);
        ops(1, 2, 3);
        Interpreter.invokeStatic(5, 1);
        // Now that the boxes differ, the comparison gives 0; method 2 gives 0 as well, since x 3
        // to 4 lies wholly left of 10 to 40.
        assertEquals(0, vm.stack[3]);
        ops(1, 2, 3);
        Interpreter.invokeStatic(5, 2);
        assertEquals(0, vm.stack[3]);
        set(-1, 5, 0, 1, 15, 25, 9, 60);
        // Slots 10 to 17 become -1, 5, 0, 1, 15, 25, 9, 60; with width -1 and height 5, only the
        // height changes, from 4 to 5.
        ops(10, 11);
        Interpreter.invokeInstance(2, 4);
        assertRect(2, 3, 2, 1, 5);
        ops(12, 13);
        // With 0 and 1 the height grows by one to 6, and the width stays 1.
        Interpreter.invokeInstance(2, 6);
        assertRect(2, 3, 2, 1, 6);
        ops(14, 15);
        Interpreter.invokeInstance(2, 9);
        assertRect(2, 15, 25, 1, 6);
        ops(1, 2, 3);
        // With its corner moved to 15, 25, the 1 by 6 box lies inside 10..40 by 20..60, so the
        // same method 2 now gives 1.
        Interpreter.invokeStatic(5, 2);
        assertEquals(1, vm.stack[3]);
        ops(3);
        Interpreter.invokeInstance(2, 3);
        assertEquals(0, vm.stack[3]);
        // Rectangle 1 spans x 10 to 39 and y 20 to 59: the edges 40 and 60 fall outside, and the
        // corner 10, 20 falls inside.
        int[][] points = {{39, 59, 1}, {40, 59, 0}, {39, 60, 0}, {10, 20, 1}, {10, 19, 0}};
        for (int[] p : points) {
            set(p[0], p[1]);
            ops(10, 11, 3);
            Interpreter.invokeInstance(1, 8);
            assertEquals(p[2], vm.stack[3]);
        }
        ops(1, 12);
        // Slot 12 still holds 0 from the earlier set; with it, rect 2 takes rect 1's corner 10,
        // 20.
        Interpreter.invokeInstance(2, 1);
        assertRect(2, 10, 20, 1, 6);
        ops(1, 13);
        // With 1 from slot 13, rect 2 is centred: 10 + (30 - 1) / 2 = 24 and 20 + (40 - 6) / 2 =
        // 37 match the expected corner.
        Interpreter.invokeInstance(2, 1);
        assertRect(2, 24, 37, 1, 6);
        set(45, 5);
        ops(10, 11);
        // Method 14 with the point 45, 5, and then method 13 with rect 1, give the box around all
        // three: x from 10 to 46 with the pixel at 45 included, and y from 5 to 60, hence 10, 5,
        // 36, 55.
        Interpreter.invokeInstance(2, 14);
        ops(1);
        Interpreter.invokeInstance(2, 13);
        assertRect(2, 10, 5, 36, 55);
        set(1, 2, 50, 50);
        ops(10, 11, 12, 13);
        // Sets all four values to 1, 2, 50, 50; method 16 then keeps that corner and takes rect
        // 1's size of 30 by 40, and a second call changes nothing.
        Interpreter.invokeInstance(2, 15);
        ops(1, 12);
        Interpreter.invokeInstance(2, 16);
        assertRect(2, 1, 2, 30, 40);
        ops(1, 13);
        Interpreter.invokeInstance(2, 16);
        assertRect(2, 1, 2, 30, 40);
        ops(1);
        Interpreter.invokeInstance(2, 17);
        assertRect(2, 10, 20, 30, 40);
        set(0, 0, 4, 4, 1);
        ops(10, 11);
        Interpreter.invokeInstance(2, 14);
        ops(10, 11, 12, 13);
        // Slot 3 now holds the handle of the new 0, 0, 4, 4 rectangle, replacing the earlier 0 or
        // 1 result there.
        Interpreter.createObject(3, 5, 2);
        ops(1, 10);
        // Slot 10 holds 0, so rect 3 moves to rect 1's corner, as method 1 did for rect 2.
        Interpreter.invokeInstance(3, 7);
        assertRect(3, 10, 20, 4, 4);
        ops(3);
        Interpreter.invokeInstance(2, 12);
        assertRect(2, 10, 20, 4, 4);
        ops(4);
        // The text form lists x, y, width and height, separated by commas.
        Interpreter.invokeInstance(2, 10);
        assertEquals("10,20,4,4", text(4));
        set(0);
        ops(10, 10);
        // A 0 by 0 size makes the check that gave 0 for the 1 by 6 box now give 1.
        Interpreter.invokeInstance(2, 4);
        ops(3);
        Interpreter.invokeInstance(2, 3);
        assertEquals(1, vm.stack[3]);
    }

    @Test
    public void imagesAndDisplay() {
        // With these values, surface 0 holds 12 pixels in rows 4 wide, and a surface 1 exists but
        // a surface 2 does not.
        Game.display = new Display2(2, 4, 3);
        vm.stack[1] = vm.heap.store((byte) 1, new byte[] {0, 1, 2, 1, 0, 1});
        vm.stack[2] = 300;
        ops(1, 2);
        // The width operand 300 is kept as a byte: 300 - 256 = 44.
        Interpreter.createObject(3, 7, 2);
        assertEquals(44, ((Image) obj(3)).width);
        ops(4);
        Interpreter.invokeInstance(3, 3);
        assertEquals(6, vm.stack[4]);
        int[] palette = {0x000000, 0x102030, 0xFFFFFF};
        vm.stack[5] = vm.heap.store((byte) 0, palette);
        ops(5);
        // The kind 0 int array in slot 5 becomes the palette that the image's method 1 reads when
        // it expands indices.
        Interpreter.invokeStatic(6, 3);
        ops(4);
        Interpreter.invokeInstance(3, 1);
        byte[] rgb = (byte[]) vm.arrays[vm.stack[4]];
        // Three bytes per pixel: 6 pixels give 18; pixel 1 with index 1 becomes 10 20 30, and
        // pixel 2 with index 2 becomes FF FF FF, seen as -1.
        assertEquals(18, rgb.length);
        assertArrayEquals(new byte[] {0x10, 0x20, 0x30, -1, -1, -1}, java.util.Arrays.copyOfRange(rgb, 3, 9));
        // The palette is read from the live Java array, so this change shows in the next
        // conversion.
        palette[1] = 0x405060;
        ops(4);
        Interpreter.invokeInstance(3, 1);
        assertEquals(0x40, ((byte[]) vm.arrays[vm.stack[4]])[3]);
        ops(5);
        // After static method 5 with the same palette, later changes to the array no longer show:
        // byte 3 stays 0x40 instead of 0x70.
        Interpreter.invokeStatic(6, 5);
        palette[1] = 0x708090;
        ops(4);
        Interpreter.invokeInstance(3, 1);
        assertEquals(0x40, ((byte[]) vm.arrays[vm.stack[4]])[3]);

        set(7, 2, 1, 1, 2, 9);
        // Slots 10 to 15 become 7, 2, 1, 1, 2, 9; after colour 7 is chosen, the operands 1, 1, 2
        // mark x 1 and 2 of row 1.
        ops(10);
        Interpreter.invokeStatic(6, 1);
        ops(11);
        Interpreter.invokeStatic(6, 4);
        ops(12, 13, 14);
        Interpreter.invokeStatic(6, 6);
        byte[] screen = Display2.getSurface(0).pixels;
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 7, 7, 0, 0, 0, 0, 0}, screen);
        // After method 4 of a new Graphics held in slot 11, the same 1, 1, 2 call also marks row
        // 2, and row 1 keeps its pixels.
        Interpreter.invokeInstance(put11(new Graphics()), 4);
        ops(12, 13, 14);
        Interpreter.invokeStatic(6, 6);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 7, 7, 0, 0, 7, 7, 0}, screen);
        ops(12, 15);
        // Surface 1 comes back in slot 15 as a kind 7 heap entry wrapping it; asking for surface
        // 2, past the last, gives handle 0.
        Interpreter.invokeStatic(6, 2);
        ArrayFactory wrapper = (ArrayFactory) obj(15);
        assertSame(Display2.getSurface(1), ArrayFactory.unwrap(wrapper));
        assertEquals(7, vm.heap.entries[vm.stack[15]].kind);
        ops(14, 15);
        Interpreter.invokeStatic(6, 2);
        assertEquals(0, vm.stack[15]);

        Game.display = new Display2(1, 300, 2);
        set(299, 1, 1, 7);
        ops(13);
        Interpreter.invokeStatic(6, 1);
        ops(10, 11, 12);
        // On a 300 by 2 display, the point 299, 1 is pixel 1 × 300 + 299 = 599, the last one.
        Interpreter.invokeStatic(6, 6);
        assertEquals(7, Display2.getSurface(0).pixels[599]);
    }

    /**
     * Puts the object in slot 11 and returns 11, so it can be passed as the object slot of a call.
     */
    private static int put11(HeapObject o) {
        put(11, o);
        return 11;
    }

    @Test
    public void displayLists() {
        // Methods 2 and 14 report the constructor values 100 and 8.
        Buffer b = new Buffer(100, 8);
        put(1, b);
        Layer source = new Layer(3, 4, true);
        put(2, source);
        put(3, new Rectangle(1, 2, 3, 4));
        put(4, new JString("ab\n"));
        put(5, new Property(6, 10));
        put(6, new Sound(70, 80));
        set(40000, 2, 3, 4, 5, 6, 0);
        // Slots 10 to 16 become 40000, 2, 3, 4, 5, 6, 0; 40000 is recorded as a short, 40000 -
        // 65536 = -25536.
        ops(7);
        Interpreter.invokeInstance(1, 2);
        assertEquals(100, vm.stack[7]);
        ops(7);
        Interpreter.invokeInstance(1, 14);
        assertEquals(8, vm.stack[7]);
        ops(2, 10, 11, 12);
        // While the layer's own buffer is still empty, method 8 adds nothing and head stays 0.
        Interpreter.invokeInstance(1, 8);
        assertEquals(0, b.head);
        source.getBuffer().addEntry(1);
        // Each row gives a method number and then its operand slots; the calls run in order, and
        // their entries append to the buffer's data.
        int[][] calls = {{8, 2, 10, 11, 12}, {8, 2, 11, 12, 13}, {1, 10, 11, 12, 13}, {13, 10, 11, 12, 13},
            {3, 0x12}, {4, 3}, {6, 3}, {7, 11, 12, 13, 14}, {12, 11, 12, 13, 14}, {16, 3},
            {5, 10, 11, 12, 13, 14, 15}, {15, 3, 11, 12}, {9, 10, 11, 12, 13, 14, 15}, {18, 3, 11, 12},
            {10, 4, 5, 11, 12, 16}, {17, 6, 11, 12, 13, 14}, {11, 11, 12, 3}, {11, 11, 12, 3}, {19}, {19}};
        // The int 0x123456 in slot 0x12 is recorded as two shorts: its high part 0x12 and its low
        // 16 bits 0x3456.
        vm.stack[0x12] = 0x123456;
        // Slot 16 changes from 0 to 33, bits 1 and 32, before the calls that pass it.
        vm.stack[16] = 1 | 32;
        for (int[] c : calls) {
            ops(java.util.Arrays.copyOfRange(c, 1, c.length));
            Interpreter.invokeInstance(1, c[0]);
        }
        // The string handle from slot 4 appears cut to a short, and the Rectangle's 1, 2, 3, 4 and
        // the Sound's 70, 80 show up as their values.
        short[] expected = {0, 100, -25536, 2, 3, 0, 100, 2, 3, 4, 3, -25536, 2, 3, 4,
            1, -25536, 2, 3, 4, 2, 0x12, 0x3456, 4, 1, 2, 3, 4, 3, 1, 2, 3, 4, 4, 2, 3, 4, 5,
            5, 2, 3, 4, 5, 5, 1, 2, 3, 4, 6, -25536, 2, 3, 4, 5, 6, 6, 1, 2, 3, 4, 2, 3,
            7, -25536, 2, 3, 4, 5, 6, 7, 1, 2, 3, 4, 2, 3, 8, (short) vm.stack[4], -4, -7, 12, 10,
            9, 70, 80, 2, 3, 4, 5, 10, 0, 2, 3, 1, 2, 3, 4, 10, 90, 2, 3, 1, 2, 3, 4, 11, 11};
        assertEquals(expected.length, b.head);
        assertArrayEquals(expected, java.util.Arrays.copyOf(b.data, b.head));
        // The 107 recorded shorts outgrow the starting capacity of 8, which ends one step of 128
        // larger.
        assertEquals(8 + 128, b.capacity);
        assertEquals(0, b.blockStart);
    }

    @Test
    public void layersSoundsAndTextMetrics() {
        set(5, 6, 1, 0, 'x', 7);
        // Slots 10 to 15 become 5, 6, 1, 0, 'x', 7.
        ops(10, 11, 12);
        // A 5 by 6 layer whose third operand, 1, gives it its own buffer; methods 1 and 5 report 5
        // and 6.
        Interpreter.createObject(1, 3, 3);
        int[] methods = {1, 5};
        int[] expected = {5, 6};
        for (int i = 0; i < 2; i++) {
            ops(2);
            Interpreter.invokeInstance(1, methods[i]);
            assertEquals(expected[i], vm.stack[2]);
        }
        ops(2);
        Interpreter.invokeInstance(1, 4);
        Buffer own = (Buffer) obj(2);
        own.addEntry(3);
        assertSame(own, ((Layer) obj(1)).getSource());
        ops();
        // Method 2 with no operands clears the source.
        Interpreter.invokeInstance(1, 2);
        assertNull(((Layer) obj(1)).getSource());
        ops(10, 11, 13);
        // With 0 from slot 13 as the third operand, the layer has no buffer, and method 4 yields
        // handle 0.
        Interpreter.createObject(1, 3, 3);
        ops(2);
        Interpreter.invokeInstance(1, 4);
        assertEquals(0, vm.stack[2]);

        put(3, new Sound(4, 9));
        ops(2);
        Interpreter.invokeInstance(3, 1);
        assertEquals(4, vm.stack[2]);
        ops(2);
        Interpreter.invokeInstance(3, 2);
        assertEquals(9, vm.stack[2]);

        put(4, new Property(0, 0));
        // Fields 1 and 2 take 6 and 7 from slots 11 and 15.
        Interpreter.setField(4, 1, 11);
        Interpreter.setField(4, 2, 15);
        Interpreter.getField(2, 4, 2);
        assertEquals(7, vm.stack[2]);
        put(5, new JString("a\tbc"));
        ops(5, 2);
        Interpreter.invokeInstance(4, 1);
        // 18 = 3 × 6 for the four characters a, tab, b, c, where 6 is the width measured below for
        // 'x'.
        assertEquals(18, vm.stack[2]);
        ops(14, 2);
        Interpreter.invokeInstance(4, 2);
        assertEquals(6, vm.stack[2]);
        // A newline measures 0 wide; method 3 then gives field 2, which is 7.
        vm.stack[9] = '\n';
        ops(9, 2);
        Interpreter.invokeInstance(4, 2);
        assertEquals(0, vm.stack[2]);
        ops(2);
        Interpreter.invokeInstance(4, 3);
        assertEquals(7, vm.stack[2]);
    }

    @Test
    public void graphicsAndFormsComposeFrames() {
        Game.display = new Display2(1, 2, 2);
        // Only on is enabled; off has a buffer but stays out of the composed frames below.
        Component on = new Component();
        on.enabled = true;
        on.buffer = new Buffer(0, 4);
        Component off = new Component();
        off.buffer = new Buffer(0, 4);
        on.bounds = new Rectangle(1, 1, 1, 1);
        Game.addComponent(on);
        Game.addComponent(off);
        ops();
        Interpreter.createObject(1, 11, 7);
        put(2, on);
        ops(2);
        // Constructor 12 of class 13 takes the component: field 1 shares its bounds, and field 2
        // is the component itself.
        Interpreter.createObject(3, 13, 12);
        Interpreter.getField(4, 3, 1);
        assertSame(on.bounds, obj(4));
        Interpreter.getField(4, 3, 2);
        assertSame(on, obj(4));
        put(5, new Rectangle(0, 0, 2, 2));
        Interpreter.setField(3, 1, 5);
        // 5 - 3 is slot 2, which holds on, so field 2 keeps the same component.
        Interpreter.setField(3, 2, 5 - 3);
        Interpreter.getField(4, 3, 1);
        assertSame(obj(5), obj(4));
        Display2.setClip(1);
        // The Form in slot 3 is used as a Graphics, and both run the same call sequence: after it,
        // depth is 1 and a pass is open. Methods 8, 9 and 3 then close the pass with on's buffer
        // twice in current and one frame counted.
        for (int slot : new int[] {1, 3}) {
            Graphics g = (Graphics) obj(slot);
            for (int m : new int[] {1, 5, 6, 10, 10, 11, 5, 5}) {
                Interpreter.invokeInstance(slot, m);
            }
            assertEquals(1, g.depth);
            assertTrue(g.inPass);
            Interpreter.invokeInstance(slot, 8);
            Interpreter.invokeInstance(slot, 9);
            Interpreter.invokeInstance(slot, 3);
            assertArrayEquals(new Buffer[] {on.buffer, on.buffer}, g.current);
            assertEquals(1, g.frames);
            assertFalse(g.inPass);
        }
        // Method 4 of the Graphics brings clipRows from the 1 set above to 2.
        Interpreter.invokeInstance(1, 4);
        assertEquals(2, Game.display.clipRows);
    }

    @Test
    public void tilemaps() {
        Tilemap map = new Tilemap();
        put(1, map);
        Buffer child = new Buffer(0, 4);
        put(2, child);
        put(3, new Rectangle(10, 10, 5, 5));
        put(4, new Rectangle(0, 0, 1, 1));
        set(0, 1, 12, 14, 15);
        // Slots 10 to 14 become 0, 1, 12, 14, 15; child 1 is set without an area, so the point 12,
        // 14 finds nothing yet.
        ops(11, 2);
        Interpreter.invokeInstance(1, 1);
        ops(12, 13, 6);
        Interpreter.invokeInstance(1, 3);
        assertEquals(0, vm.stack[6]);
        ops(10, 2, 4);
        // Index 0 gets the area 0, 0, 1, 1, and index 1 the area 10, 10, 5, 5, which holds 12, 14.
        Interpreter.invokeInstance(1, 2);
        ops(11, 2, 3);
        Interpreter.invokeInstance(1, 2);
        ops(12, 13, 6);
        Interpreter.invokeInstance(1, 3);
        assertSame(obj(3), obj(6));
        // 15, 15 lies on the exclusive edge 10 + 5 of the second area and outside the first, so
        // nothing matches.
        ops(14, 14, 6);
        Interpreter.invokeInstance(1, 3);
        assertEquals(0, vm.stack[6]);

        map.tileRows = new short[][] {{1, 2}, {3}};
        map.items = new Object[] {child, null};
        map.indices = new short[] {7, 8};
        // Each pass makes a new copy in slot 6 and writes one of the source's fields into it from
        // slot 5, so the copy checked is the one from the last pass.
        for (int field = 1; field <= 3; field++) {
            Interpreter.getField(5, 1, field);
            ops(1, 6);
            Interpreter.invokeStatic(18, 1);
            Interpreter.setField(6, field, 5);
        }
        Tilemap copy = (Tilemap) obj(6);
        assertNotSame(map.tileRows[0], copy.tileRows[0]);
        assertArrayEquals(map.tileRows, copy.tileRows);
        assertArrayEquals(map.items, copy.items);
        assertArrayEquals(map.indices, copy.indices);
        ops(12, 13, 7);
        // The copy shares the children and their areas, so it finds the same rectangle.
        Interpreter.invokeInstance(6, 3);
        assertSame(obj(3), obj(7));
        map.tileRows = null;
        // With tileRows null, reading field 1 leaves slot 5 at the 9 put there.
        vm.stack[5] = 9;
        Interpreter.getField(5, 1, 1);
        assertEquals(9, vm.stack[5]);
    }
}
