/*
 * Runs the native side of a bytecode interpreter. The dispatch methods receive numeric selectors
 * (class, type, field or method numbers and slot indices), read any further operand bytes from
 * vm.code, call the matching native constructor, static, field or instance member, and write
 * results back into vm.stack slots. Objects and arrays travel as int handles that index
 * vm.objects, vm.arrays and vm.heap.entries, and a null reference is written as handle 0.
 * createObject, invokeStatic and invokeInstance load vm.savedPc into pc, advance it one byte per
 * operand and store it back, so each case must read exactly the operands the bytecode holds, in
 * the same order. loadConstant, storeStaticField, getField and setField take all their operands as
 * arguments and leave pc alone.
 */
package unnamed;

import com.ama.dotama.bootstrap.AEEMidlet;

import java.util.Random;

import javax.microedition.lcdui.Display;

/**
 * Dispatches script calls onto native objects. Operands are slot indices read
 * from the code stream; values and object handles live in the VM stack.
 */
public final class Interpreter {
    /**
     * Shared machine state that every method here reads and writes: code holds the operand bytes,
     * stack holds slot values and handles, objects and arrays resolve handles, and heap.entries
     * carries each handle's kind, state and parent. It must be assigned before any method is
     * called.
     */
    public static VmState vm;

    /**
     * Code cursor used while a call decodes its operands. It always points at the last byte
     * consumed, because each read pre-increments it. It is copied from vm.savedPc on entry and
     * written back on exit, so it is only meaningful during a call.
     */
    static int pc;
    /**
     * Scratch holders for decoded operand slot indices. By the convention below, operandB is the
     * slot that receives a result and operandC to operandH are argument slots. Each holds a value
     * from 0 to 255, because every read masks the code byte with 0xFF. A value lasts only until
     * the next read overwrites it.
     */
    private static int operandB;
    private static int operandC;
    private static int operandD;
    private static int operandE;
    private static int operandF;
    private static int operandG;
    private static int operandH;

    /**
     * Returns the position of the first vm.opcodes entry whose op, kind and variant all equal the
     * arguments. Callers pass that position to vm.heap.store as the kind tag for a new array
     * entry.
     */
    private static byte findOpcode(byte op, byte kind, byte variant) {
        // Linear scan in table order, repeated on every call, so when entries are duplicated the
        // earliest one wins.
        for (int i = 0; i < vm.opcodes.length; i++) {
            if (op == vm.opcodes[i].op
                    && kind == vm.opcodes[i].kind
                    && variant == vm.opcodes[i].variant) {
                // Narrowing to byte keeps the low eight bits, so positions above 127 come back
                // negative. For example, position 200 is returned as -56.
                return (byte) i;
            }
        }
        // When nothing matches, the method falls back to position 0, the same result as a match on
        // the first entry.
        return 0;
    }

