package collect;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin's list helpers in the form the code calls them; joinToString takes Kotlin's
 * default-argument mask, whose set bits give a parameter its default.
 */
public final class Lists {

    private Lists() {
    }

    public static List drop(Iterable list, int n) {
        return CollectionsKt.drop(list, n);
    }

    public static String joinToString(Iterable list, CharSequence separator, CharSequence prefix,
            CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        return CollectionsKt.joinToString(list,
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }
}
