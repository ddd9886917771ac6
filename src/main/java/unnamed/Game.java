package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The game (kind 10): its display, scene, focus, components and grouped items. */
public final class Game extends HeapObject {
    public static Display2 display;
    public static ObjectTable scene;
    public static Game instance;
    public static Component focus;
    static final Vector components = new Vector();
    /** Vectors of Items by Integer group. */
    static final Hashtable groups = new Hashtable();
    static Graphics graphics;

    public Game() {
        super((byte) 10);
    }

    public static void addComponent(Component c) {
        components.addElement(c);
    }

    /** The first enabled component whose bounds meet r, else the focus. */
    public static Component findComponent(Rectangle r) {
        for (int i = 0; i < components.size(); i++) {
            Component c = (Component) components.elementAt(i);
            // Components are checked in the order added; one with null bounds never matches.
            if (c.enabled && c.bounds != null && Rectangle.intersects(c.bounds, r)) {
                return c;
            }
        }
        // Null when nothing has been focused.
        return focus;
    }

    /** Focuses the component with that id; no match leaves the focus as it is. */
    public static void select(int id) {
        for (int i = 0; i < components.size(); i++) {
            Component c = (Component) components.elementAt(i);
            if (c.id == id) {
                focus = c;
                return;
            }
        }
    }

    public static void setMode(int mode) {
        Settings.mode = mode;
    }

    /** Steps every grouped Item and the Sprites clock. */
    public static void update() {
        // Hashtable order is not fixed, so groups step in no set order; within a group, items step
        // in the order added.
        for (Enumeration e = groups.elements(); e.hasMoreElements();) {
            Vector items = (Vector) e.nextElement();
            for (int i = 0; i < items.size(); i++) {
                ((Item) items.elementAt(i)).updateItem();
            }
        }
        Sprites.nextFrame();
    }

    /** Composes a new frame from the components through the game's Graphics. */
    public static void repaint() {
        // Created on the first repaint, so Interpreter.vm must be set by then.
        if (graphics == null) {
            graphics = new Graphics();
        }
        // drawAll collects only between begin and end. startFrame drops anything left over from
        // before.
        graphics.startFrame();
        graphics.begin();
        graphics.drawAll();
        graphics.commit();
        graphics.end();
        graphics.endFrame();
    }

    /** The Items of that group, or null for a group with none. */
    public static Item[] getItems(int group) {
        Vector items = (Vector) groups.get(new Integer(group));
        if (items == null) {
            return null;
        }
        // A copy, so changes to the array do not touch the group.
        Item[] result = new Item[items.size()];
        items.copyInto(result);
        return result;
    }

    static void addItem(int group, Item item) {
        // Integer keys compare by value, so a new Integer finds the same group.
        Vector items = (Vector) groups.get(new Integer(group));
        if (items == null) {
            items = new Vector();
            groups.put(new Integer(group), items);
        }
        items.addElement(item);
    }
}
