/*
 * Returns true for any parsing context, null included, without reading it.
 */
package app.parsing;

import com.yandex.div.serialization.ParsingContext;

public abstract class ParsingChecks {
    public static boolean isValid(ParsingContext valid) {
        return true;
    }
}
