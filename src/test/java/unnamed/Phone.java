/*
 * Test harness: starts GameMIDlet once in MicroEmulator's headless launcher with in-memory record
 * stores. It then builds GameController instances whose screens the tests tick and key directly,
 * with no loop thread. As a Graphics subclass painting into an offscreen image, it intercepts
 * drawImageRegion and turns each font glyph back into its character. Glyphs drawn edge to edge on
 * one row are grouped into one text, so text() returns a screen's words as '|'-separated strings,
 * and board() writes a layout straight into the puzzle's grid.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless launcher, drives a GameController as a player would,
 * and reads back the texts that a screen paints.
 */
final class Phone extends Graphics {

    private static GameMIDlet midlet;

    /**
     * The texts painted, one entry a run of glyphs.
     */
    private Vector texts = new Vector();
    private int lastImage = -1;
    private int lastX;
    private int lastY;

    private Phone() {
        // An offscreen image gives a real lcdui Graphics, so the base class's drawing and image
        // loading run as they do in the game.
        super(Image.createImage(128, 128).getGraphics());
    }

    /**
     * Starts the real GameMIDlet once and returns it with its game on the screen.
     */
    static synchronized GameMIDlet start() throws InterruptedException {
        if (midlet == null) {
            // The memory option keeps record stores in memory, so every JVM run starts from empty
            // stores.
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "unnamed.GameMIDlet"});
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            // Waits up to 100 times 50 ms for startApp to put the controller on the Display.
            for (int i = 0; i < 100 && !(Display.getDisplay(midlet).getCurrent() instanceof GameController); ++i) {
                Thread.sleep(50);
            }
        }
        return midlet;
    }

    /**
     * The high-score table and saved game as the running MIDlet's record store holds them.
     */
    static HighScores highScores() throws InterruptedException {
        start();
        return new HighScores();
    }

    /**
     * A game as GameMIDlet creates it, taken past the sound prompt (sound off), the logo and the
     * title to the main menu. Its ticks are the test's own.
     */
    static GameController mainMenu() throws InterruptedException {
        // Built with the same arguments GameMIDlet uses, but no thread runs it, so nothing changes
        // between the test's own calls.
        GameController game = new GameController(start(), (byte) 0, (short) 128, (short) 128);
        game.keyPressed(-7);
        tick(game, 31);
        game.keyPressed(53);
        return game;
    }

    /**
     * A game continued through the main menu's CONTINUE from a saved game of that level and score;
     * the level is saved as one less than the level played, as the game saves it.
     */
    static GameController continued(int aSavedLevel, int aScore) throws InterruptedException {
        HighScores saved = highScores();
        saved.setLevel((byte) aSavedLevel);
        HighScores.setScore(aScore);
        saved.save();
        GameController game = mainMenu();
        select(game, "CONTINUE");
        return game;
    }

    /**
     * Selects the main menu's item with that label, as left soft after right presses.
     */
    static void select(GameController aGame, String aItem) {
        // Makes up to 8 presses until the label is painted. If it never appears, the final press
        // still selects whatever is showing.
        for (int i = 0; i < 8 && text(aGame).indexOf("|" + aItem + "|") < 0; ++i) {
            aGame.keyPressed(-4);
        }
        aGame.keyPressed(-6);
    }

    static void tick(GameController aGame, int aCount) {
        for (int i = 0; i < aCount; ++i) {
            // Calls tick on the current screen directly, without GameBase's lock or repaint, so
            // the change is visible as soon as this returns.
            aGame.screens[aGame.getState()].tick();
        }
    }

    /**
     * Paints the current screen and returns its texts, each between '|'.
     */
    static String text(GameController aGame) {
        // A new Phone is used per call, so texts from earlier paints never carry over. Only the
        // screen is painted, not the Overlay.
        Phone phone = new Phone();
        aGame.screens[aGame.getState()].paint(phone);
        StringBuffer all = new StringBuffer("|");
        for (int i = 0; i < phone.texts.size(); ++i) {
            all.append(((StringBuffer) phone.texts.elementAt(i)).toString()).append('|');
        }
        return all.toString();
    }

    /**
     * Lets the falling piece land at once, then lays out the board: rows top to bottom, separated
     * by '/', the last one the bottom row; '.' is an empty cell, a hex digit a colour.
     */
    static ComboPuzzle board(GameController aGame, String aRows) {
        ComboPuzzle puzzle = (ComboPuzzle) aGame.screens[9];
        aGame.keyPressed(48);
        tick(aGame, 1);
        String[] rows = new String[9];
        String rest = aRows;
        // Groups are cut from the end. For "r1/r2", r2 becomes row 8 and r1 row 7, and rows 0 to 6
        // are filled with "......".
        for (int row = 8; row >= 0; --row) {
            int cut = rest.lastIndexOf('/');
            rows[row] = rest.length() == 0 ? "......" : rest.substring(cut + 1);
            rest = cut < 0 ? "" : rest.substring(0, cut);
        }
        for (int column = 0; column < 6; ++column) {
            for (int row = 0; row < 9; ++row) {
                // Character.digit gives -1 for '.', which makes the cell state 0 with colour -1. A
                // hex digit from 0 to f fills the cell with that colour.
                int color = Character.digit(rows[row].charAt(column), 16);
                puzzle.getGrid()[column][row].setState(color < 0 ? 0 : 1);
                puzzle.getGrid()[column][row].setColor(color);
            }
        }
        return puzzle;
    }

    /**
     * Records each glyph of the fonts (images 2, 3 and 4) as its character.
     */
    public void drawImageRegion(int aId, int aX, int aY, int aWidth, int aHeight, int aOffX, int aOffY) {
        super.drawImageRegion(aId, aX, aY, aWidth, aHeight, aOffX, aOffY);
        // Only images 2, 3 and 4 are fonts; any other drawing passes through unrecorded.
        if (aId < 2 || aId > 4) {
            return;
        }
        char[] chars = aId == 2 ? HighScores.characters : HighScores.smallFontChars;
        byte[] widths = aId == 2 ? HighScores.characterWidths : HighScores.smallFontWidths;
        int offset = 0;
        int index = 0;
        // Rebuilds the glyph index from the clip offset by adding widths until the glyph's x is
        // reached. An offset of -16 in image 2 passes the widths 8 and 8 and stops at index 2,
        // 'C'.
        while (offset < -aOffX) {
            offset += widths[index++];
        }
        // A glyph starts a new text unless it is in the same image and row and begins where the
        // last one ended, so labels drawn apart become separate entries.
        if (aId != this.lastImage || aY != this.lastY || aX != this.lastX) {
            this.texts.addElement(new StringBuffer());
        }
        ((StringBuffer) this.texts.lastElement()).append(chars[index]);
        this.lastImage = aId;
        this.lastX = aX + aWidth;
        this.lastY = aY;
    }
}
