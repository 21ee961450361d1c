package text;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Thin public wrappers; each delegates to one private helper below.
 */
public abstract class RegexMatches {

    // Returns the first match of a regular expression in a char sequence, starting from a specified index
    public static final RegexMatch findMatch(Matcher matcher, int startIndex, CharSequence input) {
        // Returns null when nothing matches at or after startIndex. find(int) resets the matcher
        // and throws if the index is outside the input.
        return findMatchAt(matcher, startIndex, input);
    }

    // Returns the range of the entire match group
    public static final IntRange matchRange(MatchResult result) {
        // The end from MatchResult is exclusive, so "abc" matched from 0 gives start 0 and end 3.
        return matchRangeOf(result);
    }

    // Returns the range of a specific capturing group in a match result
    public static final IntRange groupRange(MatchResult result, int groupIndex) {
        // A group that took no part in the match has start and end of -1, which pass straight into
        // the range.
        return groupRangeOf(result, groupIndex);
    }

    // Returns the next match starting from the given index using the provided Matcher
    private static final RegexMatch findMatchAt(Matcher matcher, int startIndex, CharSequence input) {
        // If there are no more matches, return null; otherwise, create a RegexMatchIterator
        return !matcher.find(startIndex) ? null : new RegexMatchIterator(matcher, input);
    }

    private static final IntRange matchRangeOf(MatchResult result) {
        return RangesKt.until(result.start(), result.end());
    }

    private static final IntRange groupRangeOf(MatchResult result, int groupIndex) {
        // groupIndex must exist in the pattern, or MatchResult throws IndexOutOfBoundsException.
        return RangesKt.until(result.start(groupIndex), result.end(groupIndex));
    }

}
