/*
 * Flat list that stores each added RGB color as four boxed Integers: r, g, b, then a -1 marker.
 * Entry n starts at index 4n.
 */
package com.evmeRen.superlight.misc;

import java.util.ArrayList;

public final class EntryList {
    private final ArrayList entries = new ArrayList();

    public final ArrayList getEntries() {
        return this.entries;
    }

    public final void addEntry(int r, int g, int b) {
        this.entries.add(r);
        this.entries.add(g);
        this.entries.add(b);
        this.entries.add(-1);
    }
}
