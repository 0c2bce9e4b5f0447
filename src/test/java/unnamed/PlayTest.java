/*
 * Drives a full game through the Phone helper and checks how the puzzle screen behaves: pieces
 * landing, runs clearing, special blocks, combos, level ends, game over and fall speed. Each test
 * builds a game, often replaces the board with a fixed layout, advances time with ticks and then
 * reads the grid or the rendered text. Grids are indexed [column][row], and the tests expect nine
 * rows with row 8 at the bottom.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    /**
     * Every test that starts fresh goes through the main menu, so the puzzle is reached the way a
     * player reaches it.
     */
    private static GameController newGame() throws InterruptedException {
        GameController game = Phone.mainMenu();
        Phone.select(game, "NEW GAME");
        return game;
    }

    @Test
    public void aLandedPieceFillsItsCells() throws InterruptedException {
        GameController game = newGame();
        // The cast assumes slot 9 of the screens holds the puzzle, and the tests that read it all
        // assume the same.
        Block[][] grid = ((ComboPuzzle) game.screens[9]).getGrid();
        int ticks = 0;
        // The 1000-tick cap ends the loop if no piece ever reaches row 6, so a failure shows up in
        // the asserts below.
        while (grid[2][6].getState() != 1 && ticks++ < 1000) {
            Phone.tick(game, 1);
        }
        // Rows 0 to 5 must still be empty and rows 6 to 8 filled, so one three-cell piece has come
        // to rest at the bottom of column 2.
        for (int row = 0; row < 9; ++row) {
            assertEquals("row " + row, row >= 6 ? 1 : 0, grid[2][row].getState());
        }
        // A colour of -1 marks a cleared cell elsewhere in these tests, so every landed cell must
        // have a real colour.
        assertTrue(grid[2][6].getColor() >= 0 && grid[2][7].getColor() >= 0 && grid[2][8].getColor() >= 0);
    }

    @Test
    public void runsInARowAndADiagonalClearAndScore() throws InterruptedException {
        GameController game = newGame();
        // Rows are given top to bottom and separated by slashes, and the asserts check columns 3
        // to 5 in rows 5 to 8, where this layout sits.
        Block[][] grid = Phone.board(game, ".....1/....1./...1../...000").getGrid();
        Phone.tick(game, 20);
        for (int column = 3; column < 6; ++column) {
            for (int row = 5; row < 9; ++row) {
                assertEquals(0, grid[column][row].getState());
            }
        }
        assertTrue(Phone.text(game).indexOf("|00200|") >= 0);
    }

    @Test
    public void aStoneNeverClearsAndABombClearsItsNeighbours() throws InterruptedException {
        GameController game = newGame();
        // Column 0 holds colour 8 in every given row, and the 'a' cell sits at column 1 on the
        // bottom row.
        Block[][] grid = Phone.board(game, "8...../8...../8.3.../8a2..1").getGrid();
        Phone.tick(game, 20);
        for (int row = 5; row < 9; ++row) {
            assertEquals(8, grid[0][row].getColor());
            assertEquals(1, grid[0][row].getState());
        }
        // The cells next to the bomb are cleared even though they hold different colours, while
        // the colour 1 at column 5 is left alone.
        assertEquals(-1, grid[1][8].getColor());
        assertEquals(-1, grid[2][8].getColor());
        assertEquals(-1, grid[2][7].getColor());
        assertEquals(1, grid[5][8].getColor());
    }

    @Test
    public void aChainScoresACombo() throws InterruptedException {
        GameController game = newGame();
        Phone.board(game, "..1.../..0.../..0.../110...");
        // Forty ticks leave time for the first clear and for the second run that forms after the
        // blocks above fall.
        Phone.tick(game, 40);
        String text = Phone.text(game);
        assertTrue(text, text.indexOf("|COMBO 2|") >= 0);
        assertTrue(text, text.indexOf("|00300|") >= 0);
    }

    @Test
    public void fiftyClearedEndTheLevelWithItsBonus() throws InterruptedException {
        GameController game = newGame();
        Phone.board(game, "000000/000000/000000/000000/000000/000000/000000/000000/000000");
        Phone.tick(game, 20);
        String text = Phone.text(game);
        // The bonus appears as its own text item, and the total shown already includes it.
        assertTrue(text, text.indexOf("|bonus: 1040|") >= 0);
        assertTrue(text, text.indexOf("|03640|") >= 0);
        // The key press with code 53 moves on from the bonus, and the next level is then shown.
        game.keyPressed(53);
        assertTrue(Phone.text(game).indexOf("|level 2|") >= 0);
    }

    /**
     * A game continued at level 50 falls at that level's speed, and level 50 can end more than
     * once.
     */
    @Test
    public void levelFiftyRepeatsAfterItsBonus() throws InterruptedException {
        // A continued game starts one level above its first argument, so 49 gives level 50.
        GameController game = Phone.continued(49, 0);
        assertEquals(1, ((ComboPuzzle) game.screens[9]).getFallInterval());
        Phone.board(game, "000000/000000/000000/000000/000000/000000/000000/000000/000000");
        Phone.tick(game, 20);
        assertTrue(Phone.text(game).indexOf("|bonus: 1040|") >= 0);
        game.keyPressed(53);
        Phone.tick(game, 1);
        String text = Phone.text(game);
        // Level 50 is shown again with no bonus text, so the game goes back to level 50 instead of
        // going past it.
        assertTrue(text, text.indexOf("|level 50|") >= 0 && text.indexOf("bonus") < 0);
    }

    @Test
    public void aFullColumnEndsTheGame() throws InterruptedException {
        GameController game = newGame();
        // The column reaches the top of the board, so the next step ends the game.
        Phone.board(game, "..0.../..1.../..0.../..1.../..0.../..1.../..0.../..1.../..0...");
        Phone.tick(game, 1);
        game.keyPressed(53);
        // State 3 is the state the game reaches after a game over here.
        assertEquals(3, game.getState());
    }

    /**
     * A drop after a clear at level 3 saves that level's speed; after the same at level 4 the
     * piece must fall at level 4's speed. Releasing a soft drop never pressed changes nothing.
     */
    @Test
    public void eachLevelKeepsItsOwnSpeedAfterAClear() throws InterruptedException {
        GameController game = Phone.continued(2, 0);
        ComboPuzzle puzzle = (ComboPuzzle) game.screens[9];
        // Sent with no key press before it, and the fall step must stay 1.
        game.keyReleased(56);
        assertEquals(1, puzzle.getFallStep());
        Phone.board(game, "1...../000...");
        Phone.tick(game, 20);
        Phone.board(game, "000000/000000/000000/000000/000000/000000/000000/000000/000000");
        Phone.tick(game, 20);
        game.keyPressed(53);
        // After the level ends, the new level starts with a fall step of 2.
        assertEquals(2, puzzle.getFallStep());
        Phone.board(game, "1...../000...");
        Phone.tick(game, 20);
        assertEquals(2, puzzle.getFallStep());
        // The clear at level 4 keeps level 4's step and interval instead of bringing back the
        // values saved at level 3.
        assertEquals(6, puzzle.getFallInterval());
    }

    @Test
    public void newGameAfterAContinuedGameStartsAtLevelOne() throws InterruptedException {
        GameController game = Phone.continued(4, 500);
        assertTrue(Phone.text(game).indexOf("|level 5|") >= 0);
        Phone.board(game, "..0.../..1.../..0.../..1.../..0.../..1.../..0.../..1.../..0...");
        Phone.tick(game, 1);
        game.keyPressed(53);
        // NEW GAME must reset both the level and the score that the continued game brought in.
        Phone.select(game, "NEW GAME");
        String text = Phone.text(game);
        assertTrue(text, text.indexOf("|level 1|") >= 0);
        assertTrue(text, text.indexOf("|00000|") >= 0);
    }
}
