package app.settings;

/**
 * Application default values. The fields are deliberately not final so they can be changed in code.
 */
public abstract class AppDefaults {

    /**
     * retryLimit, enabled, disabled and defaultEnabled are mutable; disabled alone starts false.
     */
    public static int retryLimit = 5;

    public static boolean enabled = true;

    public static boolean disabled = false;

    public static boolean defaultEnabled = true;
}
