/*
 * Checks that the main menu's exit key ends the MIDlet, by seeing MicroEmulator's current MIDlet
 * change from the one Phone started.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitInTheMainMenuEndsTheMIDlet() throws InterruptedException {
        GameMIDlet midlet = Phone.start();
        GameController game = Phone.mainMenu();
        game.keyPressed(-7);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
