package unnamed;

import java.util.Vector;

/** A tile map (kind 18): tile rows, items, indices and child display lists with their areas. */
public final class Tilemap extends HeapObject {
    public short[][] tileRows;
    public Object[] items;
    public short[] indices;
    private final Vector children = new Vector();
    private final Vector rects = new Vector();

    public Tilemap() {
        super((byte) 18);
    }

    public void setChild(int index, Buffer child) {
        if (children.size() <= index) {
            // Both vectors grow together, so every child index also has an area slot. New slots
            // hold null.
            children.setSize(index + 1);
            rects.setSize(index + 1);
        }
        // An area set earlier for this index stays in place.
        children.setElementAt(child, index);
    }

    public void setBufferRect(int index, Buffer child, Rectangle area) {
        setChild(index, child);
        rects.setElementAt(area, index);
    }

    /** The area of the first child that holds the point, or null for none. */
    public Rectangle getClip(int x, int y) {
        for (int i = 0; i < children.size(); i++) {
            Rectangle r = (Rectangle) rects.elementAt(i);
            // Null padding slots and children without an area are skipped. The right and bottom
            // edges are exclusive: an area 5 wide at x 10 holds 10 to 14.
            if (children.elementAt(i) != null && r != null
                    && x >= r.x && x < r.x + r.width && y >= r.y && y < r.y + r.height) {
                return r;
            }
        }
        return null;
    }

    /** A new Tilemap with copies of the arrays; it shares the children and their areas. */
    public static Tilemap copy(Tilemap source) {
        Tilemap copy = new Tilemap();
        if (source.tileRows != null) {
            copy.tileRows = new short[source.tileRows.length][];
            for (int i = 0; i < source.tileRows.length; i++) {
                // Each row is copied as well as the outer array, so edits to the copy's tiles
                // leave the source as it was.
                copy.tileRows[i] = copyOf(source.tileRows[i]);
            }
        }
        if (source.items != null) {
            copy.items = new Object[source.items.length];
            // This copy is shallow: both maps hold the same item objects.
            System.arraycopy(source.items, 0, copy.items, 0, source.items.length);
        }
        copy.indices = copyOf(source.indices);
        for (int i = 0; i < source.children.size(); i++) {
            copy.children.addElement(source.children.elementAt(i));
            copy.rects.addElement(source.rects.elementAt(i));
        }
        return copy;
    }

    private static short[] copyOf(short[] array) {
        if (array == null) {
            return null;
        }
        short[] copy = new short[array.length];
        System.arraycopy(array, 0, copy, 0, array.length);
        return copy;
    }
}
