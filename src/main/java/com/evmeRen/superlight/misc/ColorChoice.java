/*
 * Immutable pairing of a color int with a label; toString returns the label so list widgets
 * display it.
 */
package com.evmeRen.superlight.misc;

public final class ColorChoice {
    private final String label;
    public final int color;

    public ColorChoice(int color, String label) {
        this.color = color;
        this.label = label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
