package app.useragent;

/**
 * A library's id and version, written "id/version" in the user agent.
 */
public final class Component {

    private final String id;
    private final String version;

    private Component(String id, String version) {
        this.id = id;
        this.version = version;
    }

    public static Component create(String id, String version) {
        return new Component(id, version);
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }
}
