/*
 * Chooses the random-number source for the Kotlin standard library on Android. When the API level
 * read by reflection is 34 or higher, or cannot be read, it returns a thread-local generator;
 * otherwise it uses the inherited choice. The level is read once, in a static initializer, and
 * then cached.
 */
package android;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

public class AndroidDispatcher extends JDK7PlatformImplementations {
    @Override
    public Random defaultPlatformRandom() {
        // Platform implementation on API level 34 and above, or when the level is unknown
        return isApiAtLeast(34) ? new PlatformThreadLocalRandom() : super.defaultPlatformRandom();
    }

    /**
     * An unknown level (null) meets every requirement. For example, level 33 against 34 gives
     * false, while a null level gives true.
     */
    private boolean isApiAtLeast(int required) {
        Integer level = SdkVersion.sdkInt;
        if (level == null) return true;
        return level >= required;
    }

    private static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        public static final Integer sdkInt;
        static {
            Integer value = null;
            try {
                // The class and field are looked up by reflection. If either is missing or
                // unreadable, the catch below leaves the value null.
                Class<?> buildVersion = Class.forName("android.os.Build$VERSION");
                Object field = buildVersion.getField("SDK_INT").get(null);
                if (field instanceof Integer) value = (Integer) field;
            } catch (Throwable ignored) {
                // Field cannot be read; leave null
                value = null;
            }
            // Only positive readings are kept, so zero or a negative value is stored as null and
            // counts as unknown.
            sdkInt = value != null && value > 0 ? value : null;
        }
    }
}
