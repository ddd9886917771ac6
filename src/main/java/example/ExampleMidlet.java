package example;

import com.ama.dotama.bootstrap.AEEMidlet;

import unnamed.Interpreter;
import unnamed.Opcode;
import unnamed.VmState;

/**
 * Runs a few native calls the way the VM's decoder does: operand slot bytes go into the code
 * stream after savedPc, values into the stack, and the results are printed.
 */
public final class ExampleMidlet extends AEEMidlet {
    private VmState vm;

    protected void startApp() {
        vm = new VmState(128, 16, 64, 1);
        // Row (4,0,1), the byte[] row in Opcode's table.
        vm.opcodes[0] = new Opcode((byte) 4, (byte) 0, (byte) 1);
        // Must come before any native object is made, since HeapObject registers through
        // Interpreter.vm.heap.
        Interpreter.vm = vm;

        // Slot 1: the constant "Example-Greeting", the JAD property's key, at the start of the
        // code; savedPc is left on its last byte, and each call's operands follow.
        String key = "Example-Greeting";
        // Byte 0 holds 8, byte 2 the length, and each character's low byte sits at an even offset
        // from 4.
        vm.code[0] = 8;
        vm.code[2] = (byte) key.length();
        for (int i = 0; i < key.length(); i++) {
            vm.code[4 + 2 * i] = (byte) key.charAt(i);
        }
        Interpreter.readStringConstant(vm.stack, 1, vm.code, 0);
        // 2 + 2 × 16 = 34, the byte of the last character, so the operands start at 35.
        vm.savedPc = 2 + 2 * key.length();
        // 9/1 reads the property into slot 2; 9/2 prints it.
        operands(new byte[] {1, 2});
        Interpreter.invokeStatic(9, 1);
        operands(new byte[] {2});
        Interpreter.invokeStatic(9, 2);

        // A Rectangle from slots 3-6 into slot 7, its text into slot 8, printed.
        vm.stack[3] = 10;
        vm.stack[4] = 20;
        vm.stack[5] = 30;
        vm.stack[6] = 40;
        operands(new byte[] {3, 4, 5, 6});
        Interpreter.createObject(7, 5, 2);
        operands(new byte[] {8});
        Interpreter.invokeInstance(7, 10);
        operands(new byte[] {8});
        Interpreter.invokeStatic(9, 2);

        // A Settings record: open the store named by slot 1, add slot 9's bytes, read them back.
        operands(new byte[] {1, 10});
        Interpreter.invokeStatic(9, 6);
        System.out.println("records before: " + vm.stack[10]);
        // store gives 0 for null. "saved" is five bytes, which matches the length 5 in slot 12.
        vm.stack[9] = vm.heap.store((byte) 0, "saved".getBytes());
        vm.stack[11] = 0;
        vm.stack[12] = 5;
        operands(new byte[] {11, 9, 12, 13});
        Interpreter.invokeStatic(9, 13);
        operands(new byte[] {13, 14});
        Interpreter.invokeStatic(9, 10);
        operands(new byte[] {14});
        Interpreter.createObject(15, 8, 21);
        operands(new byte[] {15});
        Interpreter.invokeStatic(9, 2);

        // All the work runs inside startApp, so the app ends here.
        notifyDestroyed();
    }

    /** Puts operand bytes after savedPc, where the decoder leaves them. */
    private void operands(byte[] slots) {
        // Each call's operands overwrite the previous call's, so they are set just before each
        // call.
        System.arraycopy(slots, 0, vm.code, vm.savedPc + 1, slots.length);
    }

    protected void pauseApp() {
        // Nothing runs between calls, so there is nothing to pause.
    }

    protected void destroyApp(boolean unconditional) {
        // HeapObject constructors read Interpreter.vm, so no native object can be made after this.
        Interpreter.vm = null;
    }
}
