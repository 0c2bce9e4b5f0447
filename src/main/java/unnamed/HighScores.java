/*
 * Keeps the five-row high-score table and one saved game, a level and a score, in the "scores"
 * record store. The constructor reads everything once, and save rewrites every record. The score
 * is static, so the value set with setScore is the one that isHighScore, getNewEntryIndex and
 * submit rank. Callers set the score, check isHighScore, then submit a name at the computed row.
 * The class also carries the character and width tables of the two bitmap fonts, and a scaled
 * sine.
 */
package unnamed;

/**
 * The high-score table and the saved game, kept in a record store through RecordStoreUtil, and
 * the tables of the game's two bitmap fonts.
 */
public final class HighScores {

    private static final String STORE = "scores";
    /**
     * Rows of the table, as many as the HIGH SCORES panel shows.
     */
    private static final int ROWS = 5;

    /**
     * The font of the menus, the COMBO banner and the high-score names (image 2, 11 high). A name
     * letter cycles through these characters from 'A'.
     */
    public static final char[] characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 .,:/()?!^@".toCharArray();
    /**
     * One width per entry of characters, in the same order: the 26 capitals 8 wide, the lower case
     * letters and digits 7, and the 11 punctuation marks 4. TextFont indexes both arrays by the
     * same position, so their lengths must match.
     */
    public static final byte[] characterWidths = {
            8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 7, 7,
            7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
            7, 7, 7, 7, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4
    };

    /**
     * The font of the score, level, bonus and "press any key" texts (images 3 and 4, 5 high).
     */
    public static final char[] smallFontChars = "abcdefghijklmnopqrstuvwxyz0123456789 :!".toCharArray();
    /**
     * Same order as smallFontChars: the 36 letters and digits are 4 wide, and space, ':' and '!'
     * are 2 wide.
     */
    public static final byte[] smallFontWidths = {
            4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
            4, 4, 4, 4, 4, 4, 4, 2, 2, 2
    };

    /**
     * The score of the game just saved or ended.
     */
    private static int score;

    private byte level;
    private int[] scores = new int[ROWS];
    private String[] names = new String[ROWS];
    /**
     * Zero means no name is waiting to be entered; submit sets it back to zero.
     */
    private int newEntryFlag = 0;

    /**
     * Reads the table and the saved game, creating the store with a plain table the first time.
     * Record 1 holds the level and the score, records 2 to 6 the rows, best first.
     */
    public HighScores() {
        if (!RecordStoreUtil.storeExists(STORE)) {
            RecordStoreUtil.createStore(STORE);
            // The 8-byte game record is added before the rows, so the rows get the ids 2 to 6 that
            // the reads below use.
            RecordStoreUtil.addRecord(STORE, new byte[8]);
            for (int i = 0; i < ROWS; ++i) {
                // The default scores fall from the top: i 0 gives 5000 and i 4 gives 1000.
                RecordStoreUtil.addRecord(STORE, HighScores.row((ROWS - i) * 1000, "AAA"));
            }
        }
        byte[] game = RecordStoreUtil.getRecord(STORE, 1);
        // Only the low byte of the stored int survives the cast.
        this.level = (byte) HighScores.readInt(game, 0);
        score = HighScores.readInt(game, 4);
        for (int i = 0; i < ROWS; ++i) {
            byte[] row = RecordStoreUtil.getRecord(STORE, i + 2);
            this.scores[i] = HighScores.readInt(row, 0);
            // The name is every byte after the four score bytes, decoded with the platform's
            // default encoding, as row() encoded it.
            this.names[i] = new String(row, 4, row.length - 4);
        }
    }

    /**
     * Reads the four bytes from aAt onward as one int, in the order row() and save write them.
     */
    private static int readInt(byte[] aBytes, int aAt) {
        return RecordStoreUtil.bytesToInt(aBytes[aAt], aBytes[aAt + 1], aBytes[aAt + 2], aBytes[aAt + 3]);
    }

    /**
     * A row's record: the score's four bytes, then the name.
     */
    private static byte[] row(int aScore, String aName) {
        byte[] name = aName.getBytes();
        byte[] row = new byte[4 + name.length];
        System.arraycopy(RecordStoreUtil.intToBytes(aScore), 0, row, 0, 4);
        System.arraycopy(name, 0, row, 4, name.length);
        return row;
    }

    public final void save() {
        byte[] game = new byte[8];
        // level is widened to int, so it fills four bytes just as the score does.
        System.arraycopy(RecordStoreUtil.intToBytes(this.level), 0, game, 0, 4);
        System.arraycopy(RecordStoreUtil.intToBytes(score), 0, game, 4, 4);
        RecordStoreUtil.setRecord(STORE, 1, game);
        for (int i = 0; i < ROWS; ++i) {
            RecordStoreUtil.setRecord(STORE, i + 2, HighScores.row(this.scores[i], this.names[i]));
        }
    }

    public final int[] getScores() {
        return this.scores;
    }

    public final String[] getNames() {
        return this.names;
    }

    public static int getScore() {
        return score;
    }

    public static void setScore(int aScore) {
        score = aScore;
    }

    public final byte getLevel() {
        return this.level;
    }

    public final void setLevel(byte aLevel) {
        this.level = aLevel;
    }

    /**
     * Whether getScore() enters the table.
     */
    public final boolean isHighScore() {
        // The comparison is strict, so a score equal to the last row does not enter; the default
        // table needs more than 1000.
        return score > this.scores[ROWS - 1];
    }

    /**
     * The row that getScore() takes: the first whose score it beats.
     */
    public final int getNewEntryIndex() {
        int index = 0;
        // Every row the score does not beat is skipped, so a tie goes below the older entry. With
        // rows 5000, 4000, 3000, 2000, 1000, a score of 3000 gets index 3. It returns 5 when no
        // row is beaten, an index submit cannot use, which is why isHighScore is checked first.
        while (index < ROWS && score <= this.scores[index]) {
            ++index;
        }
        return index;
    }

    /**
     * Non-zero while a name is to be entered on the HIGH SCORES screen.
     */
    public final int getNewEntryFlag() {
        return this.newEntryFlag;
    }

    public final void setNewEntryFlag(int aFlag) {
        this.newEntryFlag = aFlag;
    }

    /**
     * Puts the name and getScore() in at getNewEntryIndex(); the rows below move down and the
     * last drops out. Clears the flag and saves.
     */
    public final void submit(String aName) {
        int index = this.getNewEntryIndex();
        // Copying from the bottom up moves each row before it is overwritten; the old last row is
        // lost.
        for (int i = ROWS - 1; i > index; --i) {
            this.scores[i] = this.scores[i - 1];
            this.names[i] = this.names[i - 1];
        }
        this.scores[index] = score;
        this.names[index] = aName;
        this.newEntryFlag = 0;
        this.save();
    }

    /**
     * The sine of an angle in degrees, scaled by 1024.
     */
    public static int sin(int aDegrees) {
        // The result is truncated toward zero: 90 gives 1024 and 270 gives -1024.
        return (int) (Math.sin(Math.toRadians(aDegrees)) * 1024);
    }
}
