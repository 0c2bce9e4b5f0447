package unnamed;

/**
 * Interface for game screens to handle game events and user interaction.
 *
 */
public interface Screen {

    /**
     * Called by GameController.setState after the screen becomes current; exit() is called before
     * it is left.
     */
    void enter();

    void exit();

    void saveSettings();

    void tick();

    void keyReleased(int aKey);

    void keyPressed(int aKey);

    void paint(Graphics aG);
}
