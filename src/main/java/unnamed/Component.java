package unnamed;

/** A UI component (kind 17) that Game holds and Graphics draws. */
public final class Component extends HeapObject {
    public boolean enabled;
    public int id;
    public int type;
    public int value;
    /**
     * Null bounds keep a component out of Game.findComponent.
     */
    public Rectangle bounds;
    public Buffer buffer;
    public Form form;
    public Attachment attachment;

    public Component() {
        super((byte) 17);
    }

    /** Sets the component's state value. */
    public void setState(int state) {
        value = state;
    }
}
