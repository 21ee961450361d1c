package app.audio;

/**
 * Transient in-memory flags that reset on each app launch.
 */
public class SessionFlags {

    private static SessionFlags instance;

    private boolean tutorialPlaying;

    private SessionFlags() {
        tutorialPlaying = false;
    }

    public static SessionFlags getInstance() {
        if (instance == null)
            instance = new SessionFlags();
        return instance;
    }

    public boolean isTutorialPlaying() {
        return tutorialPlaying;
    }

    public void setTutorialPlaying(boolean tutorialPlaying) {
        this.tutorialPlaying = tutorialPlaying;
    }
}
