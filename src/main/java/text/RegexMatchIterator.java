package text;

import java.util.regex.Matcher;

import kotlin.ranges.IntRange;

/**
 * The match that a matcher has just found in input; next() searches on from its end.
 */
final class RegexMatchIterator implements RegexMatch {
    private final Matcher matcher;
    private final CharSequence input;

    RegexMatchIterator(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    @Override
    public IntRange range() {
        return RegexMatches.matchRange(matcher);
    }

    @Override
    public String getValue() {
        return matcher.group();
    }

    /** An empty match moves on by one char, so the search never stands still; null when none is left. */
    @Override
    public RegexMatch next() {
        int from = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        return from <= input.length() ? RegexMatches.findMatch(matcher.pattern().matcher(input), from, input) : null;
    }
}
