/*
 * Stores one fade, a start corner, an opacity and an RGB colour, that GameBase paints after every
 * screen while percent is above zero. clear only zeroes percent, so the colour and corner stay
 * until the next fade replaces them.
 */
package unnamed;

/**
 * A layer of one colour over the game's area, painted over the current screen until cleared.
 */
public final class Overlay {

    private int width;
    private int height;
    private int x;
    private int y;
    private int percent;
    private int rgb;

    public Overlay(int aWidth, int aHeight) {
        this.width = aWidth;
        this.height = aHeight;
    }

    /**
     * Covers the area from (aX, aY) with the colour at aPercent opacity.
     */
    public final void fade(int aX, int aY, int aPercent, int aRed, int aGreen, int aBlue) {
        this.x = aX;
        this.y = aY;
        this.percent = aPercent;
        this.rgb = (aRed << 16) | (aGreen << 8) | aBlue;
    }

    public final void clear() {
        this.percent = 0;
    }

    public final void paint(Graphics aG) {
        if (this.percent > 0) {
            // The area runs from (x, y) to the far edges. The percent becomes the alpha byte, so
            // 50 gives 50 * 255 / 100 = 127 above the colour.
            aG.fillAlpha(this.x, this.y, this.width - this.x, this.height - this.y, (this.percent * 255 / 100) << 24 | this.rgb);
        }
    }
}
