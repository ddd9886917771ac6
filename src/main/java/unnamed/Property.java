package unnamed;

/** Text metrics (kind 1): primary is the width of a character, secondary the line height. */
public final class Property extends HeapObject {
    public int primary;
    public int secondary;

    public Property(int primary, int secondary) {
        super((byte) 1);
        this.primary = primary;
        this.secondary = secondary;
    }

    /** The width of a text. */
    public int lookup(JString text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // With primary 6, "Hi\n" is 12 wide, because the newline counts 0.
            width += lookupChar(text.charAt(i));
        }
        return width;
    }

    /** The width of one character; 0 for a control character. */
    public int lookupChar(char c) {
        return c < ' ' ? 0 : primary;
    }

    /** The line height. */
    public int size() {
        return secondary;
    }
}
