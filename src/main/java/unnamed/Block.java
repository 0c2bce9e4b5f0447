/*
 * Holds one board cell or one falling block: a state, a colour, a pixel position and, while
 * falling, a target y. The same class serves both roles, so a landing block writes its colour into
 * the grid's cell object through getGrid() rather than being placed in the grid itself. update is
 * the only method with logic, and it does nothing unless fallState is 1.
 */
package unnamed;

/**
 * A cell of the puzzle's board, or a falling block. Positions are board pixels; a cell is 13 wide
 * and 12 high.
 */
public final class Block {

    /**
     * 0 empty, 1 filled, 2 reserved for a falling block, 3 marked for clearing.
     */
    private int state;
    /**
     * -1 none; 8, 9, 10 and 11 are the special blocks.
     */
    private int color = -1;
    /**
     * Upper bound for randomizeColor. GameBase.random passes it to Random.nextInt, which throws on
     * 0 or less, so it must be set before the first call.
     */
    private int colorCount;
    private int x;
    private int y;
    private int targetY;
    /**
     * 1 falling, 0 stopped.
     */
    private int fallState;
    /**
     * Ticks since the block last moved.
     */
    private int ticks;

    public final int getState() {
        return this.state;
    }

    public final void setState(int aState) {
        this.state = aState;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int aColor) {
        this.color = aColor;
    }

    public final void setColorCount(int aCount) {
        this.colorCount = aCount;
    }

    /**
     * Picks a colour from 0 to the colour count less one.
     */
    public final void randomizeColor() {
        this.color = GameBase.random(this.colorCount);
    }

    public final int getX() {
        return this.x;
    }

    public final void setX(int aX) {
        this.x = aX;
    }

    public final int getY() {
        return this.y;
    }

    public final void setY(int aY) {
        this.y = aY;
    }

    /**
     * Integer division by the cell width, so x 38 gives column 2 (38 / 13).
     */
    public final int getColumn() {
        return this.x / 13;
    }

    /**
     * Integer division by the cell height, so y 30 gives row 2 (30 / 12).
     */
    public final int getRow() {
        return this.y / 12;
    }

    public final int getTargetY() {
        return this.targetY;
    }

    public final void setTargetY(int aY) {
        this.targetY = aY;
    }

    public final int getFallState() {
        return this.fallState;
    }

    public final void setFallState(int aState) {
        this.fallState = aState;
    }

    /**
     * While falling, moves down the puzzle's getFallStep() pixels every getFallInterval() ticks. At
     * or past its target it stops there and, where the target is 0 or more, fills its reserved cell
     * with its colour; a negative target (no room) only stops it.
     */
    public final void update(ComboPuzzle aPuzzle) {
        if (this.fallState != 1) {
            return;
        }
        // ticks counts up to the interval and then resets. With interval 3 and step 4, the block
        // moves 4 px on every third call.
        if (++this.ticks >= aPuzzle.getFallInterval()) {
            this.ticks = 0;
            this.y += aPuzzle.getFallStep();
        }
        // The step can overshoot the target, so y is clamped to it. This check runs on every call,
        // including calls where the block did not move.
        if (this.y >= this.targetY) {
            this.y = this.targetY;
            this.fallState = 0;
            if (this.targetY >= 0) {
                // The grid is indexed [column][row], and the row comes from targetY, which y now
                // equals after the clamp.
                Block cell = aPuzzle.getGrid()[this.getColumn()][this.targetY / 12];
                cell.setColor(this.color);
                cell.setState(1);
            }
        }
    }
}
