package unnamed;

/** A script string (kind 8): mutable by append; every other method returns a new JString. */
public final class JString extends HeapObject {
    private final StringBuffer text;

    public JString(String s) {
        super((byte) 8);
        // The text is copied into a StringBuffer of its own, so append changes only this string.
        text = new StringBuffer(s);
    }

    public JString(JString s) {
        // Copies the text; after this the two strings change independently.
        this(s.toJavaString());
    }

    /** The decimal text of the value, as for byte and short. */
    public JString(int value) {
        this(String.valueOf(value));
    }

    public JString(byte value) {
        this(String.valueOf(value));
    }

    public JString(short value) {
        this(String.valueOf(value));
    }

    /** The one character c. */
    public JString(char c) {
        this(String.valueOf(c));
    }

    public JString(char[] chars) {
        this(new String(chars));
    }

    /** "true" or "false". */
    public JString(boolean value) {
        this(String.valueOf(value));
    }

    /** The bytes decoded in the platform's default encoding. */
    public JString(byte[] bytes) {
        // Uses the same platform encoding as toBytes.
        this(new String(bytes));
    }

    public String toJavaString() {
        return text.toString();
    }

    /** The text encoded in the platform's default encoding. */
    public byte[] toBytes() {
        return toJavaString().getBytes();
    }

    public char[] toChars() {
        return toJavaString().toCharArray();
    }

    public int length() {
        return text.length();
    }

    public JString substring(int begin, int end) {
        return new JString(toJavaString().substring(begin, end));
    }

    public JString substringFrom(int begin) {
        return new JString(toJavaString().substring(begin));
    }

    public int indexOf(JString s) {
        return toJavaString().indexOf(s.toJavaString());
    }

    /** Appends s to this string itself. */
    public void append(JString s) {
        // s's text is read first, so a.append(a) doubles a.
        text.append(s.toJavaString());
    }

    public int indexOfFrom(JString s, int from) {
        return toJavaString().indexOf(s.toJavaString(), from);
    }

    public int indexOfChar(char c) {
        return toJavaString().indexOf(c);
    }

    /** A new string: this one followed by a and then b. */
    public JString concat(JString a, JString b) {
        // This string is left unchanged.
        return new JString(toJavaString() + a.toJavaString() + b.toJavaString());
    }

    public JString trim() {
        return new JString(toJavaString().trim());
    }

    public char charAt(int index) {
        // An index out of range throws an IndexOutOfBoundsException.
        return text.charAt(index);
    }

    public JString toUpperCase() {
        return new JString(toJavaString().toUpperCase());
    }

    public JString toLowerCase() {
        return new JString(toJavaString().toLowerCase());
    }

    public int indexOfCharFrom(char c, int from) {
        return toJavaString().indexOf(c, from);
    }
}
