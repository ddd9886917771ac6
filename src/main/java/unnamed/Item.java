package unnamed;

/** An animation counter (kind 15): a frame within a length, looping or not, running or not. */
public final class Item extends HeapObject {
    public ItemLink link;
    private final boolean loop;
    private int frame;
    private int length;
    private boolean running;

    /** Joins the Game's items under group. */
    public Item(int group, boolean loop) {
        this(loop);
        Game.addItem(group, this);
    }

    /** An item in no group that does not loop. */
    public Item() {
        // It is in no group, so Game.update never steps it.
        this(false);
    }

    private Item(boolean loop) {
        super((byte) 15);
        this.loop = loop;
    }

    /** Starts over the given number of frames. */
    public void setActive(int frames) {
        length = frames;
        // Restarts running whatever the state was before.
        frame = 0;
        running = true;
    }

    /** Back to frame 0. */
    public void reset() {
        frame = 0;
    }

    public void jump(int frame, boolean run) {
        this.frame = frame;
        running = run;
    }

    public void toggleItem() {
        running = !running;
    }

    /** The frames left to play. */
    public int framesLeft() {
        return Math.max(0, length - frame);
    }

    /** True while running. */
    public boolean getState() {
        return running;
    }

    /** One step while running: wraps to 0 when looping, else stops at the end. */
    public void updateItem() {
        if (!running) {
            return;
        }
        frame++;
        // With length 3 the frames go 1, 2, then either loop to 0 or stop at 3 with status 2.
        if (frame >= length) {
            if (loop) {
                frame = 0;
            } else {
                frame = length;
                running = false;
            }
        }
    }

    /** 1 running, 2 finished (stopped at the end), 0 stopped elsewhere. */
    public int getStatus() {
        if (running) {
            return 1;
        }
        // With length 0 an item never reports finished.
        return length > 0 && frame >= length ? 2 : 0;
    }

    /** Back to frame 0, stopped. */
    public void resetItem() {
        frame = 0;
        running = false;
    }

    /** True when stopped with frames left to play. */
    public boolean canStart() {
        return !running && frame < length;
    }

    public int getFrame() {
        return frame;
    }

    public void stopItem() {
        running = false;
    }
}
