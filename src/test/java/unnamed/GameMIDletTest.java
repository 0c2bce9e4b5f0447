/*
 * Runs the real MIDlet through Phone and follows it from the sound prompt, state 0, to the main
 * menu, state 3, reading the text each screen paints.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class GameMIDletTest {

    private static void waitForState(GameController aGame, int aState) throws InterruptedException {
        // Polls every 50 ms for up to 100 tries, about 5 seconds, because here the MIDlet's own
        // loop thread is what moves the state.
        for (int i = 0; i < 100 && aGame.getState() != aState; ++i) {
            Thread.sleep(50);
        }
        assertEquals(aState, aGame.getState());
    }

    @Test
    public void startsOnTheSoundPromptAndReachesTheMainMenu() throws InterruptedException {
        // Takes the controller GameMIDlet put on the Display, whose loop thread is running, unlike
        // the controllers Phone.mainMenu builds.
        GameController game = (GameController) Display.getDisplay(Phone.start()).getCurrent();
        assertEquals(0, game.getState());
        assertTrue(Phone.text(game).indexOf("|Enable sound?|Yes|No|") >= 0);
        game.keyPressed(-7);
        game.keyPressed(-4);
        waitForState(game, 2);
        game.keyPressed(49);
        assertEquals(3, game.getState());
        assertTrue(Phone.text(game).indexOf("|NEW GAME|SELECT|EXIT|") >= 0);
    }
}
