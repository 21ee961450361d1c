package platform;

/**
 * Tells which platform the code runs on: always the JVM here.
 */
public abstract class PlatformDetector {
    public static PlatformType platformType(Platform platform) {
        return PlatformType.Jvm;
    }

    public static boolean isWasm(Platform platform) {
        return false;
    }

    public static boolean isDarwin(Platform platform) {
        return false;
    }
}
