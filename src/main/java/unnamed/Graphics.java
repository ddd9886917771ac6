package unnamed;

import java.util.Vector;

/**
 * Composes frames from the Game's components (kind 11). The display lists that drawAll collects
 * within a pass become the current frame on commit; nothing is shown on a screen.
 */
public class Graphics extends HeapObject {
    /** Frames completed. */
    int frames;
    /** Layers open within the pass. */
    int depth;
    boolean inPass;
    Buffer[] current = new Buffer[0];
    private final Vector collected = new Vector();

    public Graphics() {
        this((byte) 11);
    }

    Graphics(byte kind) {
        super(kind);
    }

    /** Starts a frame with nothing collected. */
    public void startFrame() {
        collected.removeAllElements();
    }

    /** Ends a frame and counts it. */
    public void endFrame() {
        frames++;
    }

    /** Lifts Display2's clip. */
    public void clearClip() {
        // Surface 0's full height lifts the clip from every row.
        Display2.setClip(Game.display.surfaces[0].getHeight());
    }

    /** Within a pass, collects the display lists of the Game's enabled components. */
    public void drawAll() {
        // Outside begin and end nothing is collected.
        if (!inPass) {
            return;
        }
        for (int i = 0; i < Game.components.size(); i++) {
            Component c = (Component) Game.components.elementAt(i);
            if (c.enabled && c.buffer != null) {
                collected.addElement(c.buffer);
            }
        }
    }

    /** Opens a pass with no layer open. */
    public void begin() {
        inPass = true;
        depth = 0;
    }

    /** Makes what was collected the current frame. */
    public void commit() {
        // The old frame is replaced, not merged; a commit with nothing collected gives an empty
        // frame.
        current = new Buffer[collected.size()];
        collected.copyInto(current);
        collected.removeAllElements();
    }

    public void end() {
        inPass = false;
    }

    public void beginLayer() {
        depth++;
    }

    public void endLayer() {
        depth--;
    }
}
