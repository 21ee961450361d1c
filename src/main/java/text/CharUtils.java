package text;

/**
 * Comparisons use single-char Character methods, so they work on UTF-16 units and never pair
 * surrogates.
 */
abstract class CharUtils extends CharSupport {

    // Determines if two characters are equal, with an optional case-insensitive comparison
    public static final boolean charsEqual(char char1, char char2, boolean ignoreCase) {
        // Identical chars match even when ignoreCase is false, before any case mapping.
        if (char1 == char2) { return true; }
        // With ignoreCase, the lowercase-of-uppercase check catches letters whose uppercase forms
        // differ but whose lowercase forms agree.
        if (!ignoreCase) { return false; }
        // Compare uppercase versions first
        if (Character.toUpperCase(char1) == Character.toUpperCase(char2)) { return true; }
        // Compare lowercase versions
        return Character.toLowerCase(Character.toUpperCase(char1)) == Character.toLowerCase(Character.toUpperCase(char2));
    }

    // Checks if a character is a surrogate (high or low surrogate in UTF-16)
    public static boolean isSurrogate(char c) { return '\uD800' <= c && c < '\uE000'; }

    // Converts a character to its string representation
    public static String charToString(char c) { return String.valueOf(c); }

}
