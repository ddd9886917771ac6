package com.ama.dotama.bootstrap;

import javax.microedition.midlet.MIDlet;

/**
 * The app's base MIDlet. The host creates the app's own subclass; its constructor publishes it
 * so that the script VM's native calls can reach the running MIDlet.
 */
public abstract class AEEMidlet extends MIDlet {
    /** The MIDlet that the host created last. */
    public static AEEMidlet instance;

    /**
     * Set at construction, so instance is ready before startApp; a MIDlet constructed later
     * replaces it.
     */
    protected AEEMidlet() {
        instance = this;
    }
}
