package unnamed;

import static org.junit.Assert.assertEquals;

import com.ama.dotama.bootstrap.AEEMidlet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/** A fresh VM per test, inside a MIDlet that MicroEmulator runs headless. */
public abstract class VmTestBase {
    /** The MIDlet the host creates; it stays running for the tests. */
    public static final class HostMidlet extends AEEMidlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    static VmState vm;
    private static int endPc;

    @BeforeClass
    public static void startHost() throws InterruptedException {
        if (!(AEEMidlet.instance instanceof HostMidlet)) {
            Headless.main(new String[] {"--appclassloader", "system",
                    HostMidlet.class.getName(), "--propertiesjad", "example/example.jad"});
        }
    }

    @Before
    public void freshVm() {
        vm = new VmState(256, 64, 256, 4);
        vm.opcodes[0] = new Opcode((byte) 5, (byte) 0, (byte) 2);
        vm.opcodes[1] = new Opcode((byte) 4, (byte) 0, (byte) 1);
        vm.opcodes[2] = new Opcode((byte) 3, (byte) 0, (byte) 1);
        vm.opcodes[3] = new Opcode((byte) 48, (byte) 15, (byte) 1);
        Interpreter.vm = vm;
        endPc = 0;
        Game.components.removeAllElements();
        Game.groups.clear();
        Game.focus = null;
        Sprites.stopAll();
        Sprites.reset();
    }

    /** Checks that the last call consumed exactly its operands, then puts the next call's. */
    static void ops(int... slots) {
        assertEquals("operands consumed", endPc, vm.savedPc);
        for (int i = 0; i < slots.length; i++) {
            vm.code[vm.savedPc + 1 + i] = (byte) slots[i];
        }
        endPc = vm.savedPc + slots.length;
    }

    @After
    public void lastCallConsumedItsOperands() {
        ops();
    }

    /** The object whose handle is in slot. */
    static Object obj(int slot) {
        return vm.objects[vm.stack[slot]];
    }

    /** Puts the object's handle in slot. */
    static void put(int slot, HeapObject o) {
        vm.stack[slot] = o.handle;
    }

    static String text(int slot) {
        return ((JString) obj(slot)).toJavaString();
    }
}
