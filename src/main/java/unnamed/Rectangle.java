package unnamed;

/** An axis-aligned rectangle (kind 5). */
public final class Rectangle extends HeapObject {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(int x, int y, int width, int height) {
        super((byte) 5);
        assignFields(x, y, width, height);
    }

    public Rectangle(Rectangle r) {
        this(r.x, r.y, r.width, r.height);
    }

    /** Equal by value; null equals only null. */
    public static boolean sameRect(Rectangle a, Rectangle b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.x == b.x && a.y == b.y && a.width == b.width && a.height == b.height;
    }

    /** True when a and b overlap in an area of positive size. */
    public static boolean intersects(Rectangle a, Rectangle b) {
        // Touching edges do not count: (0,0,10,10) and (10,0,5,5) give false.
        return a.x < b.x + b.width && b.x < a.x + a.width
                && a.y < b.y + b.height && b.y < a.y + a.height;
    }

    /** Writes the smallest rectangle holding a and b into dest, which may be a or b. */
    public static void union(Rectangle dest, Rectangle a, Rectangle b) {
        int left = Math.min(a.x, b.x);
        int top = Math.min(a.y, b.y);
        int right = Math.max(a.x + a.width, b.x + b.width);
        int bottom = Math.max(a.y + a.height, b.y + b.height);
        // All four edges are read before dest is written, so dest may be a or b.
        dest.assignFields(left, top, right - left, bottom - top);
    }

    /** Moves into r: centred on r when centre is set, else to r's top-left corner. */
    public void setPos(Rectangle r, boolean centre) {
        if (centre) {
            // Centring 20×10 in (0,0,100,50) moves to 40, 20; odd differences round toward zero.
            moveTo(r.x + (r.width - width) / 2, r.y + (r.height - height) / 2);
        } else {
            setRectPos(r);
        }
    }

    /** Fits the size to r: takes r's size when grow is set, else caps it at r's. */
    public void fitSize(Rectangle r, boolean grow) {
        if (grow) {
            width = r.width;
            height = r.height;
        } else {
            // Only shrinks the size; the position is left as it is.
            width = Math.min(width, r.width);
            height = Math.min(height, r.height);
        }
    }

    public boolean isEmpty() {
        // A zero or negative width or height counts as empty.
        return width <= 0 || height <= 0;
    }

    /** The text "x,y,width,height". */
    public JString toText() {
        // (10,20,30,40) gives "10,20,30,40".
        return new JString(x + "," + y + "," + width + "," + height);
    }

    public void assign(Rectangle r) {
        assignFields(r.x, r.y, r.width, r.height);
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void assignFields(int x, int y, int width, int height) {
        moveTo(x, y);
        this.width = width;
        this.height = height;
    }

    /** Takes x and y from r. */
    public void setRectPos(Rectangle r) {
        moveTo(r.x, r.y);
    }
}
