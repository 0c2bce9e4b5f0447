/*
 * Runs every non-game screen for controller states 0 to 8, each method switching on
 * controller.getState(): sound prompt (0), logo transition (1), press-any-key (2), title menu (3),
 * high scores with initials entry (4), settings (5), instructions (6), about (7) and pause (8).
 * GameController builds a new instance whenever it enters one of these states unless nextState is
 * 2, so per-screen fields like frameCounter and selectedItem start at zero on each visit. enter
 * must run before paint or keyPressed, since it creates the text renderer and fills items, labels
 * and score arrays. Navigation goes through controller.setState, with setNextState marking whether
 * the paused puzzle is kept or resumed.
 */
package unnamed;

public final class MenuScreen implements Screen {

    private GameController controller;
    private HighScores scores;
    private TextFont textRenderer;
    /**
     * Shared tick counter: in state 1 it counts transition frames up to 30, in state 2 it cycles
     * 0..9 for the blinking prompt, and in state 4 it times the cursor blink.
     */
    private int frameCounter = 0;
    private boolean cursorVisible = false;
    /**
     * Index into HighScores.characters of the letter at charPos; up and down keys step it with
     * wrap-around and copy that letter into nameChars.
     */
    private int charIndex = 0;
    /**
     * Which of the three initials is being edited, kept within 0..2.
     */
    private int charPos = 0;
    private char[] nameChars = new char[]{'A', 'A', 'A'};
    /**
     * Pixel distance from the name's left edge to the letter at charPos, the sum of the widths of
     * the letters before it; places the cursor underline.
     */
    private int charOffset = 0;

    /**
     * Lines or options for the current state; left null in states 0, 1, 2 and 4, which never read
     * it.
     */
    private String[] items;
    private int[] scoreValues;
    private String[] names;
    /**
     * In states 3, 5 and 8 the index of the single option shown; in states 6 and 7 the first
     * visible line of the scrolled text.
     */
    private int selectedItem;
    private String leftLabel;
    private String rightLabel;
    private int theme;

    /**
     * Box for the instructions and about text; lines are wrapped to menuWidth - 10 pixels and
     * visibleCount lines fit in menuHeight.
     */
    private int menuWidth = 107;
    private int menuHeight = 74;
    private int menuX = 10;
    private int menuY = 28;
    private int visibleCount;
    private int originY = 0;
    private int originX = 0;

    public MenuScreen(GameController aController, HighScores aHighScores) {
        this.controller = aController;
        this.scores = aHighScores;
    }

