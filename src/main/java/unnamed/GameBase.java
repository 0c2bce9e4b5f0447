/*
 * Drives the game from one thread: run ticks the current screen every 40 ms, repaints, and waits
 * for the paint to finish. Paint, key and hide events go to that same screen. The current screen
 * is screens[currentState], so a subclass fills screens and moves currentState. Every touch of the
 * screen happens under this object's lock, so a tick, a paint and a key event never overlap. It
 * also owns the Overlay drawn over every screen, and loads the settings while it is built.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that runs the game loop: it ticks the current screen, repaints it and hands
 * the keys on. Ticks, paints and keys lock the controller, as setState does.
 */
public abstract class GameBase extends Canvas implements Runnable {

    /**
     * Milliseconds from one tick to the next.
     */
    private static final int TICK = 40;

    /**
     * One generator shared by every random call in the game.
     */
    private static Random generator = new Random();

    protected Screen[] screens;
    protected byte currentState;

    private MIDlet app;
    private Overlay overlay;
    /**
     * Volatile, so a change made by a call on another thread is seen at run's next check.
     */
    private volatile boolean running = true;

    public GameBase(MIDlet aApp, short aWidth, short aHeight) {
        this.app = aApp;
        this.overlay = new Overlay(aWidth, aHeight);
        // Settings keeps this Display for vibrate, so it is stored before any screen can ask to
        // vibrate.
        Settings.load(Display.getDisplay(aApp));
        this.setFullScreenMode(true);
    }

    /**
     * Returns 0 to aN - 1.
     */
    public static int random(int aN) {
        return generator.nextInt(aN);
    }

    public final byte getState() {
        return this.currentState;
    }

    public final Overlay getOverlay() {
        return this.overlay;
    }

    /**
     * Saves through the current screen and ends the MIDlet.
     */
    public final void quit() {
        // Runs before running is cleared and the MIDlet ends, so the current screen can still
        // write out its data.
        this.screens[this.currentState].saveSettings();
        this.running = false;
        Settings.stopSound();
        this.app.notifyDestroyed();
    }

    public final void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                this.screens[this.currentState].tick();
            }
            this.repaint();
            // serviceRepaints blocks until the pending paint has run, so each tick's result is
            // painted before the loop sleeps.
            this.serviceRepaints();
            // The sleep fills out the 40 ms. A tick and paint that took 15 ms sleep 25 ms; one
            // that overran still sleeps 1 ms, which gives other threads a turn.
            long rest = TICK - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good, without the steps quit takes.
                return;
            }
        }
    }

    protected final void paint(javax.microedition.lcdui.Graphics aG) {
        synchronized (this) {
            // A new wrapper is made for each paint; the images load only in the first one.
            Graphics g = new Graphics(aG);
            this.screens[this.currentState].paint(g);
            this.overlay.paint(g);
        }
    }

    protected final void keyPressed(int aKey) {
        synchronized (this) {
            this.screens[this.currentState].keyPressed(aKey);
        }
    }

    protected final void keyReleased(int aKey) {
        synchronized (this) {
            this.screens[this.currentState].keyReleased(aKey);
        }
    }

    /**
     * A call or another interruption: in play this opens the pause menu, in a menu it saves the
     * settings.
     */
    protected final void hideNotify() {
        synchronized (this) {
            this.screens[this.currentState].saveSettings();
        }
    }
}
