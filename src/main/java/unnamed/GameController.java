package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Switches between the game's screens.
 *
 */
public final class GameController extends GameBase {

    /**
     * One high-score table shared by every screen instance this controller creates.
     */
    private HighScores highScores;
    private byte nextState = 0;

    public GameController(MIDlet aApp, byte aState, short aWidth, short aHeight) {
        super(aApp, aWidth, aHeight);
        this.highScores = new HighScores();
        // One slot per state id, 0..9. States 0 to 8 are MenuScreen states and 9 is the puzzle.
        screens = new Screen[10];
        setState(aState);
    }

    /**
     * With nextState 2 no instance is created, so the target slot must already hold one or the
     * final enter() call fails.
     */
    public final synchronized void setState(byte aId) {
        /* Leave current screen */
        if (screens[currentState] != null) {
            screens[currentState].exit();
        }

        /* Free old screen instance unless it is kept for resuming */
        if (nextState != 1) {
            screens[currentState] = null;
        }

        currentState = aId;

        /* Create a new screen instance unless a suspended one is resumed */
        if (nextState != 2) {
            switch (currentState) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    screens[currentState] = new MenuScreen(this, highScores);
                    break;

                case 9:
                    screens[9] = new ComboPuzzle(this, highScores);
                    // nextState 3 survives creating the puzzle; any other value is reset to 0
                    // here.
                    if (nextState != 3) {
                        setNextState((byte) 0);
                    }
                    break;
            }
        }

        /* Enter new screen */
        screens[currentState].enter();
    }

    /**
     * Sets the next screen state. It decides in {@link #setState(byte)}
     * whether the old screen instance is kept and whether a kept instance
     * is reused.
     *
     * @param aId The next state ID
     */
    public final void setNextState(byte aId) {
        nextState = aId;
    }

    /**
     * Returns the next screen state as set with
     * {@link #setNextState(byte)}.
     *
     * @return The next screen state
     */
    public final int getNextState() {
        return nextState;
    }
}