    public final void enter() {
        // Built on each enter because every state draws or measures text with it; visibleCount
        // uses a line pitch of font height + 1, the same pitch paintTextList draws at, so with a
        // height of 7, 74 / 8 gives 9 lines.
        this.textRenderer = new TextFont((short) 2, HighScores.characters, (byte) 11, HighScores.characterWidths);
        this.visibleCount = this.menuHeight / (this.textRenderer.getHeight() + 1);
        switch (this.controller.getState()) {
            case 2:
                // The press-any-key screen only starts sound 0 and sets no soft key labels.
                Settings.playSound(0, true);
                return;
            case 3:
                // A game left through BACK TO TITLE can be resumed
                if (this.controller.getNextState() == 1) {
                    // RESUME comes first, so it is the option shown on arrival while selectedItem
                    // is 0.
                    this.items = new String[]{"RESUME", "NEW GAME", "CONTINUE", "HIGH SCORES", "SETTINGS", "INSTRUCTIONS", "ABOUT"};
                } else {
                    this.items = new String[]{"NEW GAME", "CONTINUE", "HIGH SCORES", "SETTINGS", "INSTRUCTIONS", "ABOUT"};
                    // The sound is only restarted when no paused game is waiting.
                    Settings.playSound(0, true);
                }
                this.leftLabel = "SELECT";
                this.rightLabel = "EXIT";
                return;
            case 4:
                this.pickTheme();
                this.scoreValues = this.scores.getScores();
                this.names = this.scores.getNames();
                // Flag 0 means a plain view with only BACK; otherwise the player types initials
                // and SUBMIT stores them.
                if (this.scores.getNewEntryFlag() == 0) {
                    this.leftLabel = null;
                    this.rightLabel = "BACK";
                    return;
                }
                this.leftLabel = "SUBMIT";
                this.rightLabel = "EXIT";
                return;
            case 5:
                // Labels carry the current setting; handleSelect matches these exact strings and
                // swaps them when toggled, so index 0 must stay sound and index 1 vibration.
                this.items = new String[]{Settings.isSoundOn() ? "SOUND ON" : "SOUND OFF", Settings.isVibrationOn() ? "VIBRATION ON" : "VIBRATION OFF"};
                this.leftLabel = "SELECT";
                this.rightLabel = "CONFIRM";
                return;
            case 6:
                this.pickTheme();
                // wrap splits the text into lines no wider than menuWidth - 10 pixels, leaving
                // room inside the box for the 4-pixel left inset and the scroll marks near its
                // right edge.
                this.items = this.textRenderer.wrap("The Flowers are dropping, put it 3 in a row or column, solve it before it reach to the top. Use the super item and super combo make the flowers disappear.\n\nKey Control:\n\n4/left : \nmove left\n6/right : \nmove right\n8/down : \nfast drop\n5/2/up : change block order\n0 : full drop\n\nleft soft key : main menu\nright soft key : pause".toCharArray(), this.menuWidth - 10);
                this.leftLabel = null;
                this.rightLabel = "BACK";
                return;
            case 7:
                this.pickTheme();
                this.items = this.textRenderer.wrap("Example Games\nFlower Combo\nv.1.1.0\n\nProgram by Example Games\n(c) Example Games 2005.\nAll rights reserved.".toCharArray(), this.menuWidth - 10);
                this.leftLabel = null;
                this.rightLabel = "BACK";
                return;
            case 8:
                this.pickTheme();
                // The pause menu repeats the settings toggles and adds BACK TO TITLE; the right
                // key returns to the kept puzzle through handleBack.
                this.items = new String[]{Settings.isSoundOn() ? "SOUND ON" : "SOUND OFF", Settings.isVibrationOn() ? "VIBRATION ON" : "VIBRATION OFF", "BACK TO TITLE"};
                this.leftLabel = "SELECT";
                this.rightLabel = "RESUME";
        }
    }

    public final void exit() {
        // Clears the overlay so effects set by this screen, such as the state 1 fade, do not carry
        // over to the next screen.
        this.controller.getOverlay().clear();
    }

    public final void tick() {
        switch (this.controller.getState()) {
            case 1:
                // The counter runs 1..30 during the transition; on the 31st tick the press-any-key
                // screen follows.
                if (++this.frameCounter > 30) {
                    this.controller.setState((byte) 2);
                    return;
                }
                if (this.frameCounter <= 10) {
                    // The first 10 ticks fade the overlay: tick 1 passes 90, tick 5 passes 50 and
                    // tick 10 passes 0.
                    this.controller.getOverlay().fade(0, 0, (10 - this.frameCounter) * 100 / 10, 0, 0, 0);
                }
                return;
            case 2:
                ++this.frameCounter;
                // Cycles 0..9; paintPressAnyKey shows its text while the value is at most 6, so it
                // is visible for 7 ticks out of 10.
                this.frameCounter = this.frameCounter % 10;
                break;
            case 4:
                // The cursor flips on every third tick: the counter reaches 3, flips and restarts
                // at 0.
                if (++this.frameCounter <= 2) {
                    return;
                }
                this.cursorVisible = !this.cursorVisible;
                this.frameCounter = 0;
        }
    }

    public final void keyReleased(int aKey) {
    }

