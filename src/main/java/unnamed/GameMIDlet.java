/*
 * Creates the GameController on the first startApp only, shows it, and starts its loop on a new
 * thread. A later startApp, after a pause, leaves the running game as it is.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game on its first start and sets its loop going.
 */
public final class GameMIDlet extends MIDlet {

    private GameController controller;

    protected final void startApp() {
        if (this.controller == null) {
            this.controller = new GameController(this, (byte) 0, (short) 128, (short) 128);
            Display.getDisplay(this).setCurrent(this.controller);
            new Thread(this.controller).start();
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean aUnconditional) {
        Settings.stopSound();
    }
}
