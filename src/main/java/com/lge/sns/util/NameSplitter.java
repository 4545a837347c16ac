/*
 * Splits a display name into given and family names using four configurable word lists, each
 * parsed once into a set of normalized keys. split tokenizes the name, trims a leading title and
 * any trailing suffixes, then takes the first word plus any words joined to it by conjunctions as
 * the given names. The family name is the last word plus any last-name prefixes just before it.
 * The same key normalization is used when building the sets and when testing words, so "Dr." and
 * "DR" match the same entry. The Name is reset on every call, so one instance can be reused.
 */
package com.lge.sns.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Splits a display name into given and family names the way a structured contact name is kept:
 * "Dr. John Paul Smith Jr." gives given "John", family "Smith" (title, middle name and suffix
 * belong to neither). The word lists are comma-separated and matched ignoring case and a
 * trailing '.'.
 */
public class NameSplitter {

    private final Set<String> mPrefixes;
    private final Set<String> mLastNamePrefixes;
    private final Set<String> mSuffixes;
    private final Set<String> mConjunctions;

    public static class Name {
        private String givenNames;
        private String familyName;

        public String getGivenNames() {
            return givenNames;
        }

        public String getFamilyName() {
            return familyName;
        }
    }

    public NameSplitter(String commonPrefixes, String commonLastNamePrefixes, String commonSuffixes,
            String commonConjunctions) {
        mPrefixes = toSet(commonPrefixes);
        mLastNamePrefixes = toSet(commonLastNamePrefixes);
        mSuffixes = toSet(commonSuffixes);
        mConjunctions = toSet(commonConjunctions);
    }

    /**
     * A null list gives an empty set, so that category never matches. Tokens are trimmed before
     * keying, so "Mr., Dr." yields MR and DR.
     */
    private static Set<String> toSet(String list) {
        Set<String> set = new HashSet<String>();
        if (list != null) {
            StringTokenizer st = new StringTokenizer(list, ",");
            while (st.hasMoreTokens()) {
                set.add(key(st.nextToken().trim()));
            }
        }
        return set;
    }

    private static String key(String word) {
        if (word.endsWith(".")) {
            word = word.substring(0, word.length() - 1);
        }
        // Locale.US keeps the upper-casing the same whatever the device locale is.
        return word.toUpperCase(Locale.US);
    }

    /**
     * A single remaining word is the given name alone. Last-name prefixes stay with the family
     * name ("Ludwig van Beethoven": family "van Beethoven"); a conjunction joins two given names
     * ("John and Mary Smith": given "John and Mary").
     */
    public void split(Name name, String fullName) {
        name.givenNames = null;
        name.familyName = null;
        if (fullName == null) {
            return;
        }
        List<String> words = new ArrayList<String>();
        // Commas also separate words, so "Smith, John" is read as the two words Smith and John, in
        // that order.
        StringTokenizer st = new StringTokenizer(fullName, " \t\n,");
        while (st.hasMoreTokens()) {
            words.add(st.nextToken());
        }
        int start = 0;
        int end = words.size();
        // At most one title is dropped, and never the sole word: "Dr." alone stays as the given
        // name.
        if (end - start > 1 && mPrefixes.contains(key(words.get(start)))) {
            start++;
        }
        while (end - start > 1 && mSuffixes.contains(key(words.get(end - 1)))) {
            end--;
        }
        // Reached only when there are no words at all (blank input or only separators), leaving
        // both fields null.
        if (end - start < 1) {
            return;
        }
        int given = start + 1;
        // Trace for "John and Mary Smith": given starts at 1, and "and" is a conjunction with a
        // word after it, so given jumps to 3 and the given names are words 0 to 2.
        while (given + 1 < end && mConjunctions.contains(key(words.get(given)))) {
            given += 2;
        }
        name.givenNames = join(words, start, given);
        if (given == end) {
            return;
        }
        int family = end - 1;
        // For "Ludwig van Beethoven", family starts at 2. "van" at index 1 is a last-name prefix
        // and 2 > given (1), so family becomes 1. The family > given guard never takes a given
        // word.
        while (family > given && mLastNamePrefixes.contains(key(words.get(family - 1)))) {
            family--;
        }
        name.familyName = join(words, family, end);
    }

    private static String join(List<String> words, int from, int to) {
        StringBuilder sb = new StringBuilder(words.get(from));
        for (int i = from + 1; i < to; i++) {
            sb.append(' ').append(words.get(i));
        }
        return sb.toString();
    }
}
