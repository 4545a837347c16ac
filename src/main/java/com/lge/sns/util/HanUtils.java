/*
 * Maps a precomposed Hangul syllable to its initial consonant by arithmetic on its code point,
 * using a table of the 19 initials that the caller supplies. Characters outside the syllable block
 * pass through unchanged.
 */
package com.lge.sns.util;

public class HanUtils {

    private static final char HANGUL_FIRST = '\uAC00';
    /**
     * U+AC00 to U+D7A3 holds 11172 syllables, exactly 19 initials x 588, so the index below always
     * falls between 0 and 18.
     */
    private static final char HANGUL_LAST = '\uD7A3';
    // Each initial consonant leads 21 vowels x 28 finals = 588 syllables.
    private static final int SYLLABLES_PER_INITIAL = 21 * 28;

    /**
     * The initial consonant (choseong) of a Hangul syllable, taken from chosung (the 19 initials
     * in Unicode order, one per entry), e.g. '한' gives chosung[18]. Any other character comes
     * back unchanged, so it matches no chosung entry.
     */
    public static char getHangulInitialSound(char c, String[] chosung) {
        if (c < HANGUL_FIRST || c > HANGUL_LAST) {
            return c;
        }
        return chosung[(c - HANGUL_FIRST) / SYLLABLES_PER_INITIAL].charAt(0);
    }
}
