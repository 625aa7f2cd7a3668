/*
 * Builds a character-to-sign table from the strings below and turns text into alternating on/off
 * durations, with spaces and unknown characters marking word breaks. canEncode checks text up
 * front, while toTimings silently skips what it cannot encode.
 */
package com.evmeRen.morse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * International (ITU) Morse code for upper-case letters, digits and common punctuation.
 */
public final class MorseEncoder {
    /**
     * Each string is the character followed by its signs; "--....-" is the hyphen itself and
     * "..-.-.-" the full stop. Only upper-case letters are present, so lower-case text fails
     * canEncode.
     */
    private static final String[] CODES = {
            "A.-", "B-...", "C-.-.", "D-..", "E.", "F..-.", "G--.", "H....", "I..", "J.---",
            "K-.-", "L.-..", "M--", "N-.", "O---", "P.--.", "Q--.-", "R.-.", "S...", "T-",
            "U..-", "V...-", "W.--", "X-..-", "Y-.--", "Z--..",
            "0-----", "1.----", "2..---", "3...--", "4....-", "5.....", "6-....", "7--...",
            "8---..", "9----.",
            "..-.-.-", ",--..--", "?..--..", "'.----.", "!-.-.--", "/-..-.", "(-.--.", ")-.--.-",
            "&.-...", ":---...", ";-.-.-.", "=-...-", "+.-.-.", "--....-", "_..--.-", "\".-..-.",
            "$...-..-", "@.--.-."
    };

    /** true = dash, false = dot */
    private final HashMap<Character, boolean[]> table = new HashMap<Character, boolean[]>();

    public MorseEncoder() {
        for (String code : CODES) {
            // One boolean per sign after the leading character: "A.-" gives {false, true}.
            boolean[] signs = new boolean[code.length() - 1];
            for (int i = 0; i < signs.length; i++) {
                signs[i] = code.charAt(i + 1) == '-';
            }
            table.put(code.charAt(0), signs);
        }
    }

    /**
     * True when every character is in the table or is a space.
     */
    public boolean canEncode(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ' && !table.containsKey(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the live map, not a copy; changes to it alter this encoder.
     */
    public HashMap<Character, boolean[]> getMorseTable() {
        return table;
    }

    /**
     * Alternating on/off times in ms, starting and ending with an on-time: dot 1 unit, dash 3,
     * gap inside a letter 1, between letters 3, between words 7. Empty when nothing is encodable.
     */
    public ArrayList<Integer> toTimings(CharSequence text, int unitMs) {
        ArrayList<Integer> timings = new ArrayList<Integer>();
        if (text == null) {
            return timings;
        }
        // Set by any run of spaces or unknown characters; it only counts once a letter has been
        // emitted, so leading gaps add nothing and trailing ones are dropped.
        boolean wordGap = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean[] signs = table.get(c);
            if (signs == null) {
                // spaces (and anything not encodable) separate words
                wordGap = true;
                continue;
            }
            if (!timings.isEmpty()) {
                // Example with unitMs 100: "E T" gives 100 for E, 700 for the word gap, then 300
                // for T.
                timings.add((wordGap ? 7 : 3) * unitMs);
            }
            wordGap = false;
            for (int j = 0; j < signs.length; j++) {
                // The gap goes between signs only, so each letter begins and ends with an on-time.
                if (j > 0) {
                    timings.add(unitMs);
                }
                timings.add((signs[j] ? 3 : 1) * unitMs);
            }
        }
        return timings;
    }
}
