/*
 * Immutable key paired with a label; toString yields the label, so widgets show it while callers
 * read key.
 */
package com.evmeRen.superlight.misc;

public final class KeyValue {
    private final String label;
    public final String key;

    public KeyValue(String key, String label) {
        this.key = key;
        this.label = label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
