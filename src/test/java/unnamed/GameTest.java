/*
 * Checks Game's statics (class 10), Component fields, Item frame counting (class 15), and the
 * Sprites clock and images (class 23), calling through Interpreter with operands in vm slots.
 * Components are registered through class 10 before the hit tests, focus selection, stepping and
 * repaint that follow. The item and sprite checks rely on counters and the animation clock
 * carrying over from one call to the next.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameTest extends VmTestBase {
    /**
     * Builds a component, puts it in slot 1 and registers it through class 10's static method 7;
     * each call reuses slot 1.
     */
    private static Component component(int id, boolean enabled, Rectangle bounds) {
        Component c = new Component();
        c.id = id;
        c.enabled = enabled;
        c.bounds = bounds;
        put(1, c);
        ops(1);
        Interpreter.invokeStatic(10, 7);
        return c;
    }

    @Test
    public void gameFindsSelectsStepsAndRepaints() {
        // hidden is disabled and shares a's 0..10 box; b sits at x 20 to 30 and is the only one
        // with a buffer.
        Component hidden = component(1, false, new Rectangle(0, 0, 10, 10));
        Component a = component(2, true, new Rectangle(0, 0, 10, 10));
        Component b = component(3, true, new Rectangle(20, 0, 10, 10));
        b.buffer = new Buffer(0, 4);
        put(2, new Rectangle(50, 50, 1, 1));
        ops(2, 3);
        // No component covers 50, 50 and no focus is set yet, so the lookup gives handle 0.
        Interpreter.invokeStatic(10, 2);
        assertEquals(0, vm.stack[3]);
        Game.focus = hidden;
        // 5, 5 is inside both hidden and a, and the enabled a is returned; 10, 0 lies just past
        // the right edge of both 0..10 boxes and yields hidden, the focus set above.
        int[][] probes = {{5, 5, 2}, {25, 5, 3}, {10, 0, 1}};
        for (int[] p : probes) {
            put(2, new Rectangle(p[0], p[1], 1, 1));
            ops(2, 3);
            Interpreter.invokeStatic(10, 2);
            assertEquals(p[2], ((Component) obj(3)).id);
        }
        vm.stack[4] = 3;
        ops(4);
        // Selecting by id 3 focuses b; id 9 matches no component and leaves the focus on b.
        Interpreter.invokeStatic(10, 3);
        assertSame(b, Game.focus);
        vm.stack[4] = 9;
        ops(4);
        Interpreter.invokeStatic(10, 3);
        assertSame(b, Game.focus);
        ops(4);
        Interpreter.invokeStatic(10, 4);
        // Constant 5 of class 9 reads back the 9 that method 4 took from slot 4.
        Interpreter.loadConstant(5, 9, 5);
        assertEquals(9, vm.stack[5]);

        Item looping = new Item(6, true);
        Item once = new Item(6, false);
        looping.setActive(2);
        once.setActive(1);
        int clock = Sprites.frame;
        ops();
        // Each step call advances Sprites.frame by one, two in all; afterwards the looping item is
        // back at frame 0, and the other shows status 2.
        Interpreter.invokeStatic(10, 1);
        ops();
        Interpreter.invokeStatic(10, 1);
        assertEquals(0, looping.getFrame());
        assertEquals(2, once.getStatus());
        assertEquals(clock + 2, Sprites.frame);

        vm.stack[6] = 6;
        ops(6, 7);
        // Method 6 gives an int array of the handles of the items made with 6, in the order they
        // were made.
        Interpreter.invokeStatic(10, 6);
        int[] ids = (int[]) vm.arrays[vm.stack[7]];
        assertArrayEquals(new int[] {looping.handle, once.handle}, ids);
        vm.stack[6] = 8;
        ops(6, 7);
        Interpreter.invokeStatic(10, 6);
        assertArrayEquals(ids, (int[]) vm.arrays[vm.stack[7]]);

        ops(0);
        // Only b has a buffer, so the repaint leaves current holding just that buffer.
        Interpreter.invokeStatic(10, 5);
        assertArrayEquals(new Buffer[] {b.buffer}, Game.graphics.current);
    }

    @Test
    public void componentFields() {
        Component c = new Component();
        put(1, c);
        Object[] values = {new Integer(1), new Integer(7), new Integer(8), new Rectangle(0, 0, 1, 1),
            new Buffer(0, 1), new Integer(9), new Form(c), new Attachment()};
        for (int field = 1; field <= 8; field++) {
            Object v = values[field - 1];
            // Integers go in as their values and objects as their handles; each field is read back
            // into slot 3, first set to -1 so that a missing write shows, and must match.
            vm.stack[2] = v instanceof Integer ? ((Integer) v).intValue() : ((HeapObject) v).handle;
            Interpreter.setField(1, field, 2);
            vm.stack[3] = -1;
            Interpreter.getField(3, 1, field);
            assertEquals(vm.stack[2], vm.stack[3]);
        }
        vm.stack[2] = 4;
        ops(2);
        // Method 1 with 4 sets field 6 to 4.
        Interpreter.invokeInstance(1, 1);
        Interpreter.getField(3, 1, 6);
        assertEquals(4, vm.stack[3]);
    }

    /**
     * Runs the method on the item in slot 1 with the given operand slots and returns slot 9, where
     * the result-giving methods here write.
     */
    private static int call(int method, int... slots) {
        ops(slots);
        Interpreter.invokeInstance(1, method);
        return vm.stack[9];
    }

    @Test
    public void itemsCountFrames() {
        vm.stack[2] = 5;
        vm.stack[3] = 1;
        ops(2, 3);
        // Constructor 10 with 5 and 1 registers the item, so Game.getItems(5) lists it first.
        Interpreter.createObject(1, 15, 10);
        assertSame(obj(1), Game.getItems(5)[0]);
        // Slot 2 is reused as the frame count 3 passed to method 1.
        vm.stack[2] = 3;
        assertEquals(0, call(12, 9));
        call(1, 2);
        assertEquals(1, call(6, 9));
        assertEquals(1, call(8, 9));
        assertEquals(0, call(12, 9));
        // Two method 7 steps take method 13's frame to 2, and a third wraps it to 0, since the
        // count is 3.
        call(7);
        call(7);
        assertEquals(2, call(13, 9));
        assertEquals(1, call(5, 9));
        call(7);
        assertEquals(0, call(13, 9));
        // After method 4, methods 6 and 8 drop to 0, method 12 turns to 1, and a further step
        // leaves the frame at 0.
        call(4);
        assertEquals(0, call(6, 9));
        assertEquals(0, call(8, 9));
        assertEquals(1, call(12, 9));
        call(7);
        assertEquals(0, call(13, 9));
        vm.stack[4] = 2;
        vm.stack[5] = 0;
        // Method 3 with 2 and 0 sets the frame to 2; method 2 then brings it back to 0.
        call(3, 4, 5);
        assertEquals(2, call(13, 9));
        assertEquals(0, call(6, 9));
        call(2);
        assertEquals(0, call(13, 9));
        call(3, 4, 3);
        call(14);
        assertEquals(0, call(6, 9));
        call(9);
        assertEquals(0, call(13, 9));

        ops();
        // An item from constructor 11 with no operands, given the same count of 3, counts three
        // steps up to 3 without wrapping.
        Interpreter.createObject(1, 15, 11);
        call(1, 2);
        call(7);
        call(7);
        call(7);
        assertEquals(3, call(13, 9));
        assertEquals(2, call(8, 9));
        assertEquals(0, call(5, 9));
        put(2, new ItemLink());
        Interpreter.setField(1, 1, 2);
        Interpreter.getField(3, 1, 1);
        assertEquals(vm.stack[2], vm.stack[3]);
    }

    @Test
    public void spritesAnimateAndDraw() {
        // The surface has 8 pixels in rows of 4; f0 is one row of 2 pixels, and f1 is two rows of
        // 2.
        Game.display = new Display2(1, 4, 2);
        Image f0 = new Image(new byte[] {1, 2}, (byte) 2);
        Image f1 = new Image(new byte[] {3, 4, 5, 6}, (byte) 2);
        vm.stack[1] = vm.heap.store((byte) 0, new int[] {f0.handle, f1.handle});
        vm.stack[2] = vm.heap.store((byte) 0, new int[] {1, 0, 1});
        ops(1, 2, 3);
        // Builds a sprite from the frame handles in slot 1 and the sequence 1, 0, 1 in slot 2; it
        // shows f0, so it is 2 wide and 1 high.
        Interpreter.invokeStatic(23, 6);
        Image sprite = (Image) obj(3);
        ops(3, 4);
        Interpreter.invokeStatic(23, 8);
        assertEquals(2, vm.stack[4]);
        ops(3, 4);
        Interpreter.invokeStatic(23, 9);
        assertEquals(1, vm.stack[4]);
        vm.stack[5] = 1;
        ops(3, 5, 6);
        // Cloning frame 1 copies f1's pixels into a new array, giving a still image 2 high.
        Interpreter.invokeStatic(23, 7);
        Image still = (Image) obj(6);
        assertArrayEquals(f1.pixels, still.pixels);
        assertNotSame(f1.pixels, still.pixels);
        ops(6, 4);
        Interpreter.invokeStatic(23, 9);
        assertEquals(2, vm.stack[4]);
        vm.stack[7] = 0;
        vm.stack[8] = 3;
        ops(6, 4);
        Interpreter.invokeStatic(23, 5);

        vm.stack[10] = 100;
        ops(10, 7, 8);
        // Starts animation 100 over 3 frames from frame 0 at the current clock, then selects it.
        Interpreter.invokeStatic(23, 2);
        ops(10);
        Interpreter.invokeStatic(23, 4);
        int[] shown = new int[4];
        // With loop set by slot 5, the steps 0, 1, 2, 0 map through the sequence to 1, 0, 1, 1,
        // with one clock tick per pass.
        for (int i = 0; i < 4; i++) {
            ops(3, 5, 9);
            Interpreter.invokeStatic(23, 12);
            shown[i] = vm.stack[9];
            ops();
            Interpreter.invokeStatic(23, 1);
        }
        assertArrayEquals(new int[] {1, 0, 1, 1}, shown);
        ops(3, 7, 9);
        // Without looping, the four ticks since the start stop at step 2, the last, and
        // sequence[2] is 1.
        Interpreter.invokeStatic(23, 12);
        assertEquals(1, vm.stack[9]);
        vm.stack[11] = 55;
        // Static field 1 is the clock; after method 10 it reads 0 instead of 55.
        Interpreter.storeStaticField(23, 1, 11);
        ops();
        Interpreter.invokeStatic(23, 10);
        Interpreter.loadConstant(11, 23, 1);
        assertEquals(0, vm.stack[11]);
        ops();
        // After all animations stop, nothing is selected, so the frame is -1.
        Interpreter.invokeStatic(23, 3);
        ops(3, 5, 9);
        Interpreter.invokeStatic(23, 12);
        assertEquals(-1, vm.stack[9]);

        vm.stack[12] = 3;
        // Draws frame 1 at x 3: its x 3 column gives 3 and 5 at pixels 3 and 7, while the x 4
        // column holding 4 and 6 is not among the expected pixels; frame 0 then lands at 0, 0 as
        // 1, 2.
        ops(3, 12, 7, 5);
        Interpreter.invokeStatic(23, 11);
        ops(3, 7, 7, 7);
        Interpreter.invokeStatic(23, 11);
        assertArrayEquals(new byte[] {1, 2, 0, 3, 0, 0, 0, 5}, Display2.getSurface(0).pixels);
        vm.stack[13] = 0;
        // Frames handle 0 from slot 13 gives no sprite, so the result is handle 0.
        ops(13, 2, 9);
        Interpreter.invokeStatic(23, 6);
        assertEquals(0, vm.stack[9]);
    }
}
