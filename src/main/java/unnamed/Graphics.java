/*
 * Adapts the platform's lcdui Graphics for the game's screens. Colour and shape calls pass
 * straight through, images are addressed by number, and fillAlpha draws translucent colour through
 * a cached RGB image. The image table and the layer are static, so the one-per-paint wrappers
 * share them, and the first constructor does the loading. drawImageRegion clips the canvas to show
 * one part of an image, which is how a font draws a single glyph from its strip.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's drawing surface: wraps the lcdui Graphics of one paint and draws the game's images
 * by number.
 */
public class Graphics {

    /**
     * Images are numbered 0 to 17, which is the valid aId range for every drawing call below.
     */
    private static final int IMAGE_COUNT = 18;

    /**
     * Loaded once from /0.png to /17.png.
     */
    private static Image[] images;

    /**
     * The last layer fillAlpha drew and its colour, kept while later paints draw the same one.
     */
    private static Image layer;
    private static int layerARGB;

    private javax.microedition.lcdui.Graphics g;

    public Graphics(javax.microedition.lcdui.Graphics aG) {
        this.g = aG;
        if (images == null) {
            // The images are loaded into a local array and published only after all 18 succeed. A
            // failure therefore leaves images null, and the next constructor tries again from the
            // start.
            Image[] loaded = new Image[IMAGE_COUNT];
            for (int i = 0; i < IMAGE_COUNT; ++i) {
                try {
                    loaded[i] = Image.createImage("/" + i + ".png");
                } catch (java.io.IOException e) {
                    // A missing or unreadable image ends the paint with an unchecked exception
                    // that names its number.
                    throw new RuntimeException("image " + i + ": " + e);
                }
            }
            images = loaded;
        }
    }

    public void setColor(int aRGB) {
        this.g.setColor(aRGB);
    }

    public void setRGB(int aRed, int aGreen, int aBlue) {
        this.g.setColor(aRed, aGreen, aBlue);
    }

    public void fillRect(int aX, int aY, int aWidth, int aHeight) {
        this.g.fillRect(aX, aY, aWidth, aHeight);
    }

    public void drawRect(int aX, int aY, int aWidth, int aHeight) {
        this.g.drawRect(aX, aY, aWidth, aHeight);
    }

    public void drawLine(int aX1, int aY1, int aX2, int aY2) {
        this.g.drawLine(aX1, aY1, aX2, aY2);
    }

    public void fillRoundRect(int aX, int aY, int aWidth, int aHeight, int aArcWidth, int aArcHeight) {
        this.g.fillRoundRect(aX, aY, aWidth, aHeight, aArcWidth, aArcHeight);
    }

    public void setClip(int aX, int aY, int aWidth, int aHeight) {
        this.g.setClip(aX, aY, aWidth, aHeight);
    }

    /**
     * Draws image aId with its top-left corner at (aX, aY).
     */
    public void drawImage(int aId, int aX, int aY) {
        this.g.drawImage(images[aId], aX, aY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    public int getImageWidth(int aId) {
        return images[aId].getWidth();
    }

    public int getImageHeight(int aId) {
        return images[aId].getHeight();
    }

    /**
     * Transform 1 draws the image mirrored left to right; any other value draws it as it is.
     */
    public void drawTransformed(int aId, int aX, int aY, int aTransform) {
        Image image = images[aId];
        // The whole image is drawn as a region because drawRegion is the call that takes a
        // transform.
        this.g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), aTransform == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, aX, aY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    /**
     * Draws the aWidth x aHeight part of image aId that begins at (-aOffX, -aOffY) at (aX, aY);
     * the clip is left as it was.
     */
    public void drawImageRegion(int aId, int aX, int aY, int aWidth, int aHeight, int aOffX, int aOffY) {
        // The clip is saved here and restored at the end, so drawing one glyph does not shrink the
        // clip for whatever is drawn next.
        int clipX = this.g.getClipX();
        int clipY = this.g.getClipY();
        int clipWidth = this.g.getClipWidth();
        int clipHeight = this.g.getClipHeight();
        this.g.setClip(aX, aY, aWidth, aHeight);
        // Only the clip window shows, and the image is placed the offsets away from it. An aOffX
        // of -16 therefore puts the image's x 16 at aX.
        this.drawImage(aId, aX + aOffX, aY + aOffY);
        this.g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Darkens the whole 128x128 area.
     */
    public void dimScreen() {
        // Alpha 0x99 is 153 of 255, so the black covers at about 60 percent.
        this.fillAlpha(0, 0, 128, 128, 0x99000000);
    }

    /**
     * Covers the area with aARGB, alpha included, and leaves the clip set to it.
     */
    public void fillAlpha(int aX, int aY, int aWidth, int aHeight, int aARGB) {
        // A new layer is built only when the colour or the size changes. A dim drawn on every
        // paint reuses one image instead of filling width x height ints each time, for example
        // 16384 for the full 128 x 128.
        if (layer == null || layerARGB != aARGB || layer.getWidth() != aWidth || layer.getHeight() != aHeight) {
            int[] pixels = new int[aWidth * aHeight];
            for (int i = 0; i < pixels.length; ++i) {
                pixels[i] = aARGB;
            }
            layer = Image.createRGBImage(pixels, aWidth, aHeight, true);
            layerARGB = aARGB;
        }
        this.g.setClip(aX, aY, aWidth, aHeight);
        this.g.drawImage(layer, aX, aY, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }
}