    /**
     * 50, 52, 53, 54 and 56 are the keypad codes for '2', '4', '5', '6' and '8'. In these screens
     * -6 runs handleSelect and -7 runs handleBack, matching the left and right labels.
     */
    public final void keyPressed(int aKey) {
        switch (this.controller.getState()) {
            case 0:
                // Only the two soft keys answer the sound prompt; other keys are ignored.
                this.applySoundChoice(aKey);
                return;
            case 1:
                // The transition sets no items, so it takes no keys.
                return;
            case 2:
                // Any key leaves the press-any-key screen for the title menu.
                this.controller.setState((byte) 3);
                return;
            case 4:
                // Without a new entry the list is read-only and only -7 leaves it.
                if (this.scores.getNewEntryFlag() == 0) {
                    if (aKey == -7) {
                        this.handleBack();
                    }
                    return;
                }
                switch (aKey) {
                    case -7: {
                        this.handleBack();
                        return;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        this.handleSelect();
                        return;
                    }
                    case -4:
                    case 54: {
                        // Moving right stops at the third letter; the search then syncs charIndex
                        // to the letter already there, so up and down continue from it.
                        if (this.charPos < 2) {
                            ++this.charPos;
                        }
                        for (int i = 0; i < HighScores.characters.length; ++i) {
                            if (this.nameChars[this.charPos] != HighScores.characters[i]) continue;
                            this.charIndex = i;
                            break;
                        }
                        // Recomputed from scratch because letter widths vary: with widths 5 and 4
                        // for the first two letters and charPos 2, charOffset becomes 9.
                        this.charOffset = 0;
                        for (int i = 0; i < this.charPos; ++i) {
                            this.charOffset += this.textRenderer.charWidth(this.nameChars[i]);
                        }
                        return;
                    }
                    case -3:
                    case 52: {
                        if (this.charPos > 0) {
                            --this.charPos;
                        }
                        for (int i = 0; i < HighScores.characters.length; ++i) {
                            if (this.nameChars[this.charPos] != HighScores.characters[i]) continue;
                            this.charIndex = i;
                            break;
                        }
                        this.charOffset = 0;
                        for (int i = 0; i < this.charPos; ++i) {
                            this.charOffset += this.textRenderer.charWidth(this.nameChars[i]);
                        }
                        return;
                    }
                    case -2:
                    case 56: {
                        // Steps back through HighScores.characters, wrapping from index 0 to the
                        // last, and writes that letter into the name.
                        --this.charIndex;
                        if (this.charIndex < 0) {
                            this.charIndex = HighScores.characters.length - 1;
                        }
                        this.nameChars[this.charPos] = HighScores.characters[this.charIndex];
                        return;
                    }
                    case -1:
                    case 50: {
                        // Steps forward, wrapping from the last index back to 0.
                        ++this.charIndex;
                        if (this.charIndex > HighScores.characters.length - 1) {
                            this.charIndex = 0;
                        }
                        this.nameChars[this.charPos] = HighScores.characters[this.charIndex];
                        return;
                    }
                }
                return;
            case 6:
            case 7:
                switch (aKey) {
                    case -7: {
                        this.handleBack();
                        return;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        this.handleSelect();
                        return;
                    }
                    case -1:
                    case 50: {
                        // Scrolls the text up one line, stopping at the first.
                        if (this.selectedItem > 0) {
                            --this.selectedItem;
                        }
                        return;
                    }
                    case -2:
                    case 56: {
                        // Stops once the last line is at the bottom of the view: with 20 lines and
                        // 9 visible, selectedItem can reach 11, and a text shorter than the view
                        // never scrolls.
                        if (this.selectedItem < this.items.length - this.visibleCount) {
                            ++this.selectedItem;
                        }
                        return;
                    }
                    default:
                        return;
                }
            default:
                // States 3, 5 and 8 show one option at a time and step through them sideways.
                switch (aKey) {
                    case -7: {
                        this.handleBack();
                        return;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        // Any select in these menus clears the new-entry flag, so a later visit to
                        // HIGH SCORES shows the plain list.
                        this.scores.setNewEntryFlag(0);
                        this.handleSelect();
                        return;
                    }
                    case -4:
                    case 54: {
                        // Right wraps from the last option to the first: with 6 options, index 5
                        // goes to 0.
                        if (this.selectedItem < this.items.length - 1) {
                            ++this.selectedItem;
                            return;
                        }
                        this.selectedItem = 0;
                        return;
                    }
                    case -3:
                    case 52: {
                        // Left wraps from the first option to the last.
                        if (this.selectedItem > 0) {
                            --this.selectedItem;
                            return;
                        }
                        this.selectedItem = this.items.length - 1;
                        return;
                    }
                    default:
                        return;
                }
        }
    }

