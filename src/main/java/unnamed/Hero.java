/*
 * A Panel that tracks a player's lives, a timed hurt state and states read from its current
 * animation frame. update advances the hurt timer and derives finished and crouching from frames
 * 10 and 13. checkCollisions tests the frame's box against groups of boxes at an offset. Depending
 * on the group, a hit costs a life, takes every life, or switches frame 6 to frame 13. The hurt
 * flag set by a hit blocks further effects from all three groups until update or clearHurt clears
 * it.
 */
package unnamed;

public final class Hero extends Panel
{
    private boolean hurt;
    private boolean finished;
    private boolean crouching;
    /**
     * Time added up while hurt, in the units update receives.
     */
    private int hurtTimer;
    public int lives;
    
    public Hero() {
        this.hurt = false;
        this.finished = false;
        this.crouching = false;
        this.hurtTimer = 0;
        // Settings.startLives is read when a Hero is constructed, so a change affects only heroes
        // made afterwards.
        this.lives = Settings.startLives;
    }
    
    public final boolean isHurt() {
        return this.hurt;
    }
    
    public final boolean isFinished() {
        return this.finished;
    }
    
    public final boolean isCrouching() {
        return this.crouching;
    }
    
    public final void clearHurt() {
        this.hurt = false;
    }
    
    /**
     * Hurt lasts until 2000 units of elapsed time have been added up, and then the timer restarts
     * at zero. On frame 10, finished is set once getLoops reports 0, and frame 13 turns back to
     * frame 6 under the same test. crouching ends up true only while frameIndex is 13.
     */
    public final void update(int elapsed) {
        this.elapsed = elapsed;
        if (this.hurt) {
            this.hurtTimer += this.elapsed;
        }
        if (this.hurtTimer >= 2000) {
            this.hurtTimer = 0;
            this.hurt = false;
        }
        if (this.frameIndex == 10 && this.getLoops() == 0) {
            this.finished = true;
        }
        if (this.frameIndex == 13 && this.getLoops() == 0) {
            this.setFrame(6);
        }
        if (this.frameIndex == 13) {
            this.crouching = true;
            return;
        }
        this.crouching = false;
    }
    
    /**
     * boxes is split into groups by kind, and x and y offset every box in it. Nothing happens once
     * the hero is finished or while the current frame has no box.
     */
    public final void checkCollisions(final int[][] boxes, final int x, final int y) {
        final int[] box = new int[5];
        if (this.finished) {
            return;
        }
        this.query(box, 0);
        // A width plus height of zero or less means the current frame has no collision box.
        if (box[2] + box[3] <= 0) {
            return;
        }
        // each group holds boxes of five ints: x, y, width, height and one more value
        for (int group = 0; group < boxes.length; ++group) {
            final int count = boxes[group].length / 5;
            for (int j = 0; j < count; ++j) {
                boolean hit = true;
                // An all-zero box is skipped as empty.
                if (boxes[group][j * 5] == 0 && boxes[group][j * 5 + 1] == 0 && boxes[group][j * 5 + 2] == 0
                        && boxes[group][j * 5 + 3] == 0) {
                    hit = false;
                }
                else {
                    final int left = this.posX + box[0];
                    final int right = left + box[2];
                    final int top = this.posY + box[1];
                    final int bottom = top + box[3];
                    final int otherLeft = x + boxes[group][j * 5];
                    final int otherRight = otherLeft + boxes[group][j * 5 + 2];
                    final int otherTop = y + boxes[group][j * 5 + 1];
                    final int otherBottom = otherTop + boxes[group][j * 5 + 3];
                    // The edges are inclusive, so boxes that only touch count as a hit. Example: a
                    // hero right edge of 10 against an other left edge of 10 is a hit.
                    if (right < otherLeft) {
                        hit = false;
                    }
                    if (left > otherRight) {
                        hit = false;
                    }
                    if (bottom < otherTop) {
                        hit = false;
                    }
                    if (top > otherBottom) {
                        hit = false;
                    }
                }
                if (hit) {
                    switch (group) {
                        case 0: {
                            if (!this.hurt) {
                                this.hurt = true;
                                // Losing the last life plays frame 10, which update turns into
                                // finished. Otherwise a hit taken while on frame 13 switches to
                                // frame 7.
                                if (--this.lives <= 0) {
                                    this.setFrame(10);
                                    break;
                                }
                                if (this.frameIndex == 13) {
                                    this.setFrame(7);
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (!this.hurt) {
                                this.hurt = true;
                                // Group 3 takes every life at once.
                                this.lives = 0;
                                this.setFrame(10);
                            }
                            break;
                        }
                        case 4: {
                            // Group 4 only changes frame 6 to frame 13, and only while not hurt.
                            if (!this.hurt && this.frameIndex == 6) {
                                this.setFrame(13);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }
}
