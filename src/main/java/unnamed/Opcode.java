package unnamed;

/**
 * One row of the VM's type table: an op, the class kind it applies to and a variant, such as
 * (4,0,1) byte[] or (48,15,1) Item[]. Interpreter.findOpcode looks rows up by all three.
 */
public final class Opcode {
    public byte op;
    public byte kind;
    public byte variant;

    /**
     * Values are kept as given; nothing here checks them against the table.
     */
    public Opcode(byte op, byte kind, byte variant) {
        this.op = op;
        this.kind = kind;
        this.variant = variant;
    }
}
