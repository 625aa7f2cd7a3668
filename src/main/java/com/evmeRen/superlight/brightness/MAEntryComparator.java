/*
 * Comparator that MoreAppsMode hands to MoreAppsClient; for example, the entries (category 1,
 * order 2) and (category 1, order 7) sort with order 7 first, and an entry in category 0 comes
 * before both.
 */
package com.evmeRen.superlight.brightness;

import com.evmeRen.moreapps.MAEntry;

import java.util.Comparator;

// Sorts by category ascending, then by order descending
final class MAEntryComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        MAEntry entry = (MAEntry) first;
        MAEntry entry1 = (MAEntry) second;
        if (entry.category < entry1.category)
            return -1;
        if (entry.category > entry1.category)
            return 1;
        if (entry.order < entry1.order)
            return 1;
        else
            return entry.order > entry1.order ? -1 : 0;
    }

}
