/*
 * Drives the menus from a main menu built by Phone.mainMenu, checking states and painted labels.
 * The pause menu and the main menu, reached from play, must return to the same puzzle screen.
 * Settings must show and flip the current switches, the instructions must wrap inside their box
 * and stop at their end, and the about and high-score screens must show their fixed lines.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    private static void assertShows(GameController aGame, String aText) {
        String text = Phone.text(aGame);
        // Putting '|' on both sides means only a whole painted text matches, so a label is not
        // found inside a longer one.
        assertTrue(text, text.indexOf("|" + aText + "|") >= 0);
    }

    @Test
    public void pauseTogglesSettingsAndResumesTheSameGame() throws InterruptedException {
        GameController game = Phone.mainMenu();
        Phone.select(game, "NEW GAME");
        // The puzzle screen object is kept so that identity can show resuming reuses it rather
        // than starting a new game.
        Screen puzzle = game.screens[9];
        game.keyPressed(-7);
        assertEquals(8, game.getState());
        assertShows(game, "PAUSED");
        game.keyPressed(-4);
        // Read before the toggle, so the expected label holds whichever value earlier tests left.
        boolean vibration = Settings.isVibrationOn();
        game.keyPressed(-6);
        assertShows(game, vibration ? "VIBRATION OFF" : "VIBRATION ON");
        game.keyPressed(-7);
        assertEquals(9, game.getState());
        assertSame(puzzle, game.screens[9]);
    }

    @Test
    public void theMainMenuFromPlayAndBackToTitleResumeTheSameGame() throws InterruptedException {
        GameController game = Phone.mainMenu();
        Phone.select(game, "NEW GAME");
        Screen puzzle = game.screens[9];
        game.keyPressed(-6);
        assertShows(game, "RESUME");
        game.keyPressed(-6);
        assertSame(puzzle, game.screens[9]);
        game.keyPressed(-7);
        game.keyPressed(-3);
        game.keyPressed(-6);
        assertEquals(3, game.getState());
        assertShows(game, "RESUME");
        game.keyPressed(-6);
        assertEquals(9, game.getState());
        assertSame(puzzle, game.screens[9]);
    }

    @Test
    public void hideNotifyInPlayOpensThePauseMenu() throws InterruptedException {
        GameController game = Phone.mainMenu();
        Phone.select(game, "NEW GAME");
        game.hideNotify();
        assertEquals(8, game.getState());
    }

    @Test
    public void settingsShowAndToggleTheCurrentSettings() throws InterruptedException {
        GameController game = Phone.mainMenu();
        // Set off first because Settings is static and shared by every test in the run.
        Settings.setSound(false);
        Phone.select(game, "SETTINGS");
        assertShows(game, "SOUND OFF");
        game.keyPressed(-6);
        assertShows(game, "SOUND ON");
        assertTrue(Settings.isSoundOn());
        game.keyPressed(-7);
        assertEquals(3, game.getState());
    }

    /**
     * The text box starts 4 px into the box at x 10 and wraps 10 px narrower than its 107 px.
     */
    @Test
    public void instructionsFitTheBoxAndScrollToTheirLastLine() throws InterruptedException {
        GameController game = Phone.mainMenu();
        Phone.select(game, "INSTRUCTIONS");
        // A font built from the same tables as the menu font measures each painted line.
        TextFont font = new TextFont((short) 2, HighScores.characters, (byte) 11, HighScores.characterWidths);
        String[] first = Phone.text(game).split("\\|");
        assertEquals("The Flowers", first[2]);
        String last = null;
        // Forty presses are more than the text needs. last is the text before the final press, so
        // the check after the loop shows that press changed nothing.
        for (int i = 0; i < 40; ++i) {
            last = Phone.text(game);
            game.keyPressed(-2);
            String[] lines = last.split("\\|");
            // Entry 0 is the empty string before the leading '|'. Only entries 2 up to the one
            // before last are held to 97 px, the 107 px box less 10.
            for (int j = 2; j < lines.length - 1; ++j) {
                assertTrue(lines[j], font.stringWidth(lines[j]) <= 97);
            }
        }
        assertEquals(last, Phone.text(game));
        assertTrue(last, last.endsWith("|0 : full drop|left soft key :|main menu|right soft key|: pause|^|BACK|"));
        game.keyPressed(-7);
        assertEquals(3, game.getState());
    }

    @Test
    public void aboutShowsItsLines() throws InterruptedException {
        GameController game = Phone.mainMenu();
        Phone.select(game, "ABOUT");
        assertTrue(Phone.text(game).startsWith("|ABOUT|Example Games|Flower Combo|v.1.1.0|Program by|"));
        game.keyPressed(-7);
        assertEquals(3, game.getState());
    }

    @Test
    public void highScoresFromTheMainMenuOnlyShowTheTable() throws InterruptedException {
        GameController game = Phone.mainMenu();
        Phone.select(game, "HIGH SCORES");
        String text = Phone.text(game);
        // A fresh in-memory store gives the default table: names AAA, with scores from 5000 down
        // printed six digits wide.
        assertTrue(text, text.startsWith("|HIGH SCORES|1.|AAA|2.|AAA|3.|AAA|4.|AAA|5.|AAA|005000|004000|"));
        assertTrue(text, text.endsWith("|BACK|"));
        game.keyPressed(-6);
        assertEquals(4, game.getState());
        game.keyPressed(-7);
        assertEquals(3, game.getState());
    }
}
