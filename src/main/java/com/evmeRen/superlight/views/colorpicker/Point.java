package com.evmeRen.superlight.views.colorpicker;

/**
 * Immutable pair of int coordinates.
 */
public final class Point {
    /**
     * There is no equals or hashCode, so compare x and y directly.
     */
    public final int x;
    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
