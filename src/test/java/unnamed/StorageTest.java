/*
 * Checks what outlives a single game: the high-score table, the saved game used by CONTINUE, and
 * the settings. Tests make new GameController instances and read stored values back through Phone
 * and the static HighScores and Settings calls. The expected table assumes the stored scores 5000,
 * 4000, 3000 and 2000 are already present.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StorageTest {

    /**
     * Continues a game saved with that score and ends it with a full column.
     */
    private static GameController endGameWithScore(int aScore) throws InterruptedException {
        GameController game = Phone.continued(0, aScore);
        Phone.board(game, "..0.../..1.../..0.../..1.../..0.../..1.../..0.../..1.../..0...");
        Phone.tick(game, 1);
        game.keyPressed(53);
        return game;
    }

    @Test
    public void aQualifyingScoreIsEnteredWithItsName() throws InterruptedException {
        GameController game = endGameWithScore(3640);
        assertEquals(4, game.getState());
        // A qualifying score opens name entry with AAA as the default name and the score shown
        // with six digits.
        assertTrue(Phone.text(game).endsWith("|AAA|003640|SUBMIT|EXIT|"));
        game.keyPressed(-1);
        game.keyPressed(-4);
        game.keyPressed(-1);
        game.keyPressed(-1);
        // These five key presses change the name to BCA and submit it, which moves the game to
        // state 3.
        game.keyPressed(-6);
        assertEquals(3, game.getState());
        HighScores table = Phone.highScores();
        assertEquals("BCA", table.getNames()[2]);
        // The new score is placed in order, pushing out the lowest entry so the table keeps five
        // scores.
        assertArrayEquals(new int[] {5000, 4000, 3640, 3000, 2000}, table.getScores());
    }

    @Test
    public void aLowScoreLeavesTheTableAsItWas() throws InterruptedException {
        // The table is read before the game ends, so it can be compared afterwards.
        int[] before = Phone.highScores().getScores();
        GameController game = endGameWithScore(10);
        assertEquals(3, game.getState());
        assertArrayEquals(before, Phone.highScores().getScores());
    }

    @Test
    public void aSavedGameContinuesAtItsLevelAndScore() throws InterruptedException {
        GameController game = Phone.mainMenu();
        Phone.select(game, "NEW GAME");
        Phone.board(game, "000000/000000/000000/000000/000000/000000/000000/000000/000000");
        Phone.tick(game, 20);
        game.keyPressed(53);
        game.keyPressed(-6);
        // The game saved by CONTINUE keeps its own score, so setting this value to 0 does not
        // change what is restored.
        HighScores.setScore(0);
        GameController again = Phone.mainMenu();
        Phone.select(again, "CONTINUE");
        String text = Phone.text(again);
        assertTrue(text, text.indexOf("|level 2|03640|") >= 0);
    }

    @Test
    public void settingsAreSavedAndReadBack() throws InterruptedException {
        GameController game = Phone.mainMenu();
        Settings.setVibration(true);
        Phone.select(game, "SETTINGS");
        game.keyPressed(-4);
        game.keyPressed(-6);
        game.keyPressed(-7);
        // The settings are stored when hideNotify is called, and the main menu built later reads
        // them back, overwriting the in-memory true set just above.
        game.hideNotify();
        Settings.setVibration(true);
        Phone.mainMenu();
        assertFalse(Settings.isVibrationOn());
    }
}
