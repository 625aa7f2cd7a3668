/*
 * Holds a key string and a boolean pattern array, both set once at construction.
 */
package com.evmeRen.superlight.views;

final class MorsePattern {
    public final String key;
    public final boolean[] pattern;

    public MorsePattern(final String key, final boolean[] pattern) {
        this.key = key;
        this.pattern = pattern;
    }
}