    /**
     * Builds a native object chosen by classId and ctorVariant, reading that constructor's
     * argument slots from the code stream, and stores the new object's handle in destSlot. A
     * classId or ctorVariant with no case reads no operand bytes and stores 0.
     */
    public static void createObject(int destSlot, int classId, int ctorVariant) {
        // Operands begin right after the byte vm.savedPc points at. Each ++pc below moves one byte
        // forward before reading.
        pc = vm.savedPc;

        HeapObject result = null;
        switch (classId) {
            case 3:
                switch (ctorVariant) {
                    case 3:
                        // Three argument slots: two ints and a flag. Any nonzero value in the
                        // third slot passes true.
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        result = new Layer(vm.stack[operandC],
                                vm.stack[operandD], vm.stack[operandE] != 0);
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (ctorVariant) {
                    case 2:
                        // Four int argument slots, passed to the Rectangle constructor in code
                        // order.
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        result = new Rectangle(vm.stack[operandC],
                                vm.stack[operandD], vm.stack[operandE],
                                vm.stack[operandF]);
                        break;
                    case 11:
                        // The slot holds a handle, which is resolved through vm.objects and cast
                        // to Rectangle. A handle to another kind fails with ClassCastException at
                        // this cast.
                        operandC = vm.code[++pc] & 0xFF;
                        result = new Rectangle((Rectangle) vm.objects[vm.stack[operandC]]);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (ctorVariant) {
                    case 2:
                        // First slot: handle of a byte array in vm.arrays. Second slot: int
                        // narrowed to byte, keeping its low eight bits.
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        result = new Image((byte[]) vm.arrays[vm.stack[operandC]],
                                (byte) vm.stack[operandD]);
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (ctorVariant) {
                    case 3:
                        // Copy-constructs from another JString, resolved by handle.
                        operandC = vm.code[++pc] & 0xFF;
                        result = new JString((JString) vm.objects[vm.stack[operandC]]);
                        break;
                    case 7:
                        // Variants 7, 10, 11 and 15 pass the same slot value as int, char, byte or
                        // short, which selects a different JString constructor. The narrowing
                        // casts truncate: with slot value 300, variant 11 passes (byte) 44, and
                        // with 70000, variant 15 passes (short) 4464.
                        operandC = vm.code[++pc] & 0xFF;
                        result = new JString(vm.stack[operandC]);
                        break;
                    case 10:
                        operandC = vm.code[++pc] & 0xFF;
                        result = new JString((char) vm.stack[operandC]);
                        break;
                    case 11:
                        operandC = vm.code[++pc] & 0xFF;
                        result = new JString((byte) vm.stack[operandC]);
                        break;
                    case 15:
                        operandC = vm.code[++pc] & 0xFF;
                        result = new JString((short) vm.stack[operandC]);
                        break;
                    case 19:
                        operandC = vm.code[++pc] & 0xFF;
                        // Resolves a char array handle. Variant 21 below does the same for a byte
                        // array, and variant 20 passes nonzero as true.
                        result = new JString((char[]) vm.arrays[vm.stack[operandC]]);
                        break;
                    case 20:
                        operandC = vm.code[++pc] & 0xFF;
                        result = new JString(vm.stack[operandC] != 0);
                        break;
                    case 21:
                        operandC = vm.code[++pc] & 0xFF;
                        result = new JString((byte[]) vm.arrays[vm.stack[operandC]]);
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                switch (ctorVariant) {
                    case 7:
                        // The only constructor here that reads no operand bytes besides Item
                        // variant 11, Calendar variant 7 and Random2 variant 2, so pc stays where
                        // it was.
                        result = new Graphics();
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                switch (ctorVariant) {
                    case 12:
                        operandC = vm.code[++pc] & 0xFF;
                        // One argument: handle of a Component resolved through vm.objects.
                        result = new Form((Component) vm.objects[vm.stack[operandC]]);
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (ctorVariant) {
                    case 10:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        // Two slots: an int and a flag, where nonzero means true.
                        result = new Item(vm.stack[operandC], vm.stack[operandD] != 0);
                        break;
                    case 11:
                        result = new Item();
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (ctorVariant) {
                    case 2:
                        operandC = vm.code[++pc] & 0xFF;
                        // The only argument is a JString handle.
                        result = new Stream((JString) vm.objects[vm.stack[operandC]]);
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                switch (ctorVariant) {
                    case 4:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        // Six consecutive int slots are read first and then passed in code order,
                        // so C through H map to constructor parameters one to six.
                        operandG = vm.code[++pc] & 0xFF;
                        operandH = vm.code[++pc] & 0xFF;
                        result = new Calendar(vm.stack[operandC], vm.stack[operandD],
                                vm.stack[operandE], vm.stack[operandF],
                                vm.stack[operandG], vm.stack[operandH]);
                        break;
                    case 7:
                        result = new Calendar();
                        break;
                    case 8:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        // Three-slot variant. Variant 7 above takes no arguments.
                        result = new Calendar(vm.stack[operandC], vm.stack[operandD],
                                vm.stack[operandE]);
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                switch (ctorVariant) {
                    case 2:
                        // Variant 2 takes no argument. Variant 4 below reads one int slot.
                        result = new Random2();
                        break;
                    case 4:
                        operandC = vm.code[++pc] & 0xFF;
                        result = new Random2(vm.stack[operandC]);
                        break;
                    default:
                        break;
                }
                break;
        }
        // A null result, from any unmatched selector, is stored as handle 0 rather than left
        // unchanged in the slot.
        vm.stack[destSlot] = result == null ? 0 : result.handle;
        // Writes the advanced cursor back so the caller resumes after the last operand byte this
        // constructor consumed.
        vm.savedPc = pc;
    }

    /** Loads a built-in constant or static field value into the destination slot. */
    public static void loadConstant(int destSlot, int typeTag, int branch) {
        // Selects a literal by typeTag and branch and writes it to destSlot. Type tags 9, 10 and
        // 23 also read static fields whose current values can be changed by storeStaticField with
        // the same tag and index. An unknown tag or branch returns without writing, so the slot
        // keeps its old value.
        switch (typeTag) {
            case 1:
                switch (branch) {
                    case 0:
                        vm.stack[destSlot] = 0;
                        return;
                    case 1:
                        vm.stack[destSlot] = 6;
                        return;
                    default:
                        return;
                }
            case 2:
                switch (branch) {
                    case 0:
                        vm.stack[destSlot] = 32;
                        return;
                    case 1:
                        vm.stack[destSlot] = 8;
                        return;
                    case 2:
                        vm.stack[destSlot] = 4;
                        return;
                    case 3:
                        vm.stack[destSlot] = 1;
                        return;
                    case 4:
                        vm.stack[destSlot] = 16;
                        return;
                    case 5:
                        vm.stack[destSlot] = 2;
                        return;
                    default:
                        return;
                }
            case 4:
                switch (branch) {
                    case 0:
                        vm.stack[destSlot] = 3;
                        return;
                    case 1:
                        vm.stack[destSlot] = 0;
                        return;
                    case 2:
                        vm.stack[destSlot] = 19;
                        return;
                    case 3:
                        vm.stack[destSlot] = 2;
                        return;
                    case 4:
                        vm.stack[destSlot] = 18;
                        return;
                    case 5:
                        vm.stack[destSlot] = 16;
                        return;
                    case 6:
                        vm.stack[destSlot] = 1;
                        return;
                    case 7:
                        vm.stack[destSlot] = 17;
                        return;
                    default:
                        return;
                }
            case 9:
                switch (branch) {
                    case 0:
                        vm.stack[destSlot] = 0;
                        return;
                    case 1:
                        vm.stack[destSlot] = 1;
                        return;
                    case 2:
                        vm.stack[destSlot] = 0;
                        return;
                    case 3:
                        vm.stack[destSlot] = 240;
                        return;
                    case 4:
                        vm.stack[destSlot] = 2;
                        return;
                    case 5:
                        // Live value. After storeStaticField(9, 5, s) runs, this branch returns
                        // what slot s held at that time.
                        vm.stack[destSlot] = Settings.mode;
                        return;
                    case 6:
                        vm.stack[destSlot] = 300;
                        return;
                    case 7:
                        vm.stack[destSlot] = Settings.vibrateOn ? 1 : 0;
                        return;
                    case 8:
                        // Object-valued statics are returned as handles, and null becomes 0.
                        // Branches 11 and 14 below follow the same rule.
                        vm.stack[destSlot] = Settings.name == null ? 0 : Settings.name.handle;
                        return;
                    case 9:
                        vm.stack[destSlot] = 1;
                        return;
                    case 10:
                        vm.stack[destSlot] = Settings.soundOn ? 1 : 0;
                        return;
                    case 11:
                        vm.stack[destSlot] = Settings.prop == null ? 0 : Settings.prop.handle;
                        return;
                    case 12:
                        vm.stack[destSlot] = 2;
                        return;
                    case 13:
                        vm.stack[destSlot] = Settings.musicOn ? 1 : 0;
                        return;
                    case 14:
                        vm.stack[destSlot] = Settings.bounds == null ? 0 : Settings.bounds.handle;
                        return;
                    default:
                        return;
                }
            case 10:
                switch (branch) {
                    case 0:
                        // Branches 0 to 3 mirror storeStaticField type tag 10, index for index, so
                        // a value written under one index is read back under the same index.
                        vm.stack[destSlot] = Game.display == null ? 0 : Game.display.handle;
                        return;
                    case 1:
                        vm.stack[destSlot] = Game.scene == null ? 0 : Game.scene.handle;
                        return;
                    case 2:
                        vm.stack[destSlot] = Game.instance == null ? 0 : Game.instance.handle;
                        return;
                    case 3:
                        vm.stack[destSlot] = Game.focus == null ? 0 : Game.focus.handle;
                        return;
                    default:
                        return;
                }
            case 14:
                switch (branch) {
                    case 0:
                        vm.stack[destSlot] = 1;
                        return;
                    case 1:
                        vm.stack[destSlot] = 2;
                        return;
                    case 2:
                        vm.stack[destSlot] = 3;
                        return;
                    default:
                        return;
                }
            case 17:
                switch (branch) {
                    case 0:
                        // Fixed literals, including negative ones, written as they stand. No
                        // branch of this tag reads any state.
                        vm.stack[destSlot] = -8;
                        return;
                    case 1:
                        vm.stack[destSlot] = -3;
                        return;
                    case 2:
                        vm.stack[destSlot] = 27;
                        return;
                    case 3:
                        vm.stack[destSlot] = -1;
                        return;
                    case 4:
                        vm.stack[destSlot] = -5;
                        return;
                    case 5:
                        vm.stack[destSlot] = -7;
                        return;
                    case 6:
                        vm.stack[destSlot] = 23;
                        return;
                    case 7:
                        vm.stack[destSlot] = -1;
                        return;
                    case 8:
                        vm.stack[destSlot] = 155;
                        return;
                    case 9:
                        vm.stack[destSlot] = 91;
                        return;
                    case 10:
                        vm.stack[destSlot] = -2;
                        return;
                    case 11:
                        vm.stack[destSlot] = -4;
                        return;
                    case 12:
                        vm.stack[destSlot] = 59;
                        return;
                    case 13:
                        vm.stack[destSlot] = 16711935;
                        return;
                    case 14:
                        vm.stack[destSlot] = -6;
                        return;
                }
                // Reached only when no case of tag 17 matched. The slot is left unchanged, as for
                // every other unmatched branch.
                return;
            case 18:
                switch (branch) {
                    case 0:
                        vm.stack[destSlot] = 0;
                        return;
                    case 1:
                        vm.stack[destSlot] = 7;
                        return;
                    case 2:
                        vm.stack[destSlot] = 8;
                        return;
                    case 3:
                        vm.stack[destSlot] = 7;
                        return;
                    case 4:
                        vm.stack[destSlot] = 0;
                        return;
                    case 5:
                        vm.stack[destSlot] = 5;
                        return;
                    case 6:
                        vm.stack[destSlot] = 3;
                        return;
                    case 7:
                        vm.stack[destSlot] = 2;
                        return;
                    case 8:
                        vm.stack[destSlot] = 7;
                        return;
                    case 9:
                        vm.stack[destSlot] = 4;
                        return;
                    case 10:
                        vm.stack[destSlot] = 4;
                        return;
                    case 11:
                        vm.stack[destSlot] = 1;
                        return;
                    case 12:
                        vm.stack[destSlot] = 3;
                        return;
                    case 13:
                        vm.stack[destSlot] = 1;
                        return;
                    case 14:
                        vm.stack[destSlot] = 2;
                        return;
                    case 15:
                        vm.stack[destSlot] = 6;
                        return;
                    case 16:
                        vm.stack[destSlot] = 5;
                        return;
                    case 17:
                        vm.stack[destSlot] = 3;
                        return;
                    case 18:
                        vm.stack[destSlot] = 6;
                        return;
                    case 19:
                        vm.stack[destSlot] = 6;
                        return;
                    case 20:
                        vm.stack[destSlot] = 3;
                        return;
                    case 21:
                        vm.stack[destSlot] = 4;
                        return;
                }
                return;
            case 23:
                switch (branch) {
                    case 0:
                        vm.stack[destSlot] = 101;
                        return;
                    case 1:
                        // Only live value under tag 23. storeStaticField(23, 1, s) writes the same
                        // field, and every other branch here is a literal.
                        vm.stack[destSlot] = Sprites.frame;
                        return;
                    case 2:
                        vm.stack[destSlot] = 100;
                        return;
                    case 3:
                        vm.stack[destSlot] = 105;
                        return;
                    case 4:
                        vm.stack[destSlot] = 100;
                        return;
                    case 5:
                        vm.stack[destSlot] = 2;
                        return;
                    case 6:
                        vm.stack[destSlot] = 0;
                        return;
                    case 7:
                        vm.stack[destSlot] = 103;
                        return;
                    case 8:
                        vm.stack[destSlot] = 104;
                        return;
                    case 9:
                        vm.stack[destSlot] = 1;
                        return;
                    case 10:
                        vm.stack[destSlot] = 102;
                        return;
                }
                return;
        }
    }

    /**
     * Writes a slot value into a static field chosen by typeTag and fieldIndex. Only indices that
     * loadConstant reads back as live values have a case here. Any other pair returns without
     * effect, and pc is never touched.
     */
    public static void storeStaticField(int typeTag, int fieldIndex, int srcSlot) {
        switch (typeTag) {
            case 9:
                switch (fieldIndex) {
                    case 5:
                        // Int fields copy the slot value as it is.
                        Settings.mode = vm.stack[srcSlot];
                        return;
                    case 7:
                        // Flag fields take any nonzero slot value as true, so 2 and -1 both store
                        // true.
                        Settings.vibrateOn = vm.stack[srcSlot] != 0;
                        return;
                    case 8:
                        // Object fields resolve the slot's handle through vm.objects before
                        // casting. A handle whose object has another type fails with
                        // ClassCastException.
                        Settings.name = (JString) vm.objects[vm.stack[srcSlot]];
                        return;
                    case 10:
                        Settings.soundOn = vm.stack[srcSlot] != 0;
                        return;
                    case 11:
                        Settings.prop = (Property) vm.objects[vm.stack[srcSlot]];
                        return;
                    case 13:
                        Settings.musicOn = vm.stack[srcSlot] != 0;
                        return;
                    case 14:
                        Settings.bounds = (Rectangle) vm.objects[vm.stack[srcSlot]];
                        return;
                    default:
                        return;
                }
            case 10:
                switch (fieldIndex) {
                    case 0:
                        // Same handle resolution for the four Game statics, one per field index.
                        Game.display = (Display2) vm.objects[vm.stack[srcSlot]];
                        return;
                    case 1:
                        Game.scene = (ObjectTable) vm.objects[vm.stack[srcSlot]];
                        return;
                    case 2:
                        Game.instance = (Game) vm.objects[vm.stack[srcSlot]];
                        return;
                    case 3:
                        Game.focus = (Component) vm.objects[vm.stack[srcSlot]];
                        return;
                    default:
                        return;
                }
            case 23:
                switch (fieldIndex) {
                    case 1:
                        // The only writable field of tag 23. loadConstant(23, 1, d) reads it back.
                        Sprites.frame = vm.stack[srcSlot];
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Calls a native static method chosen by typeTag and methodIndex. Within each case, source
     * slots are read first and the result slot, operandB, is read last, so the byte layout is
     * sources then destination. An unmatched pair reads nothing and leaves pc where it was.
     */
    public static void invokeStatic(int typeTag, int methodIndex) {
        pc = vm.savedPc;
        switch (typeTag) {
            case 5:
                switch (methodIndex) {
                    case 1:
                        // Reads two Rectangle handle slots and then the result slot. The boolean
                        // from the call is stored as 1 or 0.
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = Rectangle.sameRect(
                                (Rectangle) vm.objects[vm.stack[operandC]],
                                (Rectangle) vm.objects[vm.stack[operandD]]) ? 1 : 0;
                        break;
                    case 2:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = Rectangle.intersects(
                                (Rectangle) vm.objects[vm.stack[operandC]],
                                (Rectangle) vm.objects[vm.stack[operandD]]) ? 1 : 0;
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (methodIndex) {
                    case 1:
                        operandC = vm.code[++pc] & 0xFF;
                        // The one argument is passed as a raw int.
                        Display2.setColorIndex(vm.stack[operandC]);
                        break;
                    case 2:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // A non-null surface is wrapped by ArrayFactory.wrapArray with tag 48 and
                        // the surface's own heap-entry kind, and the wrapper's handle is stored. A
                        // null surface stores 0.
                        Image surface = Display2.getSurface(vm.stack[operandC]);
                        vm.stack[operandB] = surface == null
                                ? 0
                                : ArrayFactory.wrapArray((byte) 48,
                                        vm.heap.entries[surface.handle].kind,
                                        surface).handle;
                        break;
                    case 3:
                        operandC = vm.code[++pc] & 0xFF;
                        // The slot must hold a handle to an int array, or the cast fails. Case 5
                        // below takes the same argument.
                        Display2.setPalette((int[]) vm.arrays[vm.stack[operandC]]);
                        break;
                    case 4:
                        operandC = vm.code[++pc] & 0xFF;
                        Display2.setClip(vm.stack[operandC]);
                        break;
                    case 5:
                        operandC = vm.code[++pc] & 0xFF;
                        Display2.loadPalette((int[]) vm.arrays[vm.stack[operandC]]);
                        break;
                    case 6:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        // Three int slots are passed in code order.
                        Display2.drawBlock(vm.stack[operandC], vm.stack[operandD],
                                vm.stack[operandE]);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (methodIndex) {
                    case 1: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        JString key = (JString) vm.objects[vm.stack[operandC]];
                        // Reads a MIDlet application property, using the JString's Java form as
                        // the key. getAppProperty returns null for an absent key, and that case
                        // stores handle 0.
                        String appProperty = AEEMidlet.instance.getAppProperty(key.toJavaString());
                        JString prop = appProperty != null
                                ? new JString(appProperty)
                                : null;
                        vm.stack[operandB] = prop == null ? 0 : prop.handle;
                        break;
                    }
                    case 2:
                        operandC = vm.code[++pc] & 0xFF;
                        JString text = (JString) vm.objects[vm.stack[operandC]];
                        // Case 2 prints with a line break. Case 4 below prints the same way
                        // without one.
                        System.out.println(text.toJavaString());
                        break;
                    case 3:
                        operandB = vm.code[++pc] & 0xFF;
                        // The Random is created on the first call and kept in Settings.random, so
                        // every later call draws from the same generator.
                        if (Settings.random == null) {
                            Settings.random = new Random();
                        }
                        // nextInt() without a bound can return any int, negatives included.
                        vm.stack[operandB] = Settings.random.nextInt();
                        break;
                    case 4:
                        operandC = vm.code[++pc] & 0xFF;
                        JString printStr = (JString) vm.objects[vm.stack[operandC]];
                        System.out.print(printStr.toJavaString());
                        break;
                    case 5: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        byte[] bytes = (byte[]) vm.arrays[vm.stack[operandC]];
                        // Slot D holds the byte offset, and bytes at offset and offset + 1 are
                        // read. For example, 0x34 then 0x12 gives 0x1234, which is 4660. 0x00 then
                        // 0x80 gives -32768, because the high byte is sign-extended before the
                        // short cast keeps the low 16 bits.
                        int offset = vm.stack[operandD];
                        // little-endian signed 16-bit value
                        vm.stack[operandB] = (short) ((0xFF & bytes[offset])
                                | (bytes[offset + 1] << 8));
                        break;
                    }
                    case 6:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // Passes the key as a JString object resolved by handle and stores the int
                        // that readSettingKey returns.
                        vm.stack[operandB] = Settings.readSettingKey((JString) vm.objects[vm.stack[operandC]]);
                        break;
                    case 7:
                        operandB = vm.code[++pc] & 0xFF;
                        // Stores the constant 0 after reading only the result slot.
                        vm.stack[operandB] = 0;
                        break;
                    case 8:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        operandG = vm.code[++pc] & 0xFF;

                        // Both array slots hold handles of ArrayFactory wrappers, which are
                        // unwrapped to the raw arrays before copying. System.arraycopy throws
                        // ArrayStoreException if the two arrays have different element types, and
                        // IndexOutOfBoundsException if the start indices and length leave either
                        // array's bounds.
                        Object srcArrayObj = ArrayFactory.unwrap((ArrayFactory) vm.objects[vm.stack[operandC]]);
                        int srcStart = vm.stack[operandD];
                        Object destArrayObj = ArrayFactory.unwrap((ArrayFactory) vm.objects[vm.stack[operandE]]);
                        int destStart = vm.stack[operandF];
                        int copyLength = vm.stack[operandG];
                        System.arraycopy(srcArrayObj, srcStart, destArrayObj, destStart, copyLength);
                        break;
                    case 9:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        // Four slots: two ints, a byte array handle and an int, passed to
                        // writeSetting in that order.
                        Settings.writeSetting(vm.stack[operandC], vm.stack[operandD],
                                (byte[]) vm.arrays[vm.stack[operandE]], vm.stack[operandF]);
                        break;
                    case 10: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        byte[] readResult = Settings.readSetting(vm.stack[operandC]);
                        // The returned byte array is registered as a new heap entry, tagged with
                        // the kind index that findOpcode finds for (4, 0, 1), and the new handle
                        // is stored in the result slot.
                        vm.stack[operandB] = vm.heap.store(findOpcode((byte) 4, (byte) 0, (byte) 1), readResult);
                        break;
                    }
                    case 11:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        {
                            // Each slot may hold a byte sign-extended to int. Adding 256 to a
                            // negative value restores its unsigned form: -1 becomes 255. With lo
                            // -1 and hi 2, the result is 255 + 512 = 767. The char cast keeps 16
                            // bits, so the stored value lies between 0 and 65535.
                            int loByte = vm.stack[operandC];
                            int hiByte = vm.stack[operandD];
                            if (loByte < 0) loByte += 256;
                            if (hiByte < 0) hiByte += 256;
                            vm.stack[operandB] = (char) (loByte + (hiByte << 8));
                        }
                        break;
                    case 12:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // MIDP Display.vibrate takes a duration in milliseconds and returns false
                        // when the device cannot vibrate, so the slot gets 0 in that case and 1
                        // otherwise.
                        vm.stack[operandB] = Display.getDisplay(AEEMidlet.instance)
                                .vibrate(vm.stack[operandC]) ? 1 : 0;
                        break;
                    case 13:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // Three argument slots and then the result slot. The int returned by
                        // writeSettingKey is stored directly.
                        vm.stack[operandB] = Settings.writeSettingKey(vm.stack[operandC],
                                (byte[]) vm.arrays[vm.stack[operandD]], vm.stack[operandE]);
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (methodIndex) {
                    case 1:
                        // Takes no operands, so pc does not move.
                        Game.update();
                        break;
                    case 2: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // The argument is a Rectangle handle, and the component found is stored as
                        // a handle.
                        Component found = Game.findComponent((Rectangle) vm.objects[vm.stack[operandC]]);
                        // No component and no focus give null, which becomes handle 0.
                        vm.stack[operandB] = found == null ? 0 : found.handle;
                        break;
                    }
                    case 3:
                        operandC = vm.code[++pc] & 0xFF;
                        Game.select(vm.stack[operandC]);
                        break;
                    case 4:
                        operandC = vm.code[++pc] & 0xFF;
                        Game.setMode(vm.stack[operandC]);
                        break;
                    case 5:
                        operandC = vm.code[++pc] & 0xFF;
                        Game.repaint();
                        break;
                    case 6: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // When getItems returns null, nothing is written and the result slot keeps
                        // its previous value.
                        Item[] items = Game.getItems(vm.stack[operandC]);
                        if (items != null) {
                            // Allocates an int array of the same length as a new heap entry tagged
                            // by findOpcode(48, 15, 1), and stores its handle before filling it.
                            int handle = vm.heap.store(findOpcode((byte) 48, (byte) 15, (byte) 1),
                                    new int[items.length]);
                            vm.stack[operandB] = handle;
                            int[] ids = (int[]) vm.arrays[handle];
                            for (int i = 0; i < ids.length; i++) {
                                // Each native Item becomes its handle and null becomes 0, so
                                // scripts see an array of handles rather than objects.
                                ids[i] = items[i] == null ? 0 : items[i].handle;
                            }
                        }
                        break;
                    }
                    case 7:
                        operandC = vm.code[++pc] & 0xFF;
                        Game.addComponent((Component) vm.objects[vm.stack[operandC]]);
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (methodIndex) {
                    case 1: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // The source Tilemap is resolved by handle, and the handle of the copy
                        // goes to the result slot.
                        Tilemap clone = Tilemap.copy((Tilemap) vm.objects[vm.stack[operandC]]);
                        vm.stack[operandB] = clone.handle;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 23:
                switch (methodIndex) {
                    case 1:
                        Sprites.nextFrame();
                        break;
                    case 2:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        // Three int slots are passed in code order.
                        Sprites.start(vm.stack[operandC], vm.stack[operandD], vm.stack[operandE]);
                        break;
                    case 3:
                        Sprites.stopAll();
                        break;
                    case 4:
                        operandC = vm.code[++pc] & 0xFF;
                        Sprites.select(vm.stack[operandC]);
                        break;
                    case 5:
                        // operands are consumed but unused
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        break;
                    case 6: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        Image[] imgArray = null;
                        // Slot C holds a handle to an int array of Image handles. Each element is
                        // resolved through vm.objects into a new Image array. A null handle array
                        // passes null to createSprite.
                        int[] imageHandles = (int[]) vm.arrays[vm.stack[operandC]];
                        if (imageHandles != null) {
                            imgArray = new Image[imageHandles.length];
                            for (int i = 0; i < imageHandles.length; i++) {
                                imgArray[i] = (Image) vm.objects[imageHandles[i]];
                            }
                        }
                        // Slot D is passed as an int array resolved by handle. A null sprite
                        // result stores 0.
                        Image spriteResult = Sprites.createSprite(imgArray,
                                (int[]) vm.arrays[vm.stack[operandD]]);
                        vm.stack[operandB] = spriteResult == null ? 0 : spriteResult.handle;
                        break;
                    }
                    case 7: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // Source image handle and an int. A null clone stores 0.
                        Image cloned = Sprites.cloneSprite((Image) vm.objects[vm.stack[operandC]],
                                vm.stack[operandD]);
                        vm.stack[operandB] = cloned == null ? 0 : cloned.handle;
                        break;
                    }
                    case 8:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // Width and height (case 9) are stored as plain ints read from the sprite
                        // image.
                        vm.stack[operandB] = Sprites.getSpriteWidth((Image) vm.objects[vm.stack[operandC]]);
                        break;
                    case 9:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = Sprites.getSpriteHeight((Image) vm.objects[vm.stack[operandC]]);
                        break;
                    case 10:
                        Sprites.reset();
                        break;
                    case 11:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        // Image handle plus three int slots, in code order.
                        Sprites.drawSprite((Image) vm.objects[vm.stack[operandC]], vm.stack[operandD],
                                vm.stack[operandE], vm.stack[operandF]);
                        break;
                    case 12:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // The flag slot is nonzero for true, and the int returned by processImage
                        // is stored.
                        vm.stack[operandB] = Sprites.processImage((Image) vm.objects[vm.stack[operandC]],
                                vm.stack[operandD] != 0);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Writes back the cursor after the last operand byte read by whichever case ran.
        vm.savedPc = pc;
    }

    /**
     * Reads field fieldIndex of the object whose handle is in objSlot and writes the value, or a
     * handle, to destSlot. The type is taken from the object's heap entry, not from the bytecode.
     */
    public static void getField(int destSlot, int objSlot, int fieldIndex) {
        // The kind recorded on the heap entry picks the cast below, so it must agree with the
        // object's actual class or the cast fails.
        byte kind = vm.heap.entries[vm.stack[objSlot]].kind;
        Object obj = vm.objects[vm.stack[objSlot]];
        switch (kind) {
            case 1:
                switch (fieldIndex) {
                    case 1:
                        vm.stack[destSlot] = ((Property) obj).primary;
                        return;
                    case 2:
                        vm.stack[destSlot] = ((Property) obj).secondary;
                        return;
                    default:
                        return;
                }
            case 5:
                switch (fieldIndex) {
                    case 1:
                        // Field indices for Rectangle run width, y, x, height, not x, y, width,
                        // height. setField uses the same numbering.
                        vm.stack[destSlot] = ((Rectangle) obj).width;
                        return;
                    case 2:
                        vm.stack[destSlot] = ((Rectangle) obj).y;
                        return;
                    case 3:
                        vm.stack[destSlot] = ((Rectangle) obj).x;
                        return;
                    case 4:
                        vm.stack[destSlot] = ((Rectangle) obj).height;
                        return;
                    default:
                        return;
                }
            case 13:
                switch (fieldIndex) {
                    case 1:
                        // Object-valued fields return their handle, and null becomes 0.
                        vm.stack[destSlot] = ((Form) obj).bounds == null ? 0 : ((Form) obj).bounds.handle;
                        return;
                    case 2:
                        vm.stack[destSlot] = ((Form) obj).component == null ? 0
                                : ((Form) obj).component.handle;
                        return;
                    default:
                        return;
                }
            case 15:
                switch (fieldIndex) {
                    case 1:
                        // Item has a single readable field. Any other index returns without
                        // writing.
                        vm.stack[destSlot] = ((Item) obj).link == null ? 0 : ((Item) obj).link.handle;
                        return;
                    default:
                        return;
                }
            case 17:
                switch (fieldIndex) {
                    case 1:
                        // Component's enabled flag is exposed as 1 or 0.
                        vm.stack[destSlot] = ((Component) obj).enabled ? 1 : 0;
                        return;
                    case 2:
                        vm.stack[destSlot] = ((Component) obj).id;
                        return;
                    case 3:
                        vm.stack[destSlot] = ((Component) obj).type;
                        return;
                    case 4:
                        vm.stack[destSlot] = ((Component) obj).bounds == null ? 0
                                : ((Component) obj).bounds.handle;
                        return;
                    case 5:
                        vm.stack[destSlot] = ((Component) obj).buffer == null ? 0
                                : ((Component) obj).buffer.handle;
                        return;
                    case 6:
                        vm.stack[destSlot] = ((Component) obj).value;
                        return;
                    case 7:
                        vm.stack[destSlot] = ((Component) obj).form == null ? 0
                                : ((Component) obj).form.handle;
                        return;
                    case 8:
                        vm.stack[destSlot] = ((Component) obj).attachment == null ? 0
                                : ((Component) obj).attachment.handle;
                        return;
                    default:
                        return;
                }
            case 18:
                switch (fieldIndex) {
                    case 1: {
                        // Each read builds new heap entries: an int array of row handles, and one
                        // entry per short row that wraps the existing row array. A null tileRows
                        // writes nothing, so destSlot keeps its old value.
                        short[][] rows = ((Tilemap) obj).tileRows;
                        if (rows != null) {
                            int handle = vm.heap.store(findOpcode((byte) 5, (byte) 0, (byte) 2),
                                    new int[rows.length]);
                            vm.stack[destSlot] = handle;
                            int[] ids = (int[]) vm.arrays[handle];
                            for (int i = 0; i < ids.length; i++) {
                                // Each row is registered under the kind found for (5, 0, 1), while
                                // the outer handle array uses (5, 0, 2).
                                ids[i] = vm.heap.store(findOpcode((byte) 5, (byte) 0, (byte) 1), rows[i]);
                            }
                        }
                        return;
                    }
                    case 2: {
                        // Items are returned as an int array of handles, one ArrayFactory wrapper
                        // per non-null item, tagged 48 and carrying that item's own heap-entry
                        // kind. Null items become 0.
                        Object[] items = ((Tilemap) obj).items;
                        if (items != null) {
                            int handle = vm.heap.store(findOpcode((byte) 48, (byte) 0, (byte) 1),
                                    new int[items.length]);
                            vm.stack[destSlot] = handle;
                            int[] ids = (int[]) vm.arrays[handle];
                            for (int i = 0; i < ids.length; i++) {
                                Object item = items[i];
                                ids[i] = item == null ? 0
                                        : ArrayFactory.wrapArray((byte) 48,
                                                vm.heap.entries[((HeapObject) item).handle].kind,
                                                (HeapObject) item).handle;
                            }
                        }
                        return;
                    }
                    case 3:
                        // Registers the indices array as a new heap entry on every read, so two
                        // reads give two different handles.
                        vm.stack[destSlot] = vm.heap.store(findOpcode((byte) 5, (byte) 0, (byte) 1),
                                ((Tilemap) obj).indices);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Mirror of getField. It writes the value in srcSlot into field fieldIndex of the object whose
     * handle is in objSlot, using the same kind and index numbering. Object fields take a handle
     * and resolve it through vm.objects.
     */
    public static void setField(int objSlot, int fieldIndex, int srcSlot) {
        // The dispatch kind again comes from the target object's heap entry.
        byte kind = vm.heap.entries[vm.stack[objSlot]].kind;
        Object obj = vm.objects[vm.stack[objSlot]];
        switch (kind) {
            case 1:
                switch (fieldIndex) {
                    case 1:
                        ((Property) obj).primary = vm.stack[srcSlot];
                        return;
                    case 2:
                        ((Property) obj).secondary = vm.stack[srcSlot];
                        return;
                    default:
                        return;
                }
            case 5:
                // Same order as getField: 1 width, 2 y, 3 x, 4 height.
                switch (fieldIndex) {
                    case 1:
                        ((Rectangle) obj).width = vm.stack[srcSlot];
                        return;
                    case 2:
                        ((Rectangle) obj).y = vm.stack[srcSlot];
                        return;
                    case 3:
                        ((Rectangle) obj).x = vm.stack[srcSlot];
                        return;
                    case 4:
                        ((Rectangle) obj).height = vm.stack[srcSlot];
                        return;
                    default:
                        return;
                }
            case 13:
                switch (fieldIndex) {
                    // Handle slots are resolved and cast to the field's type. A mismatched handle
                    // fails with ClassCastException.
                    case 1:
                        ((Form) obj).bounds = (Rectangle) vm.objects[vm.stack[srcSlot]];
                        return;
                    case 2:
                        ((Form) obj).component = (Component) vm.objects[vm.stack[srcSlot]];
                        return;
                    default:
                        return;
                }
            case 15:
                switch (fieldIndex) {
                    case 1:
                        ((Item) obj).link = (ItemLink) vm.objects[vm.stack[srcSlot]];
                        return;
                    default:
                        return;
                }
            case 17:
                switch (fieldIndex) {
                    // A nonzero slot sets enabled to true.
                    case 1:
                        ((Component) obj).enabled = vm.stack[srcSlot] != 0;
                        return;
                    case 2:
                        ((Component) obj).id = vm.stack[srcSlot];
                        return;
                    case 3:
                        ((Component) obj).type = vm.stack[srcSlot];
                        return;
                    case 4:
                        ((Component) obj).bounds = (Rectangle) vm.objects[vm.stack[srcSlot]];
                        return;
                    case 5:
                        ((Component) obj).buffer = (Buffer) vm.objects[vm.stack[srcSlot]];
                        return;
                    case 6:
                        ((Component) obj).value = vm.stack[srcSlot];
                        return;
                    case 7:
                        ((Component) obj).form = (Form) vm.objects[vm.stack[srcSlot]];
                        return;
                    case 8:
                        ((Component) obj).attachment = (Attachment) vm.objects[vm.stack[srcSlot]];
                        return;
                    default:
                        return;
                }
            case 18:
                switch (fieldIndex) {
                    case 1: {
                        short[][] rows = null;
                        // Rebuilds the row array from an int array of row handles, as produced by
                        // getField index 1. Each element is resolved through vm.arrays as a short
                        // array. A null handle array stores null rows.
                        int[] ids = (int[]) vm.arrays[vm.stack[srcSlot]];
                        if (ids != null) {
                            rows = new short[ids.length][];
                            for (int i = 0; i < ids.length; i++) {
                                rows[i] = (short[]) vm.arrays[ids[i]];
                            }
                        }
                        ((Tilemap) obj).tileRows = rows;
                        return;
                    }
                    case 2: {
                        Object[] items = null;
                        // Each element is the handle of an ArrayFactory wrapper and is unwrapped
                        // back to the raw item before storage, the reverse of getField index 2.
                        int[] ids = (int[]) vm.arrays[vm.stack[srcSlot]];
                        if (ids != null) {
                            items = new Object[ids.length];
                            for (int i = 0; i < ids.length; i++) {
                                items[i] = ArrayFactory.unwrap((ArrayFactory) vm.objects[ids[i]]);
                            }
                        }
                        ((Tilemap) obj).items = items;
                        return;
                    }
                    // Stores the short array resolved from the slot's handle directly.
                    case 3:
                        ((Tilemap) obj).indices = (short[]) vm.arrays[vm.stack[srcSlot]];
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Calls an instance method on the object whose handle is in slot. The object's heap-entry kind
     * picks the type and methodIndex picks the method. Operand bytes follow the same
     * sources-then-result layout as invokeStatic, and an unmatched kind or method reads nothing.
     */
    public static void invokeInstance(int slot, int methodIndex) {
        pc = vm.savedPc;
        // Both the kind and the object come from the same handle, read once before dispatch.
        byte kind = vm.heap.entries[vm.stack[slot]].kind;
        Object obj = vm.objects[vm.stack[slot]];
        switch (kind) {
            case 1:
                switch (methodIndex) {
                    case 1:
                        // The key is a JString handle, and the int returned by lookup is stored.
                        // Case 2 takes a char instead.
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Property) obj).lookup((JString) vm.objects[vm.stack[operandC]]);
                        break;
                    case 2:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Property) obj).lookupChar((char) vm.stack[operandC]);
                        break;
                    case 3:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Property) obj).size();
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (methodIndex) {
                    case 1:
                        // Four int slots are forwarded to addQuad. Case 6 passes the same four
                        // values taken from a Rectangle.
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        ((Buffer) obj).addQuad(vm.stack[operandC], vm.stack[operandD],
                                vm.stack[operandE], vm.stack[operandF]);
                        break;
                    case 2:
                        operandB = vm.code[++pc] & 0xFF;
                        // Returns the buffer's base field directly, without a method call.
                        vm.stack[operandB] = ((Buffer) obj).base;
                        break;
                    case 3:
                        operandC = vm.code[++pc] & 0xFF;
                        ((Buffer) obj).addEntry(vm.stack[operandC]);
                        break;
                    case 4: {
                        operandC = vm.code[++pc] & 0xFF;
                        // Unpacks the Rectangle as x, y, width, height for addPoly. The rectangle
                        // slot must hold a non-null object.
                        Rectangle rect = (Rectangle) vm.objects[vm.stack[operandC]];
                        ((Buffer) obj).addPoly(rect.x, rect.y, rect.width, rect.height);
                        break;
                    }
                    case 5:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        operandG = vm.code[++pc] & 0xFF;
                        // Six int slots go to addEffect in code order. Case 15 sends a Rectangle's
                        // four fields plus two slots instead.
                        operandH = vm.code[++pc] & 0xFF;
                        ((Buffer) obj).addEffect(vm.stack[operandC], vm.stack[operandD],
                                vm.stack[operandE], vm.stack[operandF],
                                vm.stack[operandG], vm.stack[operandH]);
                        break;
                    case 6: {
                        operandC = vm.code[++pc] & 0xFF;
                        Rectangle rect = (Rectangle) vm.objects[vm.stack[operandC]];
                        ((Buffer) obj).addQuad(rect.x, rect.y, rect.width, rect.height);
                        break;
                    }
                    case 7:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        ((Buffer) obj).addPoly(vm.stack[operandC], vm.stack[operandD],
                                vm.stack[operandE], vm.stack[operandF]);
                        break;
                    case 8: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        // Appends a five-word record directly into the buffer's data array: tag 0,
                        // the index that registerLayer gives for the layer, then three slot
                        // values, each narrowed to short.
                        Buffer buffer = (Buffer) obj;
                        Layer layer = (Layer) vm.objects[vm.stack[operandC]];
                        // A layer without a source appends nothing, though its four operand bytes
                        // are still consumed.
                        if (layer.getSource() != null) {
                            // Grows when the five words would pass capacity. For example, with
                            // head 126 and capacity 128, 126 + 5 = 131 > 128, so grow(128) runs
                            // before writing.
                            if (buffer.head + 5 > buffer.capacity) {
                                buffer.grow(128);
                            }
                            buffer.data[buffer.head++] = 0;
                            // registerLayer runs after the tag word is written and before the
                            // three values, so its index lands in the second word.
                            buffer.data[buffer.head++] = (short) buffer.registerLayer(layer);
                            buffer.data[buffer.head++] = (short) vm.stack[operandD];
                            buffer.data[buffer.head++] = (short) vm.stack[operandE];
                            buffer.data[buffer.head++] = (short) vm.stack[operandF];
                        }
                        break;
                    }
                    case 9:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        operandG = vm.code[++pc] & 0xFF;
                        operandH = vm.code[++pc] & 0xFF;
                        ((Buffer) obj).addOpCode(vm.stack[operandC], vm.stack[operandD],
                                vm.stack[operandE], vm.stack[operandF],
                                vm.stack[operandG], vm.stack[operandH]);
                        break;
                    case 10:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        // Five slots: text handle, Property handle, then three ints.
                        operandG = vm.code[++pc] & 0xFF;
                        ((Buffer) obj).addText((JString) vm.objects[vm.stack[operandC]],
                                (Property) vm.objects[vm.stack[operandD]],
                                vm.stack[operandE], vm.stack[operandF], vm.stack[operandG]);
                        break;
                    case 11:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        ((Buffer) obj).openBlock(vm.stack[operandC], vm.stack[operandD],
                                (Rectangle) vm.objects[vm.stack[operandE]]);
                        break;
                    case 12:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        ((Buffer) obj).addLine(vm.stack[operandC], vm.stack[operandD],
                                vm.stack[operandE], vm.stack[operandF]);
                        break;
                    case 13: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        Buffer buffer = (Buffer) obj;
                        // Same direct write pattern as case 8, but with tag 1 and four raw values,
                        // without a layer lookup.
                        if (buffer.head + 5 > buffer.capacity) {
                            buffer.grow(128);
                        }
                        buffer.data[buffer.head++] = 1;
                        buffer.data[buffer.head++] = (short) vm.stack[operandC];
                        buffer.data[buffer.head++] = (short) vm.stack[operandD];
                        buffer.data[buffer.head++] = (short) vm.stack[operandE];
                        buffer.data[buffer.head++] = (short) vm.stack[operandF];
                        break;
                    }
                    case 14:
                        operandB = vm.code[++pc] & 0xFF;
                        // Returns the size field directly. It is separate from head and capacity
                        // used above.
                        vm.stack[operandB] = ((Buffer) obj).size;
                        break;
                    case 15: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        // Rectangle fields fill the first four addEffect arguments, and two slot
                        // values follow.
                        Rectangle rect = (Rectangle) vm.objects[vm.stack[operandC]];
                        ((Buffer) obj).addEffect(rect.x, rect.y, rect.width, rect.height,
                                vm.stack[operandD], vm.stack[operandE]);
                        break;
                    }
                    case 16: {
                        operandC = vm.code[++pc] & 0xFF;
                        Rectangle rect = (Rectangle) vm.objects[vm.stack[operandC]];
                        ((Buffer) obj).addLine(rect.x, rect.y, rect.width, rect.height);
                        break;
                    }
                    case 17:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        operandF = vm.code[++pc] & 0xFF;
                        // The first slot is a Sound handle, followed by four ints.
                        operandG = vm.code[++pc] & 0xFF;
                        ((Buffer) obj).addSubQuad((Sound) vm.objects[vm.stack[operandC]],
                                vm.stack[operandD], vm.stack[operandE],
                                vm.stack[operandF], vm.stack[operandG]);
                        break;
                    case 18: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        Rectangle rect = (Rectangle) vm.objects[vm.stack[operandC]];
                        ((Buffer) obj).addOpCode(rect.x, rect.y, rect.width, rect.height,
                                vm.stack[operandD], vm.stack[operandE]);
                        break;
                    }
                    case 19: {
                        Buffer buffer = (Buffer) obj;
                        // Only one word is appended, so only one free word is required before
                        // growing.
                        if (buffer.head + 1 > buffer.capacity) {
                            buffer.grow(128);
                        }
                        // close the current block and return to the enclosing one
                        buffer.data[buffer.head++] = 11;
                        // The word stored at the current block's start index is read as the new
                        // blockStart, so it must hold the start of the enclosing block.
                        buffer.blockStart = buffer.data[buffer.blockStart];
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 3:
                switch (methodIndex) {
                    case 1:
                        operandB = vm.code[++pc] & 0xFF;
                        // Layer getters store their int result. Case 2 takes no operands.
                        vm.stack[operandB] = ((Layer) obj).getValue();
                        break;
                    case 2:
                        ((Layer) obj).reset();
                        break;
                    case 4:
                        operandB = vm.code[++pc] & 0xFF;
                        // A null buffer is stored as handle 0.
                        Buffer buf = ((Layer) obj).getBuffer();
                        vm.stack[operandB] = buf == null ? 0 : buf.handle;
                        break;
                    case 5:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Layer) obj).getFlags();
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (methodIndex) {
                    case 1:
                        operandB = vm.code[++pc] & 0xFF;
                        // Both Sound getters read only the result slot.
                        vm.stack[operandB] = ((Sound) obj).getPosition();
                        break;
                    case 2:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Sound) obj).getLength();
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (methodIndex) {
                    case 1:
                        // The second slot is a flag where nonzero means true.
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        ((Rectangle) obj).setPos((Rectangle) vm.objects[vm.stack[operandC]],
                                vm.stack[operandD] != 0);
                        break;
                    case 3:
                        operandB = vm.code[++pc] & 0xFF;
                        // The boolean from isEmpty is stored as 1 or 0.
                        vm.stack[operandB] = ((Rectangle) obj).isEmpty() ? 1 : 0;
                        break;
                    case 4: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        Rectangle rect = (Rectangle) obj;
                        // A negative value leaves that dimension unchanged. With width 10 and
                        // height 20, the slot pair (-1, 5) gives width 10 and height 5.
                        int nw = vm.stack[operandC];
                        int nh = vm.stack[operandD];
                        if (nw >= 0) rect.width = nw;
                        if (nh >= 0) rect.height = nh;
                        break;
                    }
                    case 5:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        Rectangle rect1 = (Rectangle) obj;
                        Rectangle rect2 = (Rectangle) vm.objects[vm.stack[operandC]];
                        // Field-by-field equality with another Rectangle, stored as 1 or 0.
                        vm.stack[operandB] = (rect1.x == rect2.x
                                && rect1.y == rect2.y
                                && rect1.width == rect2.width
                                && rect1.height == rect2.height) ? 1 : 0;
                        break;
                    case 6:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        Rectangle r = (Rectangle) obj;
                        // Adds to width and height with no clamping, so a large negative delta can
                        // make them negative. x and y are untouched.
                        int dx = vm.stack[operandC];
                        int dy = vm.stack[operandD];
                        r.width += dx;
                        r.height += dy;
                        break;
                    case 7:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        Rectangle rA = (Rectangle) obj;
                        Rectangle rB = (Rectangle) vm.objects[vm.stack[operandC]];
                        boolean flag = vm.stack[operandD] != 0;
                        // fitSize runs before setPos with the same rectangle and flag, and this
                        // order is fixed.
                        rA.fitSize(rB, flag);
                        rA.setPos(rB, flag);
                        break;
                    case 8: {
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        Rectangle rect = (Rectangle) obj;
                        int tx = vm.stack[operandC];
                        int ty = vm.stack[operandD];
                        // The far edges lie outside. With x 10 and width 5, tx from 10 to 14
                        // matches, which is five columns.
                        vm.stack[operandB] = (tx >= rect.x && tx < rect.x + rect.width
                                && ty >= rect.y && ty < rect.y + rect.height) ? 1 : 0;
                        break;
                    }
                    case 9:
                        // Sets x and y directly from two int slots.
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        ((Rectangle) obj).x = vm.stack[operandC];
                        ((Rectangle) obj).y = vm.stack[operandD];
                        break;
                    case 10:
                        operandB = vm.code[++pc] & 0xFF;
                        // Not mapped through 0, so toText must return an object.
                        vm.stack[operandB] = ((Rectangle) obj).toText().handle;
                        break;
                    case 12:
                        operandC = vm.code[++pc] & 0xFF;
                        ((Rectangle) obj).assign((Rectangle) vm.objects[vm.stack[operandC]]);
                        break;
                    case 13: {
                        operandC = vm.code[++pc] & 0xFF;
                        Rectangle rect = (Rectangle) obj;
                        // The receiver is passed as both the destination and the first source of
                        // union.
                        Rectangle.union(rect, rect, (Rectangle) vm.objects[vm.stack[operandC]]);
                        break;
                    }
                    case 14:
                        operandC = vm.code[++pc] & 0xFF;
                        // Two int slots go to moveTo. Case 9 above assigns x and y without a
                        // method call.
                        operandD = vm.code[++pc] & 0xFF;
                        ((Rectangle) obj).moveTo(vm.stack[operandC], vm.stack[operandD]);
                        break;
                    case 15:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        // Four int slots go to assignFields in code order.
                        operandF = vm.code[++pc] & 0xFF;
                        ((Rectangle) obj).assignFields(vm.stack[operandC], vm.stack[operandD],
                                vm.stack[operandE], vm.stack[operandF]);
                        break;
                    case 16:
                        operandC = vm.code[++pc] & 0xFF;
                        // fitSize alone, without the setPos that case 7 adds.
                        operandD = vm.code[++pc] & 0xFF;
                        ((Rectangle) obj).fitSize((Rectangle) vm.objects[vm.stack[operandC]],
                                vm.stack[operandD] != 0);
                        break;
                    case 17:
                        operandC = vm.code[++pc] & 0xFF;
                        ((Rectangle) obj).setRectPos((Rectangle) vm.objects[vm.stack[operandC]]);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (methodIndex) {
                    case 1:
                        operandB = vm.code[++pc] & 0xFF;
                        {
                            // The converted pixel bytes become a new heap entry tagged by
                            // findOpcode(4, 0, 1), and its handle is stored.
                            byte[] imgBytes = ((Image) obj).convertPixels();
                            vm.stack[operandB] = vm.heap.store(findOpcode((byte) 4, (byte) 0, (byte) 1), imgBytes);
                        }
                        break;
                    case 3:
                        operandB = vm.code[++pc] & 0xFF;
                        // The int returned by getSize is stored.
                        vm.stack[operandB] = ((Image) obj).getSize();
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (methodIndex) {
                    case 1:
                        operandB = vm.code[++pc] & 0xFF;
                        {
                            // Byte form of the string, registered under the same (4, 0, 1) kind
                            // used for other byte arrays.
                            byte[] str = ((JString) obj).toBytes();
                            vm.stack[operandB] = vm.heap.store(findOpcode((byte) 4, (byte) 0, (byte) 1), str);
                        }
                        break;
                    case 2:
                        operandB = vm.code[++pc] & 0xFF;
                        {
                            char[] chars = ((JString) obj).toChars();
                            // Char form, registered under the kind found for (3, 0, 1).
                            vm.stack[operandB] = vm.heap.store(findOpcode((byte) 3,
                                    (byte) 0, (byte) 1), chars);
                        }
                        break;
                    case 4:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((JString) obj).length();
                        break;
                    case 5:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // Two int slots, start and end, are passed as they stand. The new
                        // JString's handle is stored without a null check.
                        JString substring = ((JString) obj).substring(vm.stack[operandC], vm.stack[operandD]);
                        vm.stack[operandB] = substring.handle;
                        break;
                    case 6:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        JString subStr = ((JString) obj).substringFrom(vm.stack[operandC]);
                        vm.stack[operandB] = subStr.handle;
                        break;
                    case 8:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((JString) obj).indexOf((JString) vm.objects[vm.stack[operandC]]);
                        break;
                    case 9:
                        // Appends in place to the receiver. Nothing is written back.
                        operandC = vm.code[++pc] & 0xFF;
                        ((JString) obj).append((JString) vm.objects[vm.stack[operandC]]);
                        break;
                    case 12:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // Searches for another JString from the start index in slot D, and stores
                        // the int that indexOfFrom returns.
                        vm.stack[operandB] = ((JString) obj).indexOfFrom((JString) vm.objects[vm.stack[operandC]],
                                vm.stack[operandD]);
                        break;
                    case 13:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((JString) obj).indexOfChar((char) vm.stack[operandC]);
                        break;
                    case 14:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // Two JString arguments, passed in code order. The result is a new object
                        // stored by handle.
                        JString combined = ((JString) obj).concat((JString) vm.objects[vm.stack[operandC]],
                                (JString) vm.objects[vm.stack[operandD]]);
                        vm.stack[operandB] = combined.handle;
                        break;
                    case 16:
                        operandB = vm.code[++pc] & 0xFF;
                        JString trimmed = ((JString) obj).trim();
                        vm.stack[operandB] = trimmed.handle;
                        break;
                    case 17:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // Stores the returned char, widened to int, as a value from 0 to 65535.
                        vm.stack[operandB] = ((JString) obj).charAt(vm.stack[operandC]);
                        break;
                    case 18:
                        operandB = vm.code[++pc] & 0xFF;
                        JString upper = ((JString) obj).toUpperCase();
                        vm.stack[operandB] = upper.handle;
                        break;
                    case 22:
                        operandB = vm.code[++pc] & 0xFF;
                        JString lower = ((JString) obj).toLowerCase();
                        vm.stack[operandB] = lower.handle;
                        break;
                    case 23:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((JString) obj).indexOfCharFrom((char) vm.stack[operandC],
                                vm.stack[operandD]);
                        break;
                    default:
                        break;
                }
                break;
            // Five kinds share this dispatch and are all cast to Graphics. The same set of
            // required kinds, 12, 13, 14 and 16, is what isCompatibleType lets kind 11 satisfy.
            // None of these methods read operands.
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
                switch (methodIndex) {
                    case 1:
                        ((Graphics) obj).startFrame();
                        break;
                    case 3:
                        ((Graphics) obj).endFrame();
                        break;
                    case 4:
                        ((Graphics) obj).clearClip();
                        break;
                    case 5:
                        ((Graphics) obj).drawAll();
                        break;
                    case 6:
                        ((Graphics) obj).begin();
                        break;
                    case 8:
                        ((Graphics) obj).commit();
                        break;
                    case 9:
                        ((Graphics) obj).end();
                        break;
                    case 10:
                        ((Graphics) obj).beginLayer();
                        break;
                    case 11:
                        ((Graphics) obj).endLayer();
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (methodIndex) {
                    case 1:
                        // One int argument.
                        operandC = vm.code[++pc] & 0xFF;
                        ((Item) obj).setActive(vm.stack[operandC]);
                        break;
                    case 2:
                        ((Item) obj).reset();
                        break;
                    case 3:
                        operandC = vm.code[++pc] & 0xFF;
                        // An int and a flag, where nonzero means true.
                        operandD = vm.code[++pc] & 0xFF;
                        ((Item) obj).jump(vm.stack[operandC], vm.stack[operandD] != 0);
                        break;
                    case 4:
                        ((Item) obj).toggleItem();
                        break;
                    case 5:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Item) obj).framesLeft();
                        break;
                    case 6:
                        operandB = vm.code[++pc] & 0xFF;
                        // Boolean results are stored as 1 or 0. Case 12 follows the same rule.
                        vm.stack[operandB] = ((Item) obj).getState() ? 1 : 0;
                        break;
                    case 7:
                        ((Item) obj).updateItem();
                        break;
                    case 8:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Item) obj).getStatus();
                        break;
                    case 9:
                        ((Item) obj).resetItem();
                        break;
                    case 12:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Item) obj).canStart() ? 1 : 0;
                        break;
                    case 13:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Item) obj).getFrame();
                        break;
                    case 14:
                        ((Item) obj).stopItem();
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                switch (methodIndex) {
                    case 1:
                        operandC = vm.code[++pc] & 0xFF;
                        ((Component) obj).setState(vm.stack[operandC]);
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (methodIndex) {
                    case 1:
                        operandC = vm.code[++pc] & 0xFF;
                        // An int and a Buffer handle.
                        operandD = vm.code[++pc] & 0xFF;
                        ((Tilemap) obj).setChild(vm.stack[operandC], (Buffer) vm.objects[vm.stack[operandD]]);
                        break;
                    case 2:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandE = vm.code[++pc] & 0xFF;
                        ((Tilemap) obj).setBufferRect(vm.stack[operandC],
                                (Buffer) vm.objects[vm.stack[operandD]],
                                (Rectangle) vm.objects[vm.stack[operandE]]);
                        break;
                    case 3:
                        operandC = vm.code[++pc] & 0xFF;
                        operandD = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // Two int slots select the clip. A null result is stored as 0.
                        Rectangle tmRect = ((Tilemap) obj).getClip(vm.stack[operandC], vm.stack[operandD]);
                        vm.stack[operandB] = tmRect == null ? 0 : tmRect.handle;
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (methodIndex) {
                    case 1:
                        operandB = vm.code[++pc] & 0xFF;
                        {
                            // The bytes read become a new heap entry under the (4, 0, 1) kind.
                            byte[] data = ((Stream) obj).readBuffer();
                            vm.stack[operandB] = vm.heap.store(findOpcode((byte) 4, (byte) 0, (byte) 1), data);
                        }
                        break;
                    case 3:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // The byte array is resolved by handle, and success is stored as 1 or 0.
                        vm.stack[operandB] = ((Stream) obj).writeBytes((byte[]) vm.arrays[vm.stack[operandC]]) ? 1 : 0;
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                switch (methodIndex) {
                    case 1:
                        operandB = vm.code[++pc] & 0xFF;
                        // java.util.Calendar numbers months from 0, so adding 1 gives 1 for
                        // January through 12 for December. The seconds and day-of-month fields
                        // below are stored as they stand.
                        vm.stack[operandB] = ((Calendar) obj).calendar.get(java.util.Calendar.MONTH) + 1;
                        break;
                    case 2:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Calendar) obj).calendar.get(java.util.Calendar.SECOND);
                        break;
                    case 3:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Calendar) obj).calendar.get(java.util.Calendar.DAY_OF_MONTH);
                        break;
                    case 5:
                        operandB = vm.code[++pc] & 0xFF;
                        // HOUR_OF_DAY, 0 to 23, the hour that the constructors set.
                        vm.stack[operandB] = ((Calendar) obj).calendar.get(java.util.Calendar.HOUR_OF_DAY);
                        break;
                    case 6:
                        operandB = vm.code[++pc] & 0xFF;
                        // Int results from getOffset and getMillis are stored directly. getMillis
                        // must fit an int, since it is stored without conversion.
                        vm.stack[operandB] = ((Calendar) obj).getOffset();
                        break;
                    case 9:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Calendar) obj).getMillis();
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                switch (methodIndex) {
                    case 1:
                        operandC = vm.code[++pc] & 0xFF;
                        operandB = vm.code[++pc] & 0xFF;
                        // Passes the slot value as the argument and stores the int that nextInt
                        // returns.
                        vm.stack[operandB] = ((Random2) obj).nextInt(vm.stack[operandC]);
                        break;
                    case 3:
                        operandB = vm.code[++pc] & 0xFF;
                        vm.stack[operandB] = ((Random2) obj).getSeed();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Saves the cursor so the next decode starts after this call's last operand byte.
        vm.savedPc = pc;
    }

    /**
     * Marks an object's heap entry with state -1 and then calls free on it. A null object does
     * nothing.
     */
    public static void releaseObject(Object obj) {
        if (obj == null) return;

        // The object must be a HeapObject, because its handle selects its heap entry.
        short handle = ((HeapObject) obj).handle;
        // An entry already at -1 returns at once, so a second release of the same object skips
        // free.
        if (vm.heap.entries[handle].state == -1) return;

        // The entry is marked before free runs, so a release reached again during free finds -1
        // and stops.
        vm.heap.entries[handle].state = -1;
        // When the entry has a parent, the parent's entry is marked -1 as well, though only this
        // object's free is called.
        if (vm.heap.entries[handle].parent != null) {
            vm.heap.entries[vm.heap.entries[handle].parent.handle].state = -1;
        }
        ((HeapObject) obj).free();
    }

    /**
     * Decodes a string literal from code at pos and stores its handle in destSlot. Tag 8 is the
     * only tag handled. Any other tag stores 0. pos is a local copy, so the caller's position does
     * not advance.
     */
    public static void readStringConstant(int[] stack, int destSlot,
                                          byte[] code, int pos) {
        byte tag = code[pos];
        HeapObject value = null;
        switch (tag) {
            case 8: {
                pos++;
                // The length is two bytes, high byte first. Bytes 0x00 then 0x03 give 3
                // characters.
                int len = (code[pos] & 0xFF) << 8;
                pos++;
                len |= code[pos] & 0xFF;
                // A length of zero gives an empty char array, and the loop reads nothing more.
                char[] chars = new char[len];
                for (int ci = 0; ci < len; ci++) {
                    pos++;
                    int hi = (code[pos] & 0xFF) << 8;
                    pos++;
                    // Each character is two bytes, high byte first. For example, 0x00 then 0x41
                    // gives 'A'. The whole literal spans 3 + 2 × len bytes from pos.
                    chars[ci] = (char) (hi | (code[pos] & 0xFF));
                }
                value = new JString(chars);
                break;
            }
            default:
                break;
        }
        // A JString is built for tag 8 only, so every other tag writes handle 0.
        stack[destSlot] = value == null ? 0 : value.handle;
    }

    /**
     * Tells whether a value of providedType may stand where requiredType is expected.
     */
    public static boolean isCompatibleType(byte requiredType, byte providedType) {
        // Equal types always match, and provided type 0 matches any required type. For example,
        // (7, 0) returns true.
        if (requiredType == providedType || providedType == 0) return true;
        switch (requiredType) {
            case 12:
            case 13:
            case 14:
            case 16:
                // Required types 12, 13, 14 and 16 also accept 11, but not the reverse: (13, 11)
                // is true, while (11, 13) reaches the default and returns false.
                return providedType == 11;
            default:
                return false;
        }
    }
}
