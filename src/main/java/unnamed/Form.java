package unnamed;

/** A Graphics (kind 13) for one component, within that component's bounds. */
public final class Form extends Graphics {
    public Rectangle bounds;
    public Component component;

    public Form(Component component) {
        super((byte) 13);
        this.component = component;
        // Shares the component's Rectangle; a Rectangle assigned to the component later is not
        // followed.
        bounds = component.bounds;
    }
}
