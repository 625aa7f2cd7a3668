/*
 * Comparator that orders MorsePattern objects by key in String.compareTo order; other types throw
 * ClassCastException.
 */
package com.evmeRen.superlight.views;

import java.util.Comparator;

final class MorsePatternComparator implements Comparator {
        MorsePatternComparator() {
        }
        @Override
        public final int compare(Object o1, Object o2) {
            return ((MorsePattern)o1).key.compareTo(((MorsePattern)o2).key);
        }
    }