    public final void paint(Graphics g) {
        switch (this.controller.getState()) {
            case 0: {
                this.paintSoundPrompt(g);
                break;
            }
            case 1: {
                this.paintTransition(g);
                break;
            }
            case 2: {
                this.paintPressAnyKey(g);
                break;
            }
            case 3:
            case 5: {
                // Image 1 is centred on the 128 by 128 screen; only the selected option is drawn,
                // centred at x 64, with image 5 mirrored on its left and plain on its right, 4
                // pixels clear of the text.
                g.drawImage(1, (128 - g.getImageWidth(1)) / 2, (128 - g.getImageHeight(1)) / 2);
                this.textRenderer.drawAligned(g, 64, 81 + 13, this.items[this.selectedItem], (byte)1);
                g.drawTransformed(5, 64 - this.textRenderer.stringWidth(this.items[this.selectedItem]) / 2 - g.getImageWidth(5) - 4, 81 + 14, 1);
                g.drawImage(5, 64 + this.textRenderer.stringWidth(this.items[this.selectedItem]) / 2 + 4, 81 + 14);
                break;
            }
            case 4: {
                g.drawImage(1, (128 - g.getImageWidth(1)) / 2, (128 - g.getImageHeight(1)) / 2);
                this.paintTitleBar(g);
                this.textRenderer.drawAligned(g, 64, 3, "HIGH SCORES", (byte)1);
                this.paintScoreList(g, 32);
                break;
            }
            case 6: {
                g.drawImage(1, (128 - g.getImageWidth(1)) / 2, (128 - g.getImageHeight(1)) / 2);
                this.paintTitleBar(g);
                this.textRenderer.drawAligned(g, 64, 3, "INSTRUCTIONS", (byte)1);
                this.paintTextList(g, this.menuX, this.menuY, this.menuWidth, this.menuHeight);
                break;
            }
            case 7: {
                g.drawImage(1, (128 - g.getImageWidth(1)) / 2, (128 - g.getImageHeight(1)) / 2);
                this.paintTitleBar(g);
                this.textRenderer.drawAligned(g, 64, 3, "ABOUT", (byte)1);
                this.paintTextList(g, this.menuX, this.menuY, this.menuWidth, this.menuHeight);
                break;
            }
            case 8: {
                // PAUSED sits in a box centred at x 82, its border one pixel wider than the fill,
                // above the option frame that covers the bottom 42 pixels.
                g.setColor(0xFF6600);
                g.drawRect(82 - this.textRenderer.stringWidth("PAUSED") / 2 - 3, 55, this.textRenderer.stringWidth("PAUSED") + 6, 12);
                g.setColor(0xFFF200);
                g.fillRect(82 - this.textRenderer.stringWidth("PAUSED") / 2 - 2, 56, this.textRenderer.stringWidth("PAUSED") + 5, 11);
                this.textRenderer.drawAligned(g, 82, 56, "PAUSED", (byte)1);
                MenuScreen.paintFrame(g, 0, 86, 128, 42);
                this.textRenderer.drawAligned(g, 64, 86 + 13, this.items[this.selectedItem], (byte)1);
                g.drawTransformed(5, 64 - this.textRenderer.stringWidth(this.items[this.selectedItem]) / 2 - g.getImageWidth(5) - 4, 87 + 13, 1);
                g.drawImage(5, 64 + this.textRenderer.stringWidth(this.items[this.selectedItem]) / 2 + 4, 87 + 13);
            }
        }
        // Soft key labels sit on image 14 in the bottom corners, the right one mirrored and its
        // text right-aligned at x 126.
        if (this.leftLabel != null) {
            g.drawImage(14, 0, 128 - g.getImageHeight(14));
            this.textRenderer.drawString(g, 2, 128 - this.textRenderer.getHeight() + 1, this.leftLabel);
        }
        if (this.rightLabel != null) {
            g.drawTransformed(14, 128 - g.getImageWidth(14), 128 - g.getImageHeight(14), 1);
            this.textRenderer.drawAligned(g, 126, 128 - this.textRenderer.getHeight() + 1, this.rightLabel, (byte)2);
        }
    }

