// Stand-in for the placeholderview library's SwipeDirection (com.mindorks:placeholderview), which no
// registry serves.
package com.mindorks.placeholderview;

/**
 * The direction a card is being dragged or has left in.
 */
public enum SwipeDirection {
    LEFT(1),
    RIGHT(2),
    TOP(3),
    BOTTOM(4),
    LEFT_TOP(5),
    RIGHT_TOP(6),
    LEFT_BOTTOM(7),
    RIGHT_BOTTOM(8);

    private final int direction;

    SwipeDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * The direction of a move by (dx, dy) in screen pixels (y grows downwards), or null for no
     * move. A move counts as straight when one component is more than twice the other.
     */
    static SwipeDirection of(float dx, float dy) {
        float ax = Math.abs(dx);
        float ay = Math.abs(dy);
        if (ax == 0f && ay == 0f) {
            return null;
        }
        if (ax > 2 * ay) {
            return dx > 0 ? RIGHT : LEFT;
        }
        if (ay > 2 * ax) {
            return dy > 0 ? BOTTOM : TOP;
        }
        if (dx > 0) {
            return dy > 0 ? RIGHT_BOTTOM : RIGHT_TOP;
        }
        return dy > 0 ? LEFT_BOTTOM : LEFT_TOP;
    }
}
