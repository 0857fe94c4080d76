// Stand-in for ArcLayout's Arc (com.ogaclejapan:arclayout), which no registry serves. Only the arc this
// app uses is here.
package com.ogaclejapan.arclayout;

/**
 * Where an ArcLayout's arc is centred and which angles it spans. Angles are in degrees, clockwise
 * from the positive x axis (screen y grows downwards).
 */
public enum Arc {
    /** Centred on the layout's top-left corner, spanning the quarter towards the bottom right. */
    TOP_LEFT(0, 90) {
        @Override
        int originX(int width) {
            return 0;
        }

        @Override
        int originY(int height) {
            return 0;
        }
    };

    final int startAngle;
    final int sweepAngle;

    Arc(int startAngle, int sweepAngle) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    abstract int originX(int width);

    abstract int originY(int height);

    /**
     * The angle of the middle of child {@code index} of {@code count}: the sweep is cut into
     * count equal parts.
     */
    double childAngle(int index, int count) {
        return startAngle + sweepAngle * (index + 0.5) / count;
    }
}