    private static void paintFrame(Graphics g, int aX, int aY, int aWidth, int aHeight) {
        // Three nested fills, each inset by one pixel, give a two-pixel, two-colour border around
        // a white interior.
        g.setRGB(141, 196, 216);
        g.fillRect(aX, aY, aWidth, aHeight);
        g.setRGB(187, 242, 213);
        g.fillRect(aX + 1, aY + 1, aWidth - 2, aHeight - 2);
        g.setRGB(255, 255, 255);
        g.fillRect(aX + 2, aY + 2, aWidth - 4, aHeight - 4);
    }

    private void paintTransition(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        // Centres image 0; the subtraction binds before the shift, so this is (128 - width) / 2.
        this.originX = 128 - g.getImageWidth(0) >> 1;
        this.originY = 128 - g.getImageHeight(0) >> 1;
        if (this.frameCounter < 10) {
            // One full turn over the 10 frames, 36 degrees per frame; the wave's amplitude follows
            // the sine of half that angle.
            int angle = this.frameCounter * 360 / 10;
            int radius = 5 * HighScores.sin(angle >> 1) >> 10;
            // Draw the image column by column along a sine wave
            for (int i = 0; i < 96; ++i) {
                // Each of the 96 one-pixel columns is shifted by its point on one sine cycle
                // spread across the width, with the phase advanced by angle each frame.
                g.drawImageRegion(0, this.originX + i, this.originY + (radius * HighScores.sin(i * 360 / 96 + angle) >> 10), 1, 65, -i, 0);
            }
        } else {
            // From frame 10 until the state changes after frame 30 the image is drawn still.
            g.drawImage(0, this.originX, this.originY);
        }
    }

    private void paintTextList(Graphics g, int aX, int aY, int aWidth, int aHeight) {
        // Draws at most visibleCount lines from the scroll position, each font height + 1 below
        // the last and 4 pixels in from the box edge.
        for (int i = this.selectedItem; i < this.selectedItem + this.visibleCount && i < this.items.length; ++i) {
            this.textRenderer.drawString(g, aX + 4, aY + 2 + (i - this.selectedItem) * (this.textRenderer.getHeight() + 1), this.items[i]);
        }
        // A mark near the bottom-right corner appears when lines are hidden above, and a second, 5
        // pixels lower, when lines are hidden below.
        if (this.selectedItem != 0) {
            this.textRenderer.drawString(g, aX + aWidth - 5, aY + aHeight - 8, "^");
        }
        if (this.selectedItem + this.visibleCount < this.items.length) {
            this.textRenderer.drawString(g, aX + aWidth - 5, aY + aHeight - 3, "@");
        }
    }

    private void paintHighlight(Graphics g, int aY) {
        g.setColor(0xFF9933);
        // Rows are 12 pixels apart; the 11-pixel fill leaves a one-pixel gap under the highlighted
        // row.
        g.fillRect(8, aY + this.scores.getNewEntryIndex() * 12, 111, 11);
        g.drawImage(5, 10, aY + 1 + this.scores.getNewEntryIndex() * 12);
    }

    private void paintSoftKeys(Graphics g, String aLeft, String aRight) {
        // These labels sit 2 pixels higher than the ones paint draws for leftLabel and rightLabel,
        // and have no image 14 behind them.
        if (aLeft != null) {
            this.textRenderer.drawString(g, 2, 128 - this.textRenderer.getHeight() - 1, aLeft);
        }
        if (aRight != null) {
            this.textRenderer.drawAligned(g, 126, 128 - this.textRenderer.getHeight() - 1, aRight, (byte)2);
        }
    }

    private void paintTitleBar(Graphics g) {
        // Both colours stay 0 if theme is outside 0..2.
        int color1 = 0;
        int color2 = 0;
        switch (this.theme) {
            case 0: {
                color1 = 0x3399FF;
                color2 = 0x1F56;
                break;
            }
            case 1: {
                color1 = 0xFF6600;
                color2 = 0xFF3300;
                break;
            }
            case 2: {
                color1 = 0x38B549;
                color2 = 0x6633;
            }
        }
        g.setColor(color1);
        g.fillRect(0, 0, 128, 16);
        // A shadow rectangle one pixel right and down, then the pale panel over it, then a
        // two-line border in the darker colour.
        g.fillRect(8, 27, 113, 85);
        g.setColor(0xFFFFCC);
        g.fillRect(7, 26, 113, 85);
        g.setColor(color2);
        g.drawRect(4, 22, 120, 92);
        g.drawRect(5, 23, 118, 90);
    }

