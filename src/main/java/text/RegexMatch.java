package text;

import kotlin.ranges.IntRange;

// Result of a regular expression match
public interface RegexMatch {

    /**
     * This is only an interface; implementations decide what next() returns once matches run out.
     */
    IntRange range(); // The range of the matched substring

    String getValue(); // The matched substring

    RegexMatch next(); // The next match in the sequence

}
