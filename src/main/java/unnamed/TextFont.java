/*
 * Draws text from a glyph strip. The constructor turns the width table into each glyph's x in the
 * image, and drawString shows one glyph at a time through Graphics.drawImageRegion, moving right
 * by its width. stringWidth uses the same widths, so measuring, aligning and wrapping all agree
 * with what is drawn. Characters are found by a linear search, and a character not in the table is
 * skipped both when measured and when drawn.
 */
package unnamed;

import java.util.Vector;

/**
 * A bitmap font: the glyphs stand side by side in one image, in the order of the characters,
 * each as wide as its width entry.
 */
public final class TextFont {

    private short imageId;
    private char[] chars;
    private byte height;
    private byte[] widths;
    /**
     * Pixel x of each glyph in the image.
     */
    private int[] offsets;

    public TextFont(short aImageId, char[] aChars, byte aHeight, byte[] aWidths) {
        this.imageId = aImageId;
        this.chars = aChars;
        this.height = aHeight;
        this.widths = aWidths;
        this.offsets = new int[aChars.length];
        // Offsets are running sums of the widths: with widths 8, 8, 7 the glyphs begin at 0, 8 and
        // 16.
        for (int i = 1; i < aChars.length; ++i) {
            this.offsets[i] = this.offsets[i - 1] + aWidths[i - 1];
        }
    }

    public final int getHeight() {
        return this.height;
    }

    private int indexOf(char aChar) {
        for (int i = 0; i < this.chars.length; ++i) {
            // The first match wins, so a character listed twice always uses its first glyph.
            if (this.chars[i] == aChar) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A character that the font lacks is 0 wide and not drawn.
     */
    public final int charWidth(char aChar) {
        int index = this.indexOf(aChar);
        return index < 0 ? 0 : this.widths[index];
    }

    public final int stringWidth(String aText) {
        int width = 0;
        for (int i = 0; i < aText.length(); ++i) {
            width += this.charWidth(aText.charAt(i));
        }
        return width;
    }

    public final void drawString(Graphics aG, int aX, int aY, String aText) {
        for (int i = 0; i < aText.length(); ++i) {
            int index = this.indexOf(aText.charAt(i));
            if (index >= 0) {
                // The negative offset slides the glyph's part of the strip under a clip box
                // exactly one glyph wide at aX.
                aG.drawImageRegion(this.imageId, aX, aY, this.widths[index], this.height, -this.offsets[index], 0);
                aX += this.widths[index];
            }
        }
    }

    public final void drawChars(Graphics aG, int aX, int aY, char[] aChars) {
        this.drawString(aG, aX, aY, new String(aChars));
    }

    /**
     * Anchor 1 centres the text on aX and 2 ends it at aX; any other value starts it there.
     */
    public final void drawAligned(Graphics aG, int aX, int aY, String aText, byte aAnchor) {
        if (aAnchor == 1) {
            // Integer halving: text 15 wide at aX 64 starts at 57.
            aX -= this.stringWidth(aText) / 2;
        } else if (aAnchor == 2) {
            aX -= this.stringWidth(aText);
        }
        this.drawString(aG, aX, aY, aText);
    }

    /**
     * Breaks the text into lines no wider than aWidth, at spaces and at every '\n'; a blank line
     * stays a blank line. A word wider than aWidth stands alone on its line.
     */
    public final String[] wrap(char[] aText, int aWidth) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        // The loop runs one step past the end with a made-up '\n', so the last word and line are
        // flushed like any other.
        for (int i = 0; i <= aText.length; ++i) {
            char c = i < aText.length ? aText[i] : '\n';
            if (c != ' ' && c != '\n') {
                word.append(c);
                continue;
            }
            if (word.length() > 0) {
                // A line's words are joined by one space. Runs of spaces collapse, because an
                // empty word is never added.
                String joined = line.length() == 0 ? word.toString() : line.toString() + " " + word.toString();
                if (line.length() > 0 && this.stringWidth(joined) > aWidth) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                    line.append(word.toString());
                } else {
                    line.setLength(0);
                    line.append(joined);
                }
                word.setLength(0);
            }
            if (c == '\n') {
                // Each '\n', the final made-up one included, emits the line even when it is empty.
                // Text ending in '\n' therefore gets a trailing blank line, and empty text gives
                // one blank line.
                lines.addElement(line.toString());
                line.setLength(0);
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
