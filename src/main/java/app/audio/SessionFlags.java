package app.audio;

/**
 * Transient in-memory flags that reset on each app launch.
 */
public class SessionFlags {

    private static SessionFlags instance;

    /** Ads are removed for this session (a lifetime purchase). */
    private boolean enabled;

    private SessionFlags() {
        enabled = false;
    }

    public static SessionFlags getInstance() {
        if (instance == null)
            instance = new SessionFlags();
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