    private void pickTheme() {
        // Picked anew on enter, so the title bar colours can change between visits.
        this.theme = GameBase.random(3);
    }

    private void paintSoundPrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        // (128 - height) >> 1 centres the line vertically.
        this.textRenderer.drawAligned(g, 64, 128 - this.textRenderer.getHeight() >> 1, "Enable sound?", (byte)1);
        this.paintSoftKeys(g, "Yes", "No");
    }

    private void paintPressAnyKey(Graphics g) {
        g.drawImage(1, 0, 0);
        // Blinks in step with the 0..9 cycle kept by tick.
        if (this.frameCounter <= 6) {
            this.textRenderer.drawAligned(g, 64, 96, "Press Any Key", (byte)1);
        }
    }

    private void paintScoreList(Graphics g, int aY) {
        // With a new entry, stored rows at or after newEntryIndex move down one. The last stored
        // row is not drawn, and the name being typed and HighScores.getScore() fill the freed
        // row.
        if (this.scores.getNewEntryFlag() != 0) {
            // The highlight is filled first so the row's text is drawn on top of it.
            this.paintHighlight(g, aY);
            for (int i = 0; i < this.names.length; ++i) {
                this.textRenderer.drawString(g, 19, aY + i * 12, (i + 1) + ".");
            }
            // Entries below the new one move down a row to make room for it
            for (int i = 0; i < this.names.length - 1; ++i) {
                // Example with 5 rows and newEntryIndex 2: stored rows 0 and 1 stay, stored rows 2
                // and 3 draw on rows 3 and 4, and stored row 4 is dropped.
                if (i >= this.scores.getNewEntryIndex()) {
                    this.textRenderer.drawString(g, 32, aY + (i + 1) * 12, this.names[i]);
                    continue;
                }
                this.textRenderer.drawString(g, 32, aY + i * 12, this.names[i]);
            }
            // Scores are left-padded with zeros to six digits, so 1234 prints as 001234; longer
            // values print unpadded.
            for (int i = 0; i < this.scoreValues.length - 1; ++i) {
                String strScore = String.valueOf(this.scoreValues[i]);
                while (strScore.length() < 6) {
                    strScore = "0" + strScore;
                }
                if (i >= this.scores.getNewEntryIndex()) {
                    this.textRenderer.drawString(g, 64, aY + (i + 1) * 12, strScore);
                    continue;
                }
                this.textRenderer.drawString(g, 64, aY + i * 12, strScore);
            }
            this.textRenderer.drawChars(g, 32, aY + this.scores.getNewEntryIndex() * 12, this.nameChars);
            String strHighScore = String.valueOf(HighScores.getScore());
            while (strHighScore.length() < 6) {
                strHighScore = "0" + strHighScore;
            }
            this.textRenderer.drawString(g, 64, aY + this.scores.getNewEntryIndex() * 12, strHighScore);
            // The blinking cursor is a two-pixel underline below the letter at charPos, starting
            // charOffset pixels into the name and as wide as that letter.
            if (this.cursorVisible) {
                g.setColor(0);
                g.drawLine(32 + this.charOffset, aY + 8 + this.scores.getNewEntryIndex() * 12, 32 + this.charOffset + this.textRenderer.charWidth(this.nameChars[this.charPos]) - 1, aY + 8 + this.scores.getNewEntryIndex() * 12);
                g.drawLine(32 + this.charOffset, aY + 9 + this.scores.getNewEntryIndex() * 12, 32 + this.charOffset + this.textRenderer.charWidth(this.nameChars[this.charPos]) - 1, aY + 9 + this.scores.getNewEntryIndex() * 12);
            }
        } else {
            // Plain view: rank, name and padded score on each row, 12 pixels apart.
            for (int i = 0; i < this.names.length; ++i) {
                this.textRenderer.drawString(g, 19, aY + i * 12, (i + 1) + ".");
                this.textRenderer.drawString(g, 32, aY + i * 12, this.names[i]);
            }
            for (int i = 0; i < this.scoreValues.length; ++i) {
                String strScore = String.valueOf(this.scoreValues[i]);
                while (strScore.length() < 6) {
                    strScore = "0" + strScore;
                }
                this.textRenderer.drawString(g, 64, aY + i * 12, strScore);
            }
        }
    }

    private void handleBack() {
        switch (this.controller.getState()) {
            case 4:
            case 5:
            case 6:
            case 7: {
                // These screens always go back to the title menu; in state 4 any typed initials
                // are dropped without submitting.
                this.controller.setState((byte) 3);
                return;
            }
            case 8: {
                // nextState 2 makes setState release this pause screen and reuse the puzzle kept
                // in screens[9] instead of building a new one.
                this.controller.setNextState((byte) 2);
                this.controller.setState((byte) 9);
                return;
            }
            case 3: {
                // Back on the title menu quits the app.
                this.controller.quit();
            }
        }
    }

    private void handleSelect() {
        switch (this.controller.getState()) {
            case 3: {
                // Dispatch is by label text, so these strings must match those built in enter.
                String item = this.items[this.selectedItem];
                if (item.equals("RESUME")) {
                    this.controller.setNextState((byte) 2);
                    this.controller.setState((byte) 9);
                    return;
                }
                if (item.equals("NEW GAME")) {
                    // nextState is left as is; setState builds a new puzzle and then resets
                    // nextState to 0, so the puzzle's enter sees 0.
                    this.controller.setState((byte) 9);
                    return;
                }
                if (item.equals("CONTINUE")) {
                    // nextState 3 survives setState, which only resets it when it is not 3, so the
                    // new puzzle's enter sees 3.
                    this.controller.setNextState((byte) 3);
                    this.controller.setState((byte) 9);
                    return;
                }
                if (item.equals("HIGH SCORES")) {
                    this.controller.setState((byte) 4);
                    return;
                }
                if (item.equals("SETTINGS")) {
                    this.controller.setState((byte) 5);
                    return;
                }
                if (item.equals("INSTRUCTIONS")) {
                    this.controller.setState((byte) 6);
                    return;
                }
                if (item.equals("ABOUT")) {
                    this.controller.setState((byte) 7);
                }
                return;
            }
            case 5:
            case 8: {
                String item = this.items[this.selectedItem];
                if (item.equals("SOUND ON")) {
                    // Each toggle rewrites its own label in place so the shown option changes at
                    // once, then updates Settings.
                    this.items[0] = "SOUND OFF";
                    Settings.setSound(false);
                    return;
                }
                if (item.equals("SOUND OFF")) {
                    this.items[0] = "SOUND ON";
                    Settings.setSound(true);
                    return;
                }
                if (item.equals("VIBRATION ON")) {
                    this.items[1] = "VIBRATION OFF";
                    Settings.setVibration(false);
                    return;
                }
                if (item.equals("VIBRATION OFF")) {
                    this.items[1] = "VIBRATION ON";
                    Settings.setVibration(true);
                    // Switching vibration on also vibrates once straight away.
                    Settings.vibrate();
                    return;
                }
                if (item.equals("BACK TO TITLE")) {
                    // nextState 1 makes setState keep this pause screen's slot instead of clearing
                    // it, and the new title menu sees 1 in enter and offers RESUME.
                    this.controller.setNextState((byte) 1);
                    this.controller.setState((byte) 3);
                    return;
                }
                return;
            }
            case 6:
            case 7: {
                this.controller.setState((byte) 3);
                break;
            }
            case 4: {
                // The three initials are submitted as one string before returning to the title
                // menu.
                this.scores.submit(String.valueOf(this.nameChars));
                this.controller.setState((byte) 3);
            }
        }
    }

    private void applySoundChoice(int aKey) {
        boolean enable = false;
        switch (aKey) {
            case -6: {
                enable = true;
                break;
            }
            case -7: {
                enable = false;
                break;
            }
            default: {
                return;
            }
        }
        // Stores the answer, then starts the logo transition.
        Settings.setSound(enable);
        this.controller.setState((byte) 1);
    }

    public final void saveSettings() {
        Settings.save();
    }
}
